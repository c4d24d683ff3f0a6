/*
 * Login outcome: either onSuccess, or onError with a code and a message.
 */
package com.example.havi.interfaces;

/**
 * 环信登录结果，回调可能在 SDK 的线程上。
 */
public interface LoginCallBack {
    void onSuccess();

    void onError(int code, String message);
}
