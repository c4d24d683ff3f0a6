package com.zalviren.goods.helper;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * 网页上传图片时打开图片选择（可多选，压缩）。
 */
public class ImageHelper {

    /**
     * 选择结果总是以 PictureConfig.CHOOSE_REQUEST（188）回到 activity 的 onActivityResult，
     * 网页页面只在 188 下读取结果（LocalMedia.getCompressPath()），所以 requestCode 不作为结果的请求码。
     *
     * @param activity    接收选择结果的页面
     * @param isCamera    是否同时提供拍照
     * @param status      网页传来的上传状态，这里不用
     * @param requestCode 页面传来的请求码，见上
     */
    public static void upload(Activity activity, boolean isCamera, String status, int requestCode) {
        // Results come from getCompressPath because compress is on. With no max count set, the
        // library's default limit applies.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(isCamera)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
