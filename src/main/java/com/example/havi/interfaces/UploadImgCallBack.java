/*
 * Reports an image upload's result: the uploaded URL, or a failure message.
 */
package com.example.havi.interfaces;

public interface UploadImgCallBack {
    void onSuccess(String imgUrl);

    void onFail(String msg);
}
