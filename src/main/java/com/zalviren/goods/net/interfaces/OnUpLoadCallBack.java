/*
 * Upload listener: returned URL, percent progress, or error code and message.
 */
package com.zalviren.goods.net.interfaces;

public interface OnUpLoadCallBack {
    void onOk(String url);

    void upProgress(int progress);

    void onError(int errorCode, String msg);
}
