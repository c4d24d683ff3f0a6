/*
 * Hosts a Tencent SDK WebView page and carries out what that page asks for. Page scripts reach the
 * activity through the bridge object "app", which posts messages to JsInterfaceHandler; the
 * handler dispatches on msg.what to open the camera, gallery, video picker, dialer, chat, image
 * preview or a payment. Picked or captured media come back through onActivityResult and are
 * uploaded to Qiniu with a token that getUploadToken stores in Settings under "uploadBean". The
 * resulting URLs go back to the page by loading javascript: calls such as callbackUpload,
 * callbackUploadPic, callbackUploadVideo and callbackPay. Fields carry state between these steps:
 * contentUri and uritempFile link camera to crop, res picks the image callback and
 * isUserUploadVideo picks the video callback, while WeChat pay results arrive through EventBus.
 */
package com.zalviren.goods.web.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.zalviren.goods.pay.PayHelper;
import com.zalviren.goods.pay.PayListener;
import com.zalviren.goods.utils.DialogUtils;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogCatUtil;
import com.zalviren.goods.utils.LogUtil;
import com.zalviren.goods.utils.Settings;
import com.zalviren.goods.web.bean.ChatBean;
import com.zalviren.goods.web.bean.PayBean;
import com.zalviren.goods.web.bean.PlayBean;
import com.zalviren.goods.web.inteface.JavaScriptInterface;
import com.zalviren.goods.web.manager.TencentWebViewClientUtil;
import com.zalviren.goods.web.manager.TencentWebViewMyChromeClient;
import com.zalviren.goods.widget.FileSizeUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.vincent.videocompressor.VideoCompress;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the listener for page-load results and titles from the WebView clients and for payment
 * events from PayHelper, so one activity owns both the page and every native action the page
 * triggers.
 */
public class TencentWebViewActivity extends BaseActivity implements TencentWebViewClientUtil.WebClientLoadListener, PayListener, TencentWebViewMyChromeClient.ProgressChangedListener, TencentWebViewMyChromeClient.ReceivedTitleListener {

    //销毁webView
    public static final int CLOSEH5 = 0x10fe;

    //拨打电话
    public static final int CALL = 0x11fe;

    //videoView
    public static final int playVideo = 0x6fe;

    //返回
    public static final int BACK = 0x01fe;

    //系统toast-
    public static final int toast = 0x04fe;

    //微信支付
    public static final int WXPAY = 0x12fe;

    //支付宝支付
    public static final int ZFBPAY = 0x13fe;

    /**
     * Message code for opening a chat screen; msg.obj must be a ChatBean.
     */
    public static final int chat = 0x08fe;

    /**
     * Message code for an image pick whose result is answered with callbackUploadPic; msg.obj is a
     * string kept in res and sent back as that callback's second argument.
     */
    public static final int uploadPic = 0x17fe;


    //视频上传
    public static final int uploadVideo = 0x16fe;

    //图片上传
    public static final int upload = 0x09fe;

    //拍照
    public static final int camer = 0x15fe;

    //查看多张图片
    public static final int DISPLAYPICTURE = 0x14fe;


    public static final int live = 0x7fe;

    //video上传
    public static final int VideoRequestCode = 0x43e;
    public static final String VIDEO_PATH = "video_path";

