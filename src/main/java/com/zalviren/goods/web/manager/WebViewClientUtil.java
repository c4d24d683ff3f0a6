/*
 * Reports to the page, for a platform WebView, the url of each finished load and whether its main
 * document failed. isError is cleared in onPageStarted, set by the error callbacks and passed on
 * in onPageFinished.
 */
package com.zalviren.goods.web.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 系统 WebView 的 WebViewClient：页面加载完成时告诉页面本次加载的主文档是否出错。
 */
public class WebViewClientUtil extends WebViewClient {
    private WebClientLoadListener loadListener;
    private boolean isError;

    public WebViewClientUtil(Context context, WebClientLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clearing here keeps an error from the previous load out of this one.
        isError = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback carries no request to test, so every error it reports marks the
        // load.
        isError = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the main document counts; a failed image or script leaves the flag as it is.
        if (request.isForMainFrame()) {
            isError = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadListener != null) {
            loadListener.loadFinished(url, isError);
        }
    }

    public interface WebClientLoadListener {
        void loadFinished(String url, boolean isError);
    }
}
