/*
 * Bridges calls from the page's JavaScript to the native page without touching any view here: each
 * exposed method turns its call into a Message whose what code names the action and whose obj
 * carries the argument, and hands it to the Handler given at construction. The page's Handler then
 * acts on it on the main thread, so a new call needs both a method here and a matching what case
 * in the page.
 */
package com.zalviren.goods.web.inteface;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.web.bean.ChatBean;
import com.zalviren.goods.web.bean.PlayBean;
import com.zalviren.goods.web.ui.TencentWebViewActivity;

/**
 * 网页调用原生的接口，以 "app" 注入网页（如 app.toast('...')）。
 * JS 的调用在 WebView 的线程上执行，这里只把每个调用转成一条消息（what / obj）发给页面的 Handler，
 * 由页面在主线程处理。what 取值与 TencentWebViewActivity、WebViewActivity 中定义的一致。
 */
public class JavaScriptInterface {
    /**
     * Must be non-null, since every exposed method sends through it.
     */
    private Handler handler;

    public JavaScriptInterface(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, Object obj) {
        // obtainMessage takes a pooled Message already targeted at this handler; sendMessage
        // queues it on the handler's looper, so the JavaScript call returns at once without
        // waiting for the page.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    //返回：网页能后退则后退，否则关闭页面
    @JavascriptInterface
    public void back() {
        send(TencentWebViewActivity.BACK, null);
    }

    //加载弹框
    @JavascriptInterface
    public void loading() {
        send(TencentWebViewActivity.loading, null);
    }

    //隐藏加载弹框
    @JavascriptInterface
    public void loadingClear() {
        send(TencentWebViewActivity.loadingClear, null);
    }

    //系统toast
    @JavascriptInterface
    public void toast(String content) {
        send(TencentWebViewActivity.toast, content);
    }

    //播放视频，json: {"title":"","url":"","cover":""}
    @JavascriptInterface
    public void playVideo(String json) {
        // The JSON is parsed here, on the calling thread, so the page receives a PlayBean rather
        // than the string; chat does the same with ChatBean.
        send(TencentWebViewActivity.playVideo, GsonUtils.jsonToBean(json, PlayBean.class));
    }

    //直播
    @JavascriptInterface
    public void live() {
        send(TencentWebViewActivity.live, null);
    }

    //聊天，json: {"toChatId":"","userId":"","nickName":"","avatar":"","goodId":""}
    @JavascriptInterface
    public void chat(String json) {
        send(TencentWebViewActivity.chat, GsonUtils.jsonToBean(json, ChatBean.class));
    }

    //图片上传，status 原样交给页面
    @JavascriptInterface
    public void upload(String status) {
        send(TencentWebViewActivity.upload, status);
    }

    //销毁webView
    @JavascriptInterface
    public void closeH5() {
        send(TencentWebViewActivity.CLOSEH5, null);
    }

    //拨打电话
    @JavascriptInterface
    public void call(String phone) {
        send(TencentWebViewActivity.CALL, phone);
    }

    //微信支付，json: {"orderInfo":...}
    @JavascriptInterface
    public void wxPay(String json) {
        // Unlike playVideo and chat, the JSON string goes on unparsed, as in zfbPay and
        // displayPicture, so the page parses it itself.
        send(TencentWebViewActivity.WXPAY, json);
    }

    //支付宝支付，json: {"orderInfo":"..."}
    @JavascriptInterface
    public void zfbPay(String json) {
        send(TencentWebViewActivity.ZFBPAY, json);
    }

    //查看多张图片，json: {"index":0,"imgList":["..."]}
    @JavascriptInterface
    public void displayPicture(String json) {
        send(TencentWebViewActivity.DISPLAYPICTURE, json);
    }

    //拍照
    @JavascriptInterface
    public void camer() {
        send(TencentWebViewActivity.camer, null);
    }

    //视频上传
    @JavascriptInterface
    public void uploadVideo() {
        send(TencentWebViewActivity.uploadVideo, null);
    }

    //图片上传，上传结果连同 res 回传给网页（callbackUploadPic(url, res)）
    @JavascriptInterface
    public void uploadPic(String res) {
        send(TencentWebViewActivity.uploadPic, res);
    }
}
