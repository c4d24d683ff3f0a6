/*
 * Callbacks for one payment's progress. PayHelper.aliPay calls payStart first and then exactly one
 * of the other three on the UI thread.
 */
package com.zalviren.goods.pay;

/**
 * 支付过程的回调，payType 为 "alipay" / "wechat"。
 */
public interface PayListener {
    void payStart(String payType, String orderId);

    void payCancel(String payType);

    void paySuccess(String payType, String orderId);

    void payFail(String payType, String message);
}
