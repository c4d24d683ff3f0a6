/*
 * Stand-in for PictureSelector 2.x's picked item (com.luck.picture.lib.entity.LocalMedia): the file path and, when the
 * picker compressed it, the path of the compressed copy. See com.luck.picture.lib.PictureSelector.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
