/*
 * Receives the result of a JSON request: either the parsed envelope or an error.
 */
package com.zalviren.goods.net.interfaces;

public interface OnRequestCallBack {
    /**
     * 请求返回的数据
     */
    void onOk(int code, String data, String msg);
    /**
     *错误信息回调
     */
    void onError(int errorCode, String msg);

}