    //隐藏加载弹框
    public static final int loadingClear = 0x3fe;
    //加载弹框
    public static final int loading = 0x2fe;
    /**
     * Intent extra key for the page URL; startActivity writes it and initWebView reads it.
     */
    private static final String KEY_WEBURL = "KEY_WEBURL";
    /**
     * Request code for the permission request made in loadFinished; onRequestPermissionsResult
     * reacts only to this code.
     */
    private final int mRequestCode = 100;
    private static int selected;
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.prograssBar)
    ProgressBar prograssBar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.refreshLayout)
    LinearLayout refreshLayout;

    @BindView(R.id.refresh_tv)
    TextView refreshTv;
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    /**
     * Created in initWebView during onCreate, so it is bound to the main thread's looper and every
     * bridge message is handled on the UI thread.
     */
    private Handler jsInterfaceHandler;
    /**
     * Kept so onActivityResult can answer the file chooser callback that this client is holding.
     */
    private TencentWebViewMyChromeClient myChromeClient;
    /**
     * Content Uri of the camera output file on Android 7.0 and later; runCamera sets it and the
     * CAMER_REQUEST result reads it back.
     */
    private Uri contentUri;
    private File mCacheDir;
    private String cacheDirPath;
    private String url;
    private String orderId;
    private String payType;
    private boolean actionWechatPay;

    /**
     * Media last returned by PictureSelector; it is replaced on each CHOOSE_REQUEST or 341 result.
     */
    private List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * The list object whose upload has already been retried once; because the check compares
     * references, each list gets at most one retry.
     */
    private List<LocalMedia> retriedList;
    private UploadManager uploadManager;
    private StringBuilder sb = new StringBuilder();
    private String upToken;
    private String domain;
    /**
     * URLs of uploads finished in the current batch; uploadImage clears it on each call and
     * compares its size with the batch size to detect that every file is done.
     */
    private List<String> resultImageUrlList = new ArrayList<>();
    /**
     * Set by an uploadPic request and cleared by camer and upload requests; when not empty, image
     * results go to callbackUploadPic together with this value instead of to callbackUpload.
     */
    private String res = "";
    /**
     * Checked when the release page finishes loading; if any one of them is missing, the whole
     * array is requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,};
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * The NEW_TASK flag lets a non-Activity context start this screen; with a null context nothing
     * happens.
     */
    public static void startActivity(Context context, String url) {
        if (context != null) {
            Intent intent = new Intent(context, TencentWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_WEBURL, url);
            context.startActivity(intent);
        }
    }


    //裁剪后的返回码
    public static final int PHOTO_CLIP = 1088;
    //相机的返回码
    public static final int CAMER_REQUEST = 1087;
    /**
     * 文件选择器的返回码
     */
    public final static int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * The older chooser callback takes one Uri and the Android 5 one takes a Uri array;
     * onActivityResult answers whichever of the two myChromeClient is holding.
     */
    public final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Where the crop activity writes its output; startPhotoZoom sets it and the PHOTO_CLIP result
     * reads it on older devices.
     */
    private Uri uritempFile;

    //用来判断是否是用户点击了发布视频按钮，进行视频上传。
    private boolean isUserUploadVideo;

    public boolean isUserUploadVideo() {
        return isUserUploadVideo;
    }

    public void setUserUploadVideo(boolean userUploadVideo) {
        isUserUploadVideo = userUploadVideo;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_web_view);
        // Registered with MainApplication here and removed again in onDestroy.
        MainApplication.addWebActivity(this);
        // Views must be bound before initWebView touches webView.
        ButterKnife.bind(this);
        initWebView();
        // Fetches an upload token at start so Settings already holds one when the first
        // uploadImage or uploadVideo reads it; null means nothing further runs once it arrives.
        getUploadToken(null);
    }


    /**
     * Turns on cookie acceptance, removes every existing cookie and then sets a single "key"
     * cookie holding the user id for the given URL; the cookie is read back only for logging, and
     * any exception is logged instead of thrown.
     */
    private void syncCookie(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "key=" + UserHelper.getUid());
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                LogUtil.d("webdebug", "设置Cookie" + " url=" + url + " ;   cookie=" + newCookie);
            }
        } catch (Exception e) {
            LogUtil.e("webdebug: webView.syncCookie failed", e.toString());
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);//允许运行js
        // The handler must exist before the bridge is registered because the bridge posts to it;
        // contentUri is still null at this point since only runCamera sets it.
        jsInterfaceHandler = new JsInterfaceHandler(this, this, webView, contentUri);
        // Page scripts see this bridge under the name app.
        webView.addJavascriptInterface(new JavaScriptInterface(jsInterfaceHandler), "app");
        webView.setWebViewClient(new TencentWebViewClientUtil(this, this));
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        //缓存策略
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // One folder under the app cache dir serves as both the database path and the app cache
        // path; it is created if missing.
        cacheDirPath = mContext.getCacheDir().getAbsolutePath() + "/webviewcache";
        mCacheDir = new File(cacheDirPath);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        webView.getSettings().setDatabasePath(mCacheDir.getAbsolutePath());
        webView.getSettings().setDomStorageEnabled(true);
