/*
 * Stand-in for Qiniu's cancel check (com.qiniu.android.storage.UpCancellationSignal): see UploadManager.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
