/*
 * Hosts a web page in a WebView and bridges it to native features. Page scripts reach a
 * main-thread Handler that shows toasts and progress, opens chat or video playback, starts camera,
 * image or video pickers, navigates back or closes the screen. Chosen, shot or cropped files
 * return through onActivityResult and are uploaded to Qiniu with a token cached in Settings, which
 * is fetched again once after a failed upload. The resulting addresses go back to the page by
 * calling its callbackUpload, callbackUploadPic or callbackUploadVideo functions through
 * javascript: URLs. The activity also answers the chrome client's file choosers, reacts to wechat
 * pay events from EventBus and replaces the page with a retry view when loading fails.
 */
package com.zalviren.goods.web.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.havi.ui.ChatActivity2;
import com.zalviren.goods.R;
import com.zalviren.goods.base.BaseActivity;
import com.zalviren.goods.base.MainApplication;
import com.zalviren.goods.helper.ImageHelper;
import com.zalviren.goods.helper.UserHelper;
import com.zalviren.goods.module.main.bean.UploadBean;
import com.zalviren.goods.module.main.fragment.video.ui.VideoActivity;
import com.zalviren.goods.net.NetworkManager;
import com.zalviren.goods.net.interfaces.OnRequestCallBack;
import com.zalviren.goods.pay.PayListener;
import com.zalviren.goods.pay.PaySuccessActivity;
import com.zalviren.goods.pay.event.WechatPayEvent;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.web.bean.ChatBean;
import com.zalviren.goods.web.bean.PlayBean;
import com.zalviren.goods.web.inteface.JavaScriptInterface;
import com.zalviren.goods.web.manager.MyChromeClient;
import com.zalviren.goods.web.manager.WebViewClientUtil;
import com.zalviren.goods.widget.video.ui.VideoSelectActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * h5 基础网页
 */

public class WebViewActivity extends BaseActivity implements WebViewClientUtil.WebClientLoadListener,PayListener, MyChromeClient.ProgressChangedListener, MyChromeClient.ReceivedTitleListener {