//        按照屏幕较窄的一列渲染
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
//        判断网络请求
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With an available network pages load normally; with no active network, or one that is
        // not available, only cached content is used, so pages seen before can still open offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        webView.getSettings().setAppCachePath(mCacheDir.getAbsolutePath());
        webView.setWebChromeClient(myChromeClient = new TencentWebViewMyChromeClient(this, this, this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, http resources inside an https page are blocked.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The same url field is reused by the refresh button, so a refresh always reloads the
        // start page.
        url = getIntent().getStringExtra(KEY_WEBURL);
        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, and EventBus throws if a subscriber
        // registers twice; the check also re-registers after the chat case unregistered before
        // leaving.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadUrl() {
        webView.loadUrl(url);
        LogUtil.e("webdebug", "网页请求地址：" + url);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegeditEventBus();
        MainApplication.removeWebActivity(this);
    }

    /**
     * 检查权限
     */
    public void checkSelfPermission() {
        // Asks only when WRITE_EXTERNAL_STORAGE is missing; the request uses code 0, which
        // onRequestPermissionsResult does not act on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    //处理返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // result is null whenever the user cancelled or no intent came back.
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

        //拍照、裁剪的结果写在文件里，不带intent；取消文件选择也要回复网页
        if (intent != null || resultCode == RESULT_OK || requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE:
                    // Returns early when no chooser is waiting, so a late or repeated result is
                    // ignored.
                    if (myChromeClient.getmUploadMessage() == null)
                        return;
                    myChromeClient.getmUploadMessage().onReceiveValue(result);
                    // Cleared so the same chooser callback is never answered twice.
                    myChromeClient.setmUploadMessage(null);
                    break;
                case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                    if (myChromeClient.getmUploadMessageForAndroid5() == null)
                        return;
                    if (result != null) {
                        myChromeClient.getmUploadMessageForAndroid5().onReceiveValue(new Uri[]{result});
                    } else {
                        // The pending callback is answered even when no file was chosen, so the
                        // page's file input is not left waiting.
                        myChromeClient.getmUploadMessageForAndroid5().onReceiveValue(new Uri[]{});
                    }
                    myChromeClient.setmUploadMessageForAndroid5(null);
                    break;
                case CAMER_REQUEST:// 拍照后要对照片进行剪裁
                    //相机
                    Uri pictur;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pictur = contentUri;
                    } else {
                        pictur = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg"));
                    }
                    // The photo goes on to the crop step; its result returns as PHOTO_CLIP.
                    startPhotoZoom(pictur, TencentWebViewActivity.this);
                    break;
                case PHOTO_CLIP://剪裁
                    //图片上传：7.0以上裁剪结果写回拍照的文件，content://Uri的path不是文件路径
                    uploadImage(localMediaList, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Environment.getExternalStorageDirectory() + "/temp.jpg" : uritempFile.getPath());
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    uploadImage(localMediaList, "");
                    break;
                // 341 is the request code used by the uploadVideo message's picker, which allows
                // one video, so only the first item is used.
                case 341:
                    localMediaList.clear();
                    localMediaList = PictureSelector.obtainMultipleResult(intent);
                    // Prefers the compressed copy when PictureSelector made one, then CompressFile
                    // decides whether to compress further.
                    if (!TextUtils.isEmpty(localMediaList.get(0).getCompressPath())) {
                        CompressFile(localMediaList.get(0).getCompressPath());
                    } else {
                        //不压缩，可能不成功
                        CompressFile(localMediaList.get(0).getPath());
                    }
                    break;
            }
        }
    }

    /**
     * 打开相机
     */
    public void camer() {
        runCamera();
    }

    /**
     * 运行相机
     */
    public void runCamera() {
        // Both branches point the camera at temp.jpg in the external storage root, the same file
        // the CAMER_REQUEST result reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于 7.0使用此方法
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            contentUri = FileProvider.getUriForFile(this, "com.zalviren.goods.fileProvider",
                    new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {//小于7.0
            Uri mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        }
        startActivityForResult(intent, CAMER_REQUEST);
    }

    /**
     * 裁剪照片
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        Log.e("uri=====", "" + uri);
        // Asks a system crop activity for a square crop scaled to 60 by 60 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 60);
        intent.putExtra("outputY", 60);
        //存放路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The grant flags together with ClipData let the crop app write to the content Uri it
            // was given.
            intent.setClipData(ClipData.newRawUri("output", uri));
            // On 7.0 and later the crop overwrites the photo file itself instead of writing a
            // separate file.
            uritempFile = uri;
        } else {
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // With return-data false the cropped image is only written to the output Uri, so the
        // result intent may be null; this is why onActivityResult lets RESULT_OK through without
        // an intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // face detection
        activity.startActivityForResult(intent, PHOTO_CLIP);
    }


    /**
     * Uploads only files up to 100 * 1024 * 1024 = 104857600 bytes; bigger files only show a
     * toast, and any error, including OutOfMemoryError, is dropped without a message.
     */
    private void handlerVideo(String path) {
        try {
            File file = new File(path);
            if (file.length() > 100 * 1024 * 1024) {
                showToast("您当前选择的文件过大");
            } else {
                uploadVideo(file);
            }

        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * Runs in list mode when filePath is empty, uploading every item of localMediaList, and in
     * single-file mode otherwise; the token and domain are read from the "uploadBean" JSON that
     * getUploadToken saved, so a token must have been fetched first.
     */
    private void uploadImage(List<LocalMedia> localMediaList, String filePath) {
        showProgress();
        String uploadBeanJson = Settings.getString("uploadBean", "");
        UploadBean uploadBean = GsonUtils.jsonToBean(uploadBeanJson, UploadBean.class);
        upToken = uploadBean.getUptoken();
        domain = uploadBean.getQiniuDomain();
        resultImageUrlList.clear();
        if (localMediaList != null && TextUtils.isEmpty(filePath)) {
            for (int i = 0; i < localMediaList.size(); i++) {
                LocalMedia localMedia = localMediaList.get(i);
                // A new UploadManager is made for every file; each put runs on its own and its
                // callback fires when that file completes.
                uploadManager = new UploadManager();
                //文件名加上序号：同一毫秒上传的几张图片不会重名
                uploadManager.put(localMedia.getCompressPath(), System.currentTimeMillis() + i + ".png", upToken, (key, info, response) -> {
                    if (info.isOK()) {
                        String img = response.toString();
                        String resultUrl = domain + "/" + GsonUtils.getStringFromJSON(img, "key");
                        LogCatUtil.e("图片上传", "图片上传:" + resultUrl);
                        resultImageUrlList.add(resultUrl);
                        // Completion callbacks can arrive in any order, so callbacks to the page
                        // start only once every file of the batch has succeeded.
                        if (resultImageUrlList.size() == localMediaList.size()) {
                            //按文件名数字从小到大排序后回调
                            Set<BigInteger> imgList = swapImage(resultImageUrlList);
                            Iterator<BigInteger> it = imgList.iterator();
                            int position = 0;
                            while (it.hasNext()) {
                                position++;
                                BigInteger bigInteger = it.next();
                                if (!TextUtils.isEmpty(res)) {
                                    // The URL handed to the page is rebuilt from the fixed CDN
                                    // host plus the numeric key and ".png", not taken from
                                    // resultImageUrlList.
                                    webView.loadUrl("javascript:callbackUploadPic('" + "http://qiniu.goods-cdn.example/" + bigInteger + ".png','" + getRes() + "')");

                                } else {
                                    webView.loadUrl("javascript:callbackUpload('" + "http://qiniu.goods-cdn.example/" + bigInteger + ".png')");

                                }
                                //最后一张回调后隐藏loading
                                if (position == imgList.size()) {
                                    hideProgress();
                                }
                            }
                        }
                    } else if (retriedList != localMediaList) {
                        //上传失败：取新的token后整批重传一次
                        retriedList = localMediaList;
                        getUploadToken(() -> uploadImage(localMediaList, ""));
                    } else {
                        hideProgress();
                    }
                }, null);
            }
        } else {
            // Used for the cropped image, which is one file at a known path.
            uploadManager = new UploadManager();
            uploadManager.put(filePath, System.currentTimeMillis() + ".png", upToken, (key, info, response) -> {
                // Progress is hidden as soon as the upload completes, whatever its result.
                hideProgress();
                if (info.isOK()) {
                    String img = response.toString();
                    String resultUrl = domain + "/" + GsonUtils.getStringFromJSON(img, "key");
                    LogCatUtil.e("图片上传", "图片上传:" + resultUrl);
                    resultImageUrlList.add(resultUrl);
                    // The list was cleared at the start of this call, so a size of 1 means this
                    // upload just succeeded.
                    if (resultImageUrlList.size() == 1) {
                        hideProgress();
                        for (int j = 0; j < resultImageUrlList.size(); j++) {
                            webView.loadUrl("javascript:callbackUpload('" + resultImageUrlList.get(j) + "')");
                        }
                    }
                } else if (retriedList != localMediaList) {
                    //上传失败：取新的token后重传一次
                    retriedList = localMediaList;
                    getUploadToken(() -> uploadImage(localMediaList, filePath));
                }
            }, null);
        }
    }

    /**
     * Strips the fixed CDN prefix and ".png" from each URL and parses what is left as a
     * BigInteger; the TreeSet sorts ascending and drops duplicates, so keys 5002, 5000 and 5001
     * come out as 5000, 5001, 5002.
     */
    private Set swapImage(List<String> imgList) {
        List<String> tempList = new ArrayList<>();
        List<String> imgSwapList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            String imgString = imgList.get(i).replace("http://qiniu.goods-cdn.example/", "");
            tempList.add(imgString);
        }
        for (int i = 0; i < tempList.size(); i++) {
            String imgString = tempList.get(i).replace(".png", "");
            imgSwapList.add(imgString);
        }
        Set<BigInteger> bigIntegerSet = new TreeSet<>();
        for (int i = 0; i < imgSwapList.size(); i++) {
            BigInteger bigInteger = new BigInteger(imgSwapList.get(i));
            bigIntegerSet.add(bigInteger);
        }
        return bigIntegerSet;
    }


    /**
     * Videos over 30 MB are first compressed into the cache folder; smaller ones go straight to
     * handlerVideo.
     */
    private void CompressFile(String path) {
        // 以MB为单位
        if (FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB) > 30) {
            // The output name is a yyyyMMdd_HHmmss timestamp formatted in the system locale plus
            // ".mp4".
            String destPath = getCacheDir() + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(new Date()) + ".mp4";
            VideoCompress.compressVideoLow(path, destPath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    // onStart is moved to the UI thread here before showing progress.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgress("视频压缩中....");
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    hideProgress();
                    // The compressed file, not the original, goes on to the size check and upload.
                    handlerVideo(destPath);
                }

                @Override
                public void onFail() {
                    hideProgress();
                    // If compression fails, the user can choose to upload the original, which
                    // still has to pass the 100 MB check in handlerVideo.
                    DialogUtils.showDefaultDialog(mContext, "", "视频处理失败，是否发布原视频 " + FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB) + "MB", new DialogUtils.DialogImpl() {
                        @Override
                        public void onOk() {
                            handlerVideo(path);
                        }
                    });
                }

                @Override
                public void onProgress(float percent) {
                    showProgress("正在压缩视频文件" + String.format("%.2f", percent) + "%");
                }
            });

        } else {
            handlerVideo(path);
        }
    }

    /**
     * 获取系统当前的Locale
     */
    private Locale getLocale() {
        Configuration config = getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }
        return sysLocale;
    }


    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * Uploads under the key millis + ".mp4" with an empty progress handler; on success the URL
     * goes to callbackUploadVideo when isUserUploadVideo is set and to callbackUpload otherwise.
     */
    private void uploadVideo(File videoFile) {
        showProgress();
        String uploadBeanJson = Settings.getString("uploadBean", "");
        UploadBean uploadBean = GsonUtils.jsonToBean(uploadBeanJson, UploadBean.class);
        upToken = uploadBean.getUptoken();
        domain = uploadBean.getQiniuDomain();
        uploadManager = new UploadManager();
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
            }
        }, null);
        uploadManager.put(videoFile, System.currentTimeMillis() + ".mp4", upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                if (respInfo.isOK()) {
                    String fileKey = GsonUtils.getStringFromJSON(jsonData.toString(), "key");
                    String videoUrl = domain + "/" + fileKey;
                    LogCatUtil.e("视频上传", "视频上传的地址:" + videoUrl);
                    if (isUserUploadVideo) {
                        //发布短视频
                        webView.loadUrl("javascript:callbackUploadVideo('" + videoUrl + "')");
                    } else {
                        //发布货源
                        webView.loadUrl("javascript:callbackUpload('" + videoUrl + "')");
                    }
                    hideProgress();
                    // The flag is reset only after a successful upload, so it stays set after a
                    // failure.
                    setUserUploadVideo(false);
                } else {
                    hideProgress();
                    showToast("上传失败,视频可能存在损坏，请换个视频");
                }
            }
        }, uploadOptions);
    }


    /**
     * Posts an empty parameter map and saves token, prefix and domain as an UploadBean JSON under
     * "uploadBean", the key both upload methods read; then runs the given continuation, which is
     * how the upload retries reupload with the fresh token. On error it hides progress and shows
     * the server message.
     */
    private void getUploadToken(Runnable then) {
        Map<String, String> map = new HashMap<>();
        NetworkManager.INSTANCE.post("https://app.goods-host.example/daihuo/api/upload/getToken", map, new OnRequestCallBack() {
            @Override
            public void onOk(int errcode, String response, String msg) {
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

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideProgress();
                showToast(errorMessage);
            }
        });
    }


    /**
     * 监听返回键，执行WebView的返回键
     *
     * @param keyCode 点击的按键
     * @param event   按键事件
     * @return true 执行WebView返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key, with no repeats, steps back in web history, and
        // only while there is history; otherwise the activity handles the key as usual.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 微信支付结果回调
     *
     * @param message 包含 type 的支付结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bundle message) {
        // WeChat results come in as a Bundle through EventBus; "ok" reports success with the
        // orderId saved in Settings, "error" and "cancel" report failure, and any other type does
        // nothing.
        String type = message.getString("type");
        switch (type) {
            case "ok":
                paySuccess("wechat", Settings.getString("orderId", ""));
                break;
            case "error":
                payFail("wechat", "支付失败，请重新支付");
                break;
            case "cancel":
                LogUtil.e("WebView微信支付", "支付取消");
                payFail("wechat", "支付取消");
                break;
        }
        // The saved orderId is cleared after every event, so a later result cannot reuse it.
        Settings.setString("orderId", "");
    }

    //注销EventBus
    public void unRegeditEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void payStart(String payType, String orderId) {
        // Keeps the pay type and order id and shows progress until a success, cancel or fail
        // callback hides it.
        this.payType = payType;
        this.orderId = orderId;
        showProgress();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void payCancel(String payType) {
        hideProgress();
        DialogUtils.showHitDialog(mContext, "支付提示", "支付取消");
        // The page gets '0' for both cancel and failure and '1' only for success.
        webView.loadUrl("javascript:callbackPay('0')");
    }

    @Override
    public void paySuccess(String payType, String orderId) {
        hideProgress();
        webView.loadUrl("javascript:callbackPay('1')");
    }

    @Override
    public void payFail(String payType, String error) {
        hideProgress();
        webView.loadUrl("javascript:callbackPay('0')");
        DialogUtils.showHitDialog(mContext, "支付提示", error);
    }

    @Override
    public void loadFinished(String url, boolean isError) {
        LogUtil.e("webView加载", "当前加载的网页:" + webView.getUrl());
        // The permission check runs only when the loaded URL equals the release page exactly; any
        // other page skips it.
        if (webView.getUrl().equals("https://app.goods-host.example/daihuo//h5/#/goods/release")) {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.size() > 0) {
                // If any permission is missing, the whole array is requested, not only the missing
                // ones.
                ActivityCompat.requestPermissions(this, permissions, mRequestCode);
            }
        }
        // On a load error the page is hidden and the refresh view shown; the refresh button
        // reverses this.
        if (isError) {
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
            case R.id.refresh_tv:
                // Reloads the start URL, not the page that failed, and shows the progress bar in
                // place of the refresh text.
                webView.loadUrl(url);
                refreshTv.setVisibility(View.GONE);
                prograssBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;
        if (mRequestCode == requestCode) {
            // One denied permission is enough to show the warning once.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {
                showToast("权限没通过，可能部分功能会出问题哦");
            }
        }
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles that look like a URL or like an error page are not shown, so the bar keeps its
        // previous text.
        if (!title.contains("http") && !title.contains("网页无法打开") && !title.contains(".com") && !title.contains(".cn")) {
            titleTv.setText(title);
        }
    }


    /**
     * Turns bridge messages into native actions; msg.what picks the action and msg.obj carries its
     * data, a String for most codes, a PlayBean for playVideo and a ChatBean for chat.
     */
    private static class JsInterfaceHandler extends Handler {
        private WeakReference<Activity> weakRefActivity;
        private Uri contentUri;
        private PayListener payListener;
        private PayBean payBean;
        private WebView webView;
        private TencentWebViewActivity context;

        public JsInterfaceHandler(TencentWebViewActivity activity, PayListener payListener, WebView webView, Uri uri) {
            this.context = activity;
            this.payListener = payListener;
            this.webView = webView;
            this.contentUri = uri;
            weakRefActivity = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(final Message msg) {
            // Messages that arrive after the activity has been garbage-collected are dropped.
            Activity activity = weakRefActivity.get();
            if (activity != null) {
                switch (msg.what) {

                    case toast:
                        String content = (String) msg.obj;
                        context.showToast(content);
                        break;
                    //ok
                    case uploadPic:
                        String res = (String) msg.obj;
                        // Saved before asking permissions so the later image result goes to
                        // callbackUploadPic with this value.
                        context.setRes(res);
                        // The same permission flow as the camer case: request code 300, a
                        // rationale dialog when needed and a settings dialog with code 400 on
                        // refusal.
                        AndPermission.with(context)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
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
                                }).start();

                        break;
                    case camer:
                        // Clearing res makes the photo result go to callbackUpload; the photo is
                        // compressed and cropped 1:1, then returns as CHOOSE_REQUEST to
                        // uploadImage's list mode.
                        context.setRes("");
                        AndPermission.with(context)
                                .requestCode(300)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE)
                                .rationale(new RationaleListener() {
                                    @Override
                                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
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
                                                .withAspectRatio(1, 1)// 裁剪比例
                                                .forResult(PictureConfig.CHOOSE_REQUEST);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        AndPermission.defaultSettingDialog(context, 400).show();
                                    }
                                }).start();

                        break;
                    case playVideo:
                        // The PlayBean's title, URL and cover are passed to VideoActivity as
                        // extras.
                        PlayBean playBean = (PlayBean) msg.obj;
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("title", playBean.getTitle());
                        intent.putExtra("video_url", playBean.getUrl());
                        intent.putExtra("cover", playBean.getCover());
                        context.startActivity(intent);
                        break;

                    case upload:
                        String status = (String) msg.obj;
                        context.setRes("");  // res 只属于 uploadPic 的那次上传
                        upload(status);
                        break;
                    case uploadVideo:
                        // Allows one video of at most 60 seconds, picked or recorded into
                        // DCIM/Camera; it returns with request code 341, which onActivityResult
                        // sends to CompressFile.
                        PictureSelector.create(context)
                                .openGallery(PictureMimeType.ofVideo())
                                .previewVideo(true)
                                .maxSelectNum(1)
                                .compress(true)
                                .isCamera(true)
                                .videoQuality(1)
                                .setOutputCameraPath(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator)
                                .videoMaxSecond(60)
                                .recordVideoSecond(60)
                                .forResult(341);
                        // Set right after launching the picker; the result only arrives later, so
                        // the flag is already set when uploadVideo picks its callback.
                        context.setUserUploadVideo(true);
                        break;
                    case chat:
                        ChatBean chatBean = (ChatBean) msg.obj;
                        // Opening a chat with the user's own id is refused.
                        if (chatBean.getToChatId().equals(String.valueOf(UserHelper.getUser().getIde()))) {
                            context.showToast("不能跟自己聊天");
                        } else {
                            // Unregistering stops EventBus delivery to this screen while the chat
                            // is open; onResume registers again on return.
                            context.unRegeditEventBus();
                            ChatActivity2.startActivity(context, chatBean.getUserId(), chatBean.getNickName(),
                                    chatBean.getAvatar(), chatBean.getToChatId(), chatBean.getGoodId());

                        }
                        break;
                    case CLOSEH5:
                        context.finish();
                        break;
                    case ZFBPAY:
                        //支付宝
                        String orderInfoZfb = (String) msg.obj;
                        String zfb = GsonUtils.getStringFromJSON(orderInfoZfb, "orderInfo");
                        PayHelper.getInstance().aliPay(context, zfb, new PayListener() {
                            @Override
                            public void paySuccess(String payType, String orderId) {
                                webView.loadUrl("javascript:callbackPay('1')");
                            }

                            @Override
                            public void payFail(String payType, String message) {
                                webView.loadUrl("javascript:callbackPay('0')");
                            }

                            @Override
                            public void payCancel(String payType) {
                                webView.loadUrl("javascript:callbackPay('0')");
                            }

                            @Override
                            public void payStart(String payType, String orderId) {
                            }
                        });
                        break;
                    case DISPLAYPICTURE:
                        //查看图片
                        List<LocalMedia> imgList = new ArrayList<>();
                        // msg.obj is JSON with "index", the image to open first, and "imgList",
                        // the images to preview.
                        String json = (String) msg.obj;
                        String index = GsonUtils.getStringFromJSON(json, "index");
                        String imgJson = GsonUtils.getStringFromJSON(json, "imgList");
                        List<String> imgArrayString = initImagJsonString(imgJson);
                        imgList.clear();
                        for (int i = 0; i < imgArrayString.size(); i++) {
                            // Removing backslashes undoes JSON escaping such as a\/b.png becoming
                            // a/b.png, and the quote removal below leaves the bare path.
                            String imgPath = imgArrayString.get(i).replaceAll("\\\\", "");
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(imgPath.replace("\"", ""));
                            imgList.add(localMedia);
                        }
                        PictureSelector.create(context)
                                .themeStyle(R.style.picture_default_style)
                                .openExternalPreview(Integer.valueOf(index), "/DCIM/Camera", imgList);
                        break;
                    case WXPAY:
                        String orderInfoWx = (String) msg.obj;
                        // Only the order info is passed on here; the WeChat result returns as a
                        // Bundle to onEventMainThread.
                        String orderInfo = GsonUtils.getStringFromJSON(orderInfoWx, "orderInfo");
                        PayHelper.getInstance().weChatPay(context, orderInfo);
                        break;
                    case BACK:
                        // Mirrors the back key: web history first, then close the activity.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            context.finish();
                        }
                        break;
                    case CALL:
                        String phone = (String) msg.obj;
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentCall);
                        break;
                    case loading:
                        // Lets the page show and hide the shared progress dialog itself.
                        context.showProgress();
                        break;
                    case loadingClear:
                        context.hideProgress();
                        break;
                    default:
                        break;
                }
            }

        }

        private void upload(String status) {
            // Passes the page's status string to ImageHelper with the same request code the
            // uploadPic path uses.
            ImageHelper.upload(context, true, status, VideoRequestCode);
        }

        /**
         * Removes every "[" and "]" and splits on commas: the array text ["a","b"] becomes "a","b"
         * and then the two items "a" and "b", which the caller strips of quotes.
         */
        private List<String> initImagJsonString(String imgJson) {
            String imgString = null;
            String replace = null;
            if (imgJson.contains("[")) {
                imgString = imgJson.replace("[", "");
            }
            if (imgString.contains("]")) {
                replace = imgString.replace("]", "");
            }
            String[] split = replace.split(",");
            Log.e("mango", imgJson);
            return Arrays.asList(split);
        }

    }

}
