/*
 * EventBus message carrying one WeChat Pay status string, set only in the constructor.
 */
package com.zalviren.goods.pay.event;

/**
 * 微信支付结果，payStatus 为 "ok" / "error" / "cancel"。
 */
public class WechatPayEvent {
    private String payStatus;

    public WechatPayEvent(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }
}