    /**
     * Views are injected by ButterKnife.bind in onCreate, so they are null until that call and
     * initWebView must run after it.
     */
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.refreshLayout)
    LinearLayout refreshLayout;
    @BindView(R.id.refresh_tv)
    TextView refreshTv;
    @BindView(R.id.prograssBar)
    ProgressBar prograssBar;

    /**
     * Intent extra key written by startActivity() and read back by initWebView() to get the page
     * address.
     */
    private static final String KEY_WEBURL = "KEY_WEBURL";
    private String cacheDirPath;
    private File mCacheDir;
    private String url;
    /**
     * Kept so that onActivityResult can hand file-chooser results to the pending callbacks this
     * client holds; it is assigned in initWebView.
     */
    private MyChromeClient myChromeClient;

    /**
     * Binding must come before initWebView because that method uses the injected webView.
     * Registering with EventBus here is paired with the unregister call in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        MainApplication.addWebActivity(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initWebView();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a non-activity Context. A null
     * context starts nothing.
     */
    public static void startActivity(Context context, String url) {
        if (null != context) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_WEBURL, url);
            context.startActivity(intent);
        }
    }

    private String domain;  // 域名
    private String upToken;  // 服务器返回的七牛云上传token
    /**
     * Each upload replaces this with a new UploadManager; in the batch path every file gets its
     * own instance.
     */
    private UploadManager uploadManager;  // 上传管理
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Marks the list whose upload has already been retried with a fresh token, so a second failure
     * for the same list does not fetch another token.
     */
    private List<LocalMedia> retriedList;
    private int uploadIndex = 0;
    private StringBuilder sb = new StringBuilder();
    /**
     * Filled by the upload completion callbacks and cleared at the start of every uploadImage
     * call, so its size counts the finished files of the current batch only.
     */
    private List<String> resultImageUrlList = new ArrayList<>();  // 上传好的图片地址
    private String resultImageUrl;

    /**
     * Request code passed to ImageHelper.upload by the upload and uploadPic messages.
     */
    public final static int VideoRequestCode = 0x43E;

    // 文件选择回调
    public final static int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * The Android 5 chooser callback takes a Uri array, while the one under
     * FILE_CHOOSER_RESULT_CODE takes a single Uri; onActivityResult branches on these two codes.
     */
    public final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    /**
     * Both codes are started from this activity and routed back through onActivityResult: the
     * camera result starts the crop, and the crop result starts the upload.
     */
    public final static int CAMER_REQUEST = 0x43F;  //拍照
    public final static int PHOTO_CLIP = 0x440;  //裁剪

    /**
     * Set by runCamera on Android 7.0 and above, and read when the CAMER_REQUEST result arrives,
     * because that result carries no data Uri.
     */
    private Uri contentUri;//contentUri用于7.0以上版本
    /**
     * Set by startPhotoZoom and read under PHOTO_CLIP on versions below 7.0 to find the cropped
     * file.
     */
    private Uri uritempFile;//截图后文件存储的uri

    // JS 消息类型
    public final static int BACK = 0x01fe;
    /**
     * Values of Message.what posted for the page and dispatched in
     * JsInterfaceHandler.handleMessage; each constant must stay distinct to pick its case.
     */
    public final static int loading = 0x2fe;
    public final static int loadingClear = 0x3fe;
    public final static int toast = 0x04fe;
    public final static int playVideo = 0x6fe;
    public final static int live = 0x7fe;
    public final static int chat = 0x08fe;
    public final static int upload = 0x09fe;
    public final static int CLOSEH5 = 0x10fe;
    public final static int camer = 0x15fe;
    public final static int uploadVideo = 0x16fe;

    //拍照图片上传
    public final static int uploadPic = 0x17fe;


    /**
     * Public entry point for a photo; it goes straight to runCamera.
     */
    public void camer() {
        runCamera();
    }

    /**
     * The camera writes a full-size shot into temp.jpg in external storage rather than returning
     * it, so the result intent carries no data and onActivityResult rebuilds the file Uri itself.
     */
    public void runCamera() {
        //调用照相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(this, "com.zalviren.goods.fileProvider", new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT,contentUri);
        } else {
            Uri mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        }
        startActivityForResult(intent, CAMER_REQUEST);


    }



    /**
     * 启动系统裁剪图片
     *
     * @param uri 待裁剪图片的uri
     * @param activity 接收裁剪结果的页面
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        Log.e("uri=====", uri + "");
        // Generic crop action handled by a system or third-party crop activity. It is configured
        // for a 1:1 aspect and a 60 by 60 pixel output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 60);
        intent.putExtra("outputY", 60);

        // On Android 7.0 and above the crop overwrites the input content Uri, that is temp.jpg.
        // ClipData is added so that the read and write grants also cover the EXTRA_OUTPUT Uri.
        // Older versions write to small.jpg instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("output", uri));
            uritempFile = uri;
        } else {
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // With return-data false the crop app writes to EXTRA_OUTPUT instead of putting a bitmap
        // in the result, so the PHOTO_CLIP result is read from that file.
        intent.putExtra("return-data", false);//是否返回数据

        //设置输出
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//去除人脸检测
        activity.startActivityForResult(intent, PHOTO_CLIP);

    }

    /**
     * Routes every startActivityForResult result of this screen by request code. File choosers get
     * their value, picked images and videos are uploaded, a camera shot goes on to the crop, and a
     * finished crop is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        // Only a successful result with data yields a Uri; a cancelled or empty result leaves it
        // null, which the chooser cases still forward.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }

        //拍照、裁剪的结果写在文件里，不带intent；取消文件选择也要回复网页
        if (intent != null || resultCode == Activity.RESULT_OK || requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            // Example: a cancelled Android 5 chooser arrives as RESULT_CANCELED with no intent and
            // is let in only because of its request code. It then receives an empty Uri array, so
            // the page's file input is released.
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE:
                    // Each chooser callback may be invoked only once, so it is cleared after use
                    // and a missing callback ends the method.
                    if (null == myChromeClient.getmUploadMessage())
                        return;
                    myChromeClient.getmUploadMessage().onReceiveValue(result);
                    myChromeClient.setmUploadMessage(null);
                    break;
                case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                    if (null == myChromeClient.getmUploadMessageForAndroid5())
                        return;

                    if (result != null) {
                        myChromeClient.getmUploadMessageForAndroid5().onReceiveValue(new Uri[]{result});
                    } else {

                        myChromeClient.getmUploadMessageForAndroid5().onReceiveValue(new Uri[]{});
                    }
                    myChromeClient.setmUploadMessageForAndroid5(null);
                    break;
                // Results of the PictureSelector camera opened by the camer message. The picked
                // list is stored in the field and uploaded as a batch, with the empty path
                // choosing that path in uploadImage.
                case PictureConfig.CHOOSE_REQUEST:
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    uploadImage(localMediaList, "");
                    break;
                // Result of VideoSelectActivity, which the uploadVideo message starts with this
                // same code 341; the chosen path comes in the VIDEO_PATH extra.
                case 341:
                    String videoPath = intent.getStringExtra(VIDEO_PATH);
                    handlerVideo(videoPath);
                    break;
                // The camera leaves its shot in temp.jpg, so the Uri is rebuilt the same way
                // runCamera built it and passed to the crop.
                case CAMER_REQUEST:
                    Uri uri;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = contentUri;//通过FileProvider创建的content://Uri
                    } else {
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg"));
                    }
                    startPhotoZoom(uri, this);
                    break;
                case PHOTO_CLIP:
                    //7.0以上裁剪结果写回拍照的文件，content://Uri的path不是文件路径
                    uploadImage(localMediaList, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Environment.getExternalStorageDirectory() + "/temp.jpg" : uritempFile.getPath());
                    break;
            }
        }
    }

    /**
     * Files over 1024 * 1024 * 100 = 104,857,600 bytes are refused with a toast; anything smaller
     * goes to uploadVideo. Exceptions and OutOfMemoryError are caught without further handling.
     */
    private void handlerVideo(String videoPath) {
        try {
            File file = new File(videoPath);
            long videoLength = file.length();
            if (videoLength > 1024 * 1024 * 100) {
                showToast("您当前选择的文件过大");
            } else {
                uploadVideo(file);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError outOfMemoryError) {
        }

    }

    /**
     * Extra value from the page for the uploadPic flow. When it is non-empty, batch uploads call
     * callbackUploadPic with it; the upload and camer messages reset it to empty so plain uploads
     * call callbackUpload.
     */
    private String res = "";
    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder out = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                // OR-ing with 0x10000 forces five hex digits, and dropping the first one leaves
                // four zero-padded digits. For '-' (0x2D) this gives 1002d and then 002d.
                out.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return out.append('\'').toString();
    }

    // 七牛云上传图片
    private void uploadImage(final List<LocalMedia> localMediaList, String filePath) {
        // Uploads either every picked image, when filePath is empty, or the single file at
        // filePath, and reports the resulting addresses to the page. Progress stays shown until
        // the batch has been reported or the upload has failed for good.
        showProgress();
        // Token and domain come from the JSON cached by getUploadToken under the uploadBean key.
        String uploadBeanJson = Settings.getString("uploadBean", "");
        UploadBean uploadBean = GsonUtils.jsonToBean(uploadBeanJson, UploadBean.class);
        upToken = uploadBean.getUptoken();
        domain = uploadBean.getQiniuDomain();
        resultImageUrlList.clear();

        // A non-null list with an empty path selects the batch branch; any non-empty path selects
        // the single-file branch, whatever the list holds.
        if (localMediaList != null && TextUtils.isEmpty(filePath)) {
            for (int i = 0; i < localMediaList.size(); i++) {
                final LocalMedia localMedia = localMediaList.get(i);
                uploadManager = new UploadManager();
                //文件名加上序号：同一毫秒上传的几张图片不会重名
                uploadManager.put(localMedia.getCompressPath(), System.currentTimeMillis() + i + ".png", upToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The callbacks of the batch may finish in any order. The batch is
                        // reported only when the number of collected addresses reaches the list
                        // size.
                        if (info.isOK()) {
                            String fileKey = GsonUtils.getStringFromJSON(response.toString(), "key");
                            String resultUrl = domain + "/" + fileKey;
                            LogCatUtil.e("图片上传", "图片上传:" + resultUrl);
                            resultImageUrlList.add(resultUrl);
                            if (resultImageUrlList.size() == localMediaList.size()) {
                                int index = 0;
                                // 上传成功后的操作
                                Set<BigInteger> imgList = swapImage(resultImageUrlList);
                                for (BigInteger bigInteger : imgList) {
                                    index++;
                                    // res decides the callback: callbackUploadPic also receives
                                    // the escaped res, while callbackUpload gets the address
                                    // alone.
                                    if(!TextUtils.isEmpty(res)) {
                                        webView.loadUrl("javascript:callbackUploadPic('http://qiniu.goods-cdn.example/" + bigInteger + ".png'," + toJsStringLiteral(getRes()) + ")");
                                    } else {
                                        webView.loadUrl("javascript:callbackUpload('http://qiniu.goods-cdn.example/" + bigInteger + ".png')");
                                    }
                                    if(index == imgList.size()) {
                                        hideProgress();
                                    }

                                }
                            }
                        } else if (retriedList != localMediaList) {  // 重新上传：取新的token后整批重传一次
                            retriedList = localMediaList;
                            getUploadToken(() -> uploadImage(localMediaList, ""));
                        } else {
                            hideProgress();
                        }
                    }
                }, null);

            }
        } else {
            uploadManager = new UploadManager();
            // Single-file upload keyed by the clock alone. On success exactly one address is
            // collected and sent through callbackUpload.
            uploadManager.put(filePath, System.currentTimeMillis() + ".png", upToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    hideProgress();
                    if (info.isOK()) {
                        String fileKey = GsonUtils.getStringFromJSON(response.toString(), "key");
                        String resultUrl = domain + "/" + fileKey;
                        LogCatUtil.e("图片上传", "图片上传:" + resultUrl);
                        resultImageUrlList.add(resultUrl);
                        if (resultImageUrlList.size() == 1) {
                            hideProgress();
                            for (int i = 0; i < resultImageUrlList.size(); i++) {
                                webView.loadUrl("javascript:callbackUpload('" + resultImageUrlList.get(i) + "')");
                            }
                        }
                    } else if (retriedList != localMediaList) {  // 重新上传：取新的token后重传一次
                        retriedList = localMediaList;
                        getUploadToken(() -> uploadImage(localMediaList, filePath));
                    }
                }
            }, null);
        }
    }


    /**
     * 把上传好的图片地址转换为按文件名数字排序的集合
     *
     * @param resultImageUrl 上传好的图片地址
     * @return 排序后的文件名数字
     */
    private Set swapImage(List<String> resultImageUrl) {
        // Strips the fixed address prefix and the ".png" suffix from each URL and parses what
        // remains as a BigInteger. Example: the prefix followed by 5002.png yields 5002.
        List<String> tempList = new ArrayList<>();
        List<String> imgSwapList = new ArrayList<>();
        for (int i = 0; i < resultImageUrl.size(); i++) {
            String imgString = resultImageUrl.get(i).replace("http://qiniu.goods-cdn.example/", "");
            tempList.add(imgString);
        }
        for (int i = 0; i < tempList.size(); i++) {
            String imgString = tempList.get(i).replace(".png", "");
            imgSwapList.add(imgString);
        }
        // TreeSet orders the numbers ascending and merges duplicates.
        Set<BigInteger> bigIntegerSet = new TreeSet<>();
        for (int i = 0; i < imgSwapList.size(); i++) {
            BigInteger b = new BigInteger(imgSwapList.get(i));
            bigIntegerSet.add(b);
        }

        return bigIntegerSet;

    }


    /**
     * Uploads one video under a clock-based .mp4 key. On success the address goes to
     * callbackUploadVideo when the uploadVideo message set the flag, or to callbackUpload
     * otherwise. Unlike images, failures are not retried and only produce a toast.
     */
    private void uploadVideo(File videoFile) {
        showProgress();
        String uploadBeanJson = Settings.getString("uploadBean", "");
        UploadBean uploadBean = GsonUtils.jsonToBean(uploadBeanJson, UploadBean.class);
        upToken = uploadBean.getUptoken();
        domain = uploadBean.getQiniuDomain();
        uploadManager = new UploadManager();
        // The options only attach a progress handler, and that handler does nothing.
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                    }
                }, null);
        uploadManager.put(videoFile, System.currentTimeMillis() + ".mp4", upToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo,
                                         JSONObject jsonData) {
                        if (respInfo.isOK()) {
                            String fileKey = GsonUtils.getStringFromJSON(jsonData.toString(), "key");
                            String videoUrl = domain + "/" + fileKey;
                            LogCatUtil.e("视频上传", "视频上传的地址:" + videoUrl);
                            if (isUserUploadVideo()) {
                                webView.loadUrl("javascript:callbackUploadVideo('" + videoUrl + "')");
                            } else {
                                webView.loadUrl("javascript:callbackUpload('" + videoUrl + "')");
                            }
                            hideProgress();
                            // The flag is cleared only after a successful upload.
                            setUserUploadVideo(false);
                        } else {
                            hideProgress();
                            showToast("上传失败,视频可能存在损坏，请换个视频");
                        }
                    }
                }, uploadOptions);
    }

    /**
     * Set by the uploadVideo message as soon as its permission request starts, and read by
     * uploadVideo to pick the page callback.
     */
    private boolean isUserUploadVideo;

    public boolean isUserUploadVideo() {
        return isUserUploadVideo;
    }

    public void setUserUploadVideo(boolean userUploadVideo) {
        isUserUploadVideo = userUploadVideo;
    }


    /**
     * Posts an empty form to the token endpoint and stores token, prefix and domain as JSON in
     * Settings under uploadBean, where both upload methods read them. The continuation runs only
     * after the store, so a retried upload uses the new token.
     */
    private void getUploadToken(Runnable then) {
        NetworkManager.INSTANCE.post("https://app.example/api/upload/getToken", new HashMap<String, String>(), new OnRequestCallBack() {
            @Override
            public void onOk(int code, String response, String msg) {
                LogCatUtil.e("TAG", "七牛上传token_response:" + response);
                String uptoken = GsonUtils.getStringFromJSON(response, "token");
                String prefix = GsonUtils.getStringFromJSON(response, "qiniuPrefix");
                String qiniuDomain = GsonUtils.getStringFromJSON(response, "qiniuDomain");

                UploadBean uploadBean = new UploadBean();
                uploadBean.setQiniuPrefix(prefix);
                uploadBean.setUptoken(uptoken);
                uploadBean.setQiniuDomain(qiniuDomain);
                Settings.setString("uploadBean", GsonUtils.serializedToJson(uploadBean));
                if (then != null) {
                    then.run();
                }
            }

            // On error the continuation is skipped, so a retry ends here with progress hidden and
            // the server message shown.
            @Override
            public void onError(int code, String errorMessage) {
                hideProgress();
                showToast(errorMessage);
            }
        });
    }


    private void syncCookie(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "key=" + UserHelper.getUid());
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                LogUtil.d("devlog", "设置Cookie url=" + url + " ;   cookie=" + newCookie);
            }
        } catch (Exception e) {
            LogUtil.e("Devlog: webView.syncCookie failed", e.toString());
        }
    }


    /**
     * Order matters: JavaScript and the bridge are set up before the first load, the cache
     * directory exists before it is given to the settings, and the chrome client field is assigned
     * before any file chooser can need it. The progress shown first is hidden by loadFinished.
     */
    private void initWebView() {

        showProgress();

        webView.getSettings().setJavaScriptEnabled(true);

        // The handler is created on the main thread, so its messages run there and may touch views
        // and start activities.
        jsInterfaceHandler = new JsInterfaceHandler(this, this, webView);

        // Exposes the bridge to page scripts under the name app; it holds the handler and so
        // reaches handleMessage.
        webView.addJavascriptInterface(new JavaScriptInterface(jsInterfaceHandler), "app");

        webView.setWebViewClient(new WebViewClientUtil(this, this));

        webView.getSettings().setLoadWithOverviewMode(true);// 显示完全图
        webView.getSettings().setLoadsImagesAutomatically(true);// 设置自动加载
        webView.getSettings().setUseWideViewPort(true);

        // 设置允许访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        //缓存
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database and app cache files live under the app cache directory in webviewcache, which
        // is created when missing.
        cacheDirPath = mContext.getCacheDir().getAbsolutePath() + "/webviewcache";
        mCacheDir = new File(cacheDirPath);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        //设置数据库缓存路径
        webView.getSettings().setDatabasePath(mCacheDir.getAbsolutePath());
        //开启 DOM storage API功能
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //获取当前网络连接情况
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With an available network the page follows its cache-control headers. Without an active
        // network, or with one that is unavailable, cached content is served first and the network
        // is used only for misses.
        if (networkInfo != null) {
            if (networkInfo.isAvailable()) {
                //根据cache-control决定是否从网络上取数据。
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//从缓存中读取
            }
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//从缓存中读取
        }
        //加载缓存路径
        webView.getSettings().setAppCachePath(mCacheDir.getAbsolutePath());


        webView.setWebChromeClient(myChromeClient = new MyChromeClient(this, this, this));

        // Mixed content can be configured from Android 5.0 on, and here it is never allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        url = getIntent().getStringExtra(KEY_WEBURL);


        loadUrl();

    }


    /**
     * Created in initWebView and handed to the JavaScript bridge, which must therefore be built
     * after it.
     */
    private Handler jsInterfaceHandler;

    private String orderId;

    /**
     * Turns bridge messages into native actions on the main thread. Each case reads msg.obj as the
     * type that its what code expects.
     */
    private static class JsInterfaceHandler extends Handler {
        private PayListener payListener;
        private WebView webView;

        /**
         * Messages arriving after the activity has been collected are dropped by the null check in
         * handleMessage.
         */
        private WeakReference<Activity> weakRefActivity;

        private WebViewActivity context;

        public JsInterfaceHandler(WebViewActivity context, PayListener payListener, WebView webView) {
            this.context = context;
            this.payListener = payListener;
            this.webView = webView;
            weakRefActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = weakRefActivity.get();
            if (null != activity) {
                switch (msg.what) {
                    case toast:   //显示吐司
                        String content = (String) msg.obj;
                        context.showToast(content);
                        break;
                    case chat:      //进入聊天
                        ChatBean chatBean = (ChatBean) msg.obj;
                        // Compares the target chat id with the logged-in user's id as strings, so
                        // the user cannot open a chat with themselves.
                        if (chatBean.getToChatId().equals(String.valueOf(UserHelper.getUser().getIde()))) {
                            context.showToast("不能跟自己聊天");
                        } else {
                            ChatActivity2.startActivity(context, chatBean.getUserId(), chatBean.getNickName(), chatBean.getAvatar(), chatBean.getToChatId(), chatBean.getGoodId());
                        }
                        break;
                    case loading: //显示原生进度条
                        context.showProgress();
                        break;
                    case loadingClear:  //隐藏原生进度条
                        context.hideProgress();
                        break;
                    case playVideo:    //播放视频
                        PlayBean playBean = (PlayBean) msg.obj;
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("title", playBean.getTitle());
                        intent.putExtra("video_url", playBean.getUrl());
                        intent.putExtra("cover", playBean.getCover());
                        context.startActivity(intent);
                        break;
                    case upload:    // JS上传图片
                        String status = (String) msg.obj;
                        context.setRes("");  // res 只属于 uploadPic 的那次上传
                        upload(status);
                        break;
                    case BACK:     // 返回
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            context.finish();
                        }
                        break;
                    case CLOSEH5:   // 关闭
                        context.finish();
                        break;

                    case uploadPic:   // 上传图片，结果带上 res 回传给网页
                        String res = (String) msg.obj;
                        // The page's value is stored before the permission request so that the
                        // later batch upload can pass it back through callbackUploadPic.
                        context.setRes(res);
                        // The rationale dialog explains a permission the user denied once before
                        // asking again. A refusal opens the settings dialog, and only a grant
                        // starts the picker.
                        AndPermission.with(context)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                                // rationale作用是：用户拒绝一次权限，如果接着再弹一次权限申请的弹窗，用户可能会不胜其烦，所以用这个可以在再次申请前给用户一个说明
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        AndPermission.rationaleDialog(context, rationale).show();
                                    }
                                })
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        ImageHelper.upload(context, true, "-1", VideoRequestCode);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        AndPermission.defaultSettingDialog(context, 400).show();
                                    }
                                })
                                .start();
                        break;
                    // Clears res so the upload reports through callbackUpload. After permissions
                    // are granted it opens the PictureSelector camera with compression and a 1:1
                    // crop, whose result arrives as CHOOSE_REQUEST.
                    case camer:
                        context.setRes("");
                        AndPermission.with(context)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                                // rationale作用是：用户拒绝一次权限，如果接着再弹一次权限申请的弹窗，用户可能会不胜其烦，所以用这个可以在再次申请前给用户一个说明
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        AndPermission.rationaleDialog(context, rationale).show();
                                    }
                                })
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        PictureSelector.create(context)
                                                .openCamera(PictureMimeType.ofImage())
                                                .compress(true)
                                                .enableCrop(true)// 是否裁剪
                                                .withAspectRatio(1, 1)
                                                .forResult(PictureConfig.CHOOSE_REQUEST);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        AndPermission.defaultSettingDialog(context, 400).show();
                                    }
                                })
                                .start();

                        break;

                    // Uses the activity from the weak reference. A grant opens VideoSelectActivity
                    // under request 341, whose result is checked by handlerVideo.
                    case uploadVideo:
                        AndPermission.with(activity)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                // rationale作用是：用户拒绝一次权限，如果接着再弹一次权限申请的弹窗，用户可能会不胜其烦，所以用这个可以在再次申请前给用户一个说明
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                        AndPermission.rationaleDialog(activity, rationale).show();
                                    }
                                })
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        Intent intent = new Intent(activity, VideoSelectActivity.class);
                                        activity.startActivityForResult(intent, 341);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        AndPermission.defaultSettingDialog(activity, 400).show();
                                    }
                                })
                                .start();
                        // Runs right after the request starts, before the user has answered it.
                        context.setUserUploadVideo(true);
                        break;

                }
            }
        }

        /**
         * Passes the page's status through to ImageHelper.upload.
         */
        private void upload(String status) {
            ImageHelper.upload(context, true, status, VideoRequestCode);
        }
    }


    /**
     * Appends the logged-in user's id as the key query parameter, joining with & when the address
     * already has a query. Example: page?id=3 with id 7 becomes page?id=3&key=7. A user who is not
     * logged in gets the address unchanged.
     */
    private void loadUrl() {
        String loadUrl = url;
        if (UserHelper.isLogin()) {
            if (url.contains("?")) {
                loadUrl = url + "&key=" + UserHelper.getUid();
            } else {
                loadUrl = url + "?key=" + UserHelper.getUid();
            }
        }
        webView.loadUrl(loadUrl);
        LogUtil.e("devlog", "网页请求地址：" + loadUrl);
    }


    /**
     * On the first back key press, a page with history goes back inside the WebView and the event
     * is consumed; otherwise the default handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by actionWechatPay. Every live instance of this screen is registered on the shared bus,
     * so only the one that started a wechat payment reacts to pay events.
     */
    private boolean actionWechatPay = false;

    public void actionWechatPay() {
        actionWechatPay = true;
    }

    /**
     * Delivered on the main thread. Statuses ok, error and cancel map to the success screen or to
     * a failure dialog; any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WechatPayEvent event) {
        if (actionWechatPay) {
            LogUtil.e("devlog", "微信支付消息：" + event.getPayStatus());
            switch (event.getPayStatus()) {
                case "ok":
                    paySuccess("wechat", "");
                    break;
                case "error":
                    payFail("wechat", "支付失败，请重新支付");
                    break;
                case "cancel":
                    payFail("wechat", "支付取消");
                    break;
            }
        }
    }

    private String payType;


    /**
     * Undoes both registrations made in onCreate, so the bus and the application no longer hold
     * this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MainApplication.removeWebActivity(this);
    }


    /**
     * Records the payment type and order and shows progress; each of the other pay callbacks hides
     * it.
     */
    @Override
    public void payStart(String payType, String orderId) {
        this.payType = payType;
        this.orderId = orderId;
        showProgress();
    }

    @Override
    public void payCancel(String payType) {
        hideProgress();
        DialogUtils.showHitDialog(mContext, "支付提示", "支付取消");
    }

    @Override
    public void paySuccess(String payType, String orderId) {
        hideProgress();
        startActivity(PaySuccessActivity.class);
    }

    @Override
    public void payFail(String payType, String error) {
        hideProgress();
        DialogUtils.showHitDialog(mContext, "支付提示", error);
    }

    /**
     * A failed load hides the page and shows the retry layout with its text and without the
     * spinner. A successful load shows the page again.
     */
    @Override
    public void loadFinished(String errUrl, boolean isErr) {
        hideProgress();
        if (isErr) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshTv.setVisibility(View.VISIBLE);
            prograssBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.back_iv, R.id.refresh_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // Reloads the address from the intent extra as is, without the key parameter that
            // loadUrl() appends. The retry text is swapped for the spinner until loadFinished runs
            // again.
            case R.id.refresh_tv:
                webView.loadUrl(url);
                refreshTv.setVisibility(View.GONE);
                prograssBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Load progress is not shown; the native progress is shown and hidden in other callbacks.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Titles that contain http, .com, .cn or the page-unavailable text look like addresses or
     * error pages, so they leave the current header text unchanged.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!title.contains("http") && !title.contains("网页无法打开") && !title.contains(".com") && !title.contains(".cn")) {
            titleTv.setText(title);
        }
    }


    /**
     * Extra key that carries the chosen video path in the request 341 result.
     */
    public static final String VIDEO_PATH = "video_path";
}
