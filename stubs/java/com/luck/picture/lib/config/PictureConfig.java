/*
 * Stand-in for PictureSelector 2.x's constants (com.luck.picture.lib.config.PictureConfig): see
 * com.luck.picture.lib.PictureSelector.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code the app's pickers use. */
    public static final int CHOOSE_REQUEST = 188;
    /** selectionMode: one item. */
    public static final int SINGLE = 1;
    /** selectionMode: several items (the default). */
    public static final int MULTIPLE = 2;

    /** Result extra holding the picked ArrayList<LocalMedia>. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    /** Preview extras: the list and the position shown first. */
    public static final String EXTRA_PREVIEW_SELECT_LIST = "previewSelectList";
    public static final String EXTRA_POSITION = "position";

    private PictureConfig() {
    }
}
