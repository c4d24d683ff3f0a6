/*
 * Starts Alipay or WeChat Pay from an order the server prepared. aliPay reports the start at once,
 * runs the blocking SDK call on a new thread, and posts the outcome back to the activity's UI
 * thread as success, cancel or failure. weChatPay only builds and sends the request; its result
 * arrives outside this class. getInstance creates one shared instance on first use.
 */
package com.zalviren.goods.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalviren.goods.utils.GsonUtils;
import com.zalviren.goods.utils.LogUtil;

import java.util.Map;

/**
 * 支付宝 / 微信支付。
 * 支付宝的结果通过 PayListener 回到主线程；微信的结果由微信回到 app 后以 EventBus 发出
 * Bundle{"type": "ok" / "error" / "cancel"}，由订阅它的页面处理。
 */
public class PayHelper {
    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    private static PayHelper instance;

    public static PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    /**
     * @param orderInfo 服务器签好名的支付宝订单信息
     */
    public void aliPay(final Activity activity, final String orderInfo, final PayListener payListener) {
        // payStart runs on the caller's thread before the worker starts, with an empty order id.
        payListener.payStart(ALIPAY, "");
        //支付宝的支付调用会阻塞，不能在主线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // The true argument lets the SDK show its own loading screen while the call blocks
                // this worker thread.
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                LogUtil.e("支付宝支付", "支付结果:" + result);
                // The outcome is handed back on the UI thread, so listeners may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = result.get("resultStatus");
                        // "9000" maps to paySuccess and "6001" to payCancel. Any other value, a
                        // missing one included, is treated as a failure.
                        if ("9000".equals(resultStatus)) {
                            payListener.paySuccess(ALIPAY, "");
                        } else if ("6001".equals(resultStatus)) {
                            payListener.payCancel(ALIPAY);
                        } else {
                            String memo = result.get("memo");
                            // An empty memo falls back to the default text; for example a null
                            // memo gives "支付失败，请重新支付".
                            payListener.payFail(ALIPAY, TextUtils.isEmpty(memo) ? "支付失败，请重新支付" : memo);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @param orderInfo 服务器返回的微信预支付订单 json：appid, partnerid, prepayid, noncestr, timestamp, package, sign
     */
    public void weChatPay(Activity activity, String orderInfo) {
        String appId = GsonUtils.getStringFromJSON(orderInfo, "appid");
        // The app id comes from the order json, and the app is registered under it before the
        // request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = GsonUtils.getStringFromJSON(orderInfo, "partnerid");
        req.prepayId = GsonUtils.getStringFromJSON(orderInfo, "prepayid");
        req.nonceStr = GsonUtils.getStringFromJSON(orderInfo, "noncestr");
        req.timeStamp = GsonUtils.getStringFromJSON(orderInfo, "timestamp");
        // The json key "package" fills packageValue, since package is a reserved word in Java.
        req.packageValue = GsonUtils.getStringFromJSON(orderInfo, "package");
        req.sign = GsonUtils.getStringFromJSON(orderInfo, "sign");
        // sendReq returns at once; no listener is called here.
        api.sendReq(req);
    }
}
