/*
 * Plays the same role as the platform client but for the X5 WebView: progress and title events go
 * to the optional listeners, and a file input on the page opens the system content picker. The
 * WebView's callback waits in mUploadMessage (request code 1, single Uri) or
 * mUploadMessageForAndroid5 (request code 2, Uri array) until the page's onActivityResult hands
 * back the result, so those codes must match what the page checks.
 */
package com.zalviren.goods.web.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核的 WebChromeClient：把加载进度和网页标题交给页面；网页的文件选择（input type=file）
 * 打开系统的文件选择，结果由页面的 onActivityResult 按请求码 1（Android 5.0 以下）/ 2 交回对应的回调。
 */
public class TencentWebViewMyChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    private Activity activity;
    private ProgressChangedListener progressChangedListener;
    private ReceivedTitleListener receivedTitleListener;
    /**
     * Set when the chooser opens and replaced by each later request; the page reaches it through
     * the getter and can replace or clear it through the setter.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public TencentWebViewMyChromeClient(Activity activity, ProgressChangedListener progressChangedListener, ReceivedTitleListener receivedTitleListener) {
        this.activity = activity;
        this.progressChangedListener = progressChangedListener;
        this.receivedTitleListener = receivedTitleListener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (receivedTitleListener != null) {
            receivedTitleListener.onReceivedTitle(view, title);
        }
    }

    //Android 5.0 以下
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        // The X5 WebChromeClient declares this method, so here it is a real override and serves
        // the single-Uri path.
        activity.startActivityForResult(Intent.createChooser(fileIntent(acceptType), "文件选择"), FILE_CHOOSER_RESULT_CODE);
    }

    //Android 5.0 及以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadMessageForAndroid5 = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null;
        activity.startActivityForResult(Intent.createChooser(fileIntent(acceptType), "文件选择"), FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
        // Returning true means this client owns the callback and must invoke it later, with null
        // when nothing is picked.
        return true;
    }

    private static Intent fileIntent(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream and matches the given MIME type.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        return intent;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessageForAndroid5() {
        return mUploadMessageForAndroid5;
    }

    public void setmUploadMessageForAndroid5(ValueCallback<Uri[]> mUploadMessageForAndroid5) {
        this.mUploadMessageForAndroid5 = mUploadMessageForAndroid5;
    }

    public interface ProgressChangedListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    public interface ReceivedTitleListener {
        void onReceivedTitle(WebView view, String title);
    }
}
