/*
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib), the picture / video picker and image preview: a small
 * working picker over Android's own intents. openGallery / openCamera return a PictureSelectionModel whose forResult
 * starts PictureSelectorActivity (this stand-in's own activity), which picks through ACTION_GET_CONTENT or captures
 * through MediaStore.ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE and returns the items (files under the app's cache
 * for picked content; with compress on, each image also gets a copy as its compressPath) to the caller's
 * onActivityResult under the caller's request code; obtainMultipleResult reads them from that result Intent.
 * openExternalPreview shows images in PicturePreviewActivity. Cropping is not done (enableCrop and withAspectRatio are
 * accepted and have no effect).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;
    private int themeStyle;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Pick from the device's media of mimeType (PictureMimeType.ofImage() / ofVideo()). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    /** Capture a new picture / video of mimeType with the camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** Theme of the preview screen (a style of the app's resources). */
    public PictureSelector themeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    /**
     * Shows medias' images (file paths or URLs), starting at position.
     *
     * @param directoryPath where the real library saves a downloaded image; unused here
     */
    public void openExternalPreview(int position, String directoryPath, List<LocalMedia> medias) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra(PictureConfig.EXTRA_POSITION, position);
        intent.putExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST, new ArrayList<>(medias));
        intent.putExtra(PicturePreviewActivity.EXTRA_THEME, themeStyle);
        activity.startActivity(intent);
    }

    /** The items a picker result Intent holds; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Object list = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (list instanceof List) {
                return (List<LocalMedia>) list;
            }
        }
        return new ArrayList<>();
    }
}
