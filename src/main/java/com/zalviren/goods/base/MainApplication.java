/*
 * Sets up app-wide services when the process starts: an activity lifecycle tracker, the network
 * manager, the Mob SDK, the Hyphenate chat client, Realm and the X5 web view core. It keeps static
 * references to itself and to the chat helper so any class can reach them. It also keeps three
 * static activity lists: registered BaseActivity screens, temporary activities and web-page
 * activities. Screens add and remove themselves, and the finish-all methods walk each list from
 * the end. A chat connection listener handles a login from another device: it shows a dialog on
 * the last registered BaseActivity, and either button logs the user out and finishes activities.
 * Static helpers report background state, look for installed packages, probe a URL and hand out
 * executors.
 */
package com.zalviren.goods.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.example.havi.helper.ChatHelper;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.zalviren.goods.helper.HyphenateLibraryCallBackHandle;
import com.zalviren.goods.helper.MyActivityLifecycle;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.login.LoginActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.utils.DateFormatUtils;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.RealmUtil;
import com.zalviren.goods.utils.Settings;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainApplication extends MultiDexApplication {
    /**
     * Holds BaseActivity instances in the order they were added. The last element is treated as
     * the current screen and hosts dialogs in onDisconnected and showBindPhone.
     */
    public static final ArrayList<BaseActivity> activitys = new ArrayList<BaseActivity>();
    private static final ArrayList<Activity> tempActivitys = new ArrayList<>();
    private static final ArrayList<Activity> webActivityList = new ArrayList<>();
    /**
     * Shared single-thread executor returned by getExecutor for type 1 or lower, so the tasks
     * given to it run one at a time, in the order they were submitted.
     */
    public static ExecutorService persistenceExecutorService = Executors.newSingleThreadExecutor();
    private static MainApplication instance;
    private static MyActivityLifecycle myActivityLifecycle;
    private static ChatHelper chatHelper;
    /**
     * 非持久型线程池
     */
    private ExecutorService multiThreadExecutorService;
    private Context context;
    /**
     * Created while the Application is being constructed, which happens on the main thread, so
     * posting to it moves chat callbacks onto the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Must be set before RealmUtil.init below, because getAppContext dereferences instance.
        instance = this;

        //注册app切换到后台监听
        myActivityLifecycle = new MyActivityLifecycle();
        // isAppBackground reads this tracker's start count, so it has to be registered before any
        // activity starts.
        registerActivityLifecycleCallbacks(myActivityLifecycle);

        NetworkManager.INSTANCE.init(this);

        //初始化mob组件
        MobSDK.init(this);

        //环信IM
        initHyphenateIM();

        //realm
        RealmUtil.init(getAppContext());

        initTencentWebView();
    }

    /**
     * Creates the chat helper with this app's callback handler and syncs user info for an existing
     * login. It then watches the chat connection for a login made on another device.
     */
    private void initHyphenateIM() {
        chatHelper = ChatHelper.getInstance();
        chatHelper.init(this, new HyphenateLibraryCallBackHandle());
        if (UserHelper.isLogin()) {
            UserHelper.syncChatUserInfo();
        }

        //聊天相关回调
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            //当前连接到服务器
            @Override
            public void onConnected() {

            }

            //当前与服务器断开连接
            @Override
            public void onDisconnected(int error) {
                try {
                    LogCatUtil.e("聊天", "999：" + error);
                    //判断用户是否异地登录
                    if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        LogCatUtil.e("聊天", "size:" + activitys.size());
                        //回到主线程
                        handler.post(() -> {
                            // Stores the forced-offline flag before the dialog check, so it is
                            // recorded even when no BaseActivity is registered.
                            Settings.setBoolean("聊天", true);
                            //显示弹窗
                            if (activitys.size() != 0) {
                                // The most recently added BaseActivity hosts the dialog. If the
                                // list is empty, no dialog is shown and the user is not logged out
                                // here.
                                BaseActivity activity = activitys.get(activitys.size() - 1);
                                DialogUtils.showDefaultDialogNoCancle(activity, "",
                                        "你的账号于" + DateFormatUtils.format(System.currentTimeMillis(), "HH:mm") + "在另一台手机登录了货呆呆，为了能够正常使用，请重新登录", "重新登录", false,
                                        new DialogUtils.DialogImpl() {
                                            @Override
                                            public void onOk() {
                                                Settings.setBoolean("dialog_pop", false);
                                                UserHelper.loginOut();
                                                // Both buttons clear dialog_pop and log out. Only OK
                                                // goes on to open the login screen; cancel also
                                                // closes the web activities and leaves no screen
                                                // started.
                                                finishAllActivity();
                                                LogCatUtil.e("devtag", "activity--sizeL:" + activitys.size());
                                                Intent mainIntent = new Intent(getAppContext(), LoginActivity.class);
                                                // Required because startActivity is called on the
                                                // Application, not on an Activity context.
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(mainIntent);
                                            }

                                            @Override
                                            public void onCancel() {
                                                Settings.setBoolean("dialog_pop", false);
                                                UserHelper.loginOut();
                                                finishAllWebActivity();
                                                finishAllActivity();
                                            }
                                        });
                            }
                        });

                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Returns null until onCreate has run initHyphenateIM.
     */
    public static ChatHelper getChatHelper() {
        return chatHelper;
    }


    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has assigned instance.
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes stored in them are available
        // to every initializer.
        MultiDex.install(this);
    }



    /**
     * Starts the X5 web core with the app context. The callback only logs whether the X5 core was
     * loaded.
     */
    private void initTencentWebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功
                LogCatUtil.e("腾讯X5内核", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * @return 当前进程是否处于后台
     */
    public static boolean isAppBackground() {
        // Reports background when the tracker counts zero started activities, for example after
        // the last visible activity has stopped.
        return myActivityLifecycle.getStartCount() == 0;
    }

    public static void showBindPhone() {
        // The last registered activity is used as the dialog host; with none open there is none.
        if (activitys.size() != 0) {
            BaseActivity activity = activitys.get(activitys.size() - 1);
            activity.showBindPhoneDialog();
        }
    }

    /**
     * 服务activity的管理
     */

    public static void addActivity(BaseActivity context) {
        // Duplicates are allowed: adding the same activity twice stores two entries, and
        // removeActivity removes only the first match.
        activitys.add(context);
    }

    public static void removeActivity(BaseActivity context) {
        activitys.remove(context);
    }

    public static void finishAllActivity() {
        // Walks from the newest entry to the oldest and finishes each one, skipping null entries
        // and those already finishing. Entries are not removed here, so the list shrinks only
        // through removeActivity.
        for (int i = activitys.size() - 1; i >= 0; i--) {
            Activity activity = activitys.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 活动activity的管理
     */

    public static void addTempActivity(Activity context) {
        tempActivitys.add(context);
    }

    public static void removeTempActivity(Activity context) {
        tempActivitys.remove(context);
    }

    /**
     * Uses the same newest-first finishing rule as finishAllActivity, applied to the temporary
     * list.
     */
    public static void finishAllTempActivity() {
        for (int i = tempActivitys.size() - 1; i >= 0; i--) {
            Activity activity = tempActivitys.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 加载web页面的activity
     */
    public static void addWebActivity(Activity context) {
        webActivityList.add(context);
    }

    public static void removeWebActivity(Activity key) {
        webActivityList.remove(key);
    }

    /**
     * Same finishing rule again, for web-page activities. The chat-dialog cancel path is what
     * calls it.
     */
    public static void finishAllWebActivity() {
        for (int i = webActivityList.size() - 1; i >= 0; i--) {
            Activity activity = webActivityList.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @SuppressWarnings("unused")
    public ExecutorService getExecutor(int type) {
        //根据线程类型返回不同的线程池
        if (type <= 1) {
            // Type 0, type 1 and any negative type all share the single-thread executor.
            return persistenceExecutorService;
        }
        // A five-thread pool is created on the first call with type 2 or higher and reused
        // afterwards, so type 2 and type 7 get the same pool.
        if (multiThreadExecutorService == null) {
            multiThreadExecutorService = Executors.newFixedThreadPool(5);
        }
        return multiThreadExecutorService;
    }




    @SuppressWarnings("unused")
    private void initDebugSetting() {
        // The thread policy flags custom slow calls with a dialog and a log entry. The VM policy
        // logs leaked closeable objects and leaked activities.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectCustomSlowCalls()
                .penaltyDialog()
                .penaltyLog()
                .build()
        );

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedClosableObjects()
                .detectActivityLeaks()
                .penaltyLog()
                .build());
    }


    //检查qq是否安装
    public static boolean isQQClientAvailable(Context context) {
        // Lists every installed package and returns true on an exact package-name match. A null
        // list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    //检查微信是否安装
    public static boolean isWeixinAvilible(Context context) {
        // Same scan as isQQClientAvailable, with a different package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //网络链接状态检测
    public static boolean isConnByHttp(String linkUrl) {
        // Performs blocking network I/O, so it must run off the main thread, where Android throws
        // NetworkOnMainThreadException. The result is true only for HTTP 200; any other status, a
        // malformed URL or an IO failure gives false.
        boolean isConn = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(linkUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Limits only the connect phase, to 5000 ms.
            conn.setConnectTimeout(5000);
            conn.getResponseCode();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                isConn = false;
            } else {
                isConn = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs in finally so the connection is released whether the request succeeded or
                // threw.
                conn.disconnect();
            }
        }

        return isConn;
    }

}
