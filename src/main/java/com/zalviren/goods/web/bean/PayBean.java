/*
 * Holds orderInfo, the one value of the page's pay JSON, whose key must match the field name.
 */
package com.zalviren.goods.web.bean;

/**
 * 网页发起支付时传来的参数（JS 调用 app.wxPay(json) / app.zfbPay(json)），orderInfo 为支付订单信息。
 */
public class PayBean {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
