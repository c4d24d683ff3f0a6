/*
 * Stand-in for PictureSelector 2.x's option chain (com.luck.picture.lib.PictureSelectionModel): collects the options
 * and starts PictureSelectorActivity for the caller's result. See PictureSelector.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera);
    }

    /** Columns of the real library's grid; this picker uses the system's. */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE (the default). */
    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        return this;
    }

    /** Most items returned. */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        return this;
    }

    /** Offer the camera beside the gallery. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        intent.putExtra(PictureSelectorActivity.EXTRA_OFFER_CAMERA, isCamera);
        return this;
    }

    /** Give each picked image a compressed copy (LocalMedia.getCompressPath()). */
    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress);
        return this;
    }

    /** Not done by this stand-in. */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    /** Not done by this stand-in. */
    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    /** The real library's own video preview; the system picker previews by itself. */
    public PictureSelectionModel previewVideo(boolean previewVideo) {
        return this;
    }

    /** MediaStore.EXTRA_VIDEO_QUALITY of a recorded video: 0 low, 1 high. */
    public PictureSelectionModel videoQuality(int videoQuality) {
        intent.putExtra(PictureSelectorActivity.EXTRA_VIDEO_QUALITY, videoQuality);
        return this;
    }

    /** Folder a captured picture / video is saved in. */
    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        intent.putExtra(PictureSelectorActivity.EXTRA_OUTPUT_CAMERA_PATH, outputCameraPath);
        return this;
    }

    /** Longest video shown by the real library's grid; the system picker doesn't filter by length. */
    public PictureSelectionModel videoMaxSecond(int videoMaxSecond) {
        return this;
    }

    /** Longest video recorded (MediaStore.EXTRA_DURATION_LIMIT). */
    public PictureSelectionModel recordVideoSecond(int recordVideoSecond) {
        intent.putExtra(PictureSelectorActivity.EXTRA_RECORD_VIDEO_SECOND, recordVideoSecond);
        return this;
    }

    /** Starts the picker; the items come back to the activity's onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
