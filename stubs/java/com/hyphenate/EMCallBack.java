/* Stand-in for the Easemob/Hyphenate IM SDK's EMCallBack: the result of an IM call, reported on the IM's worker thread. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
