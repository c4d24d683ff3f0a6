/* Stand-in for the Easemob/Hyphenate IM SDK's EMValueCallBack: the result of an IM call that yields a value, reported on the IM's worker thread. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
