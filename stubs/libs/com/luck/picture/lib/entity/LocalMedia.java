// Stand-in for PictureSelector 2.x: one picked file.
package com.luck.picture.lib.entity;

/**
 * The library's LocalMedia has setters and many more fields; this stub fixes only these three
 * here.
 */
public class LocalMedia {

    private final String path;
    private final String realPath;
    private final String mimeType;

    public LocalMedia(String path, String realPath, String mimeType) {
        this.path = path;
        this.realPath = realPath;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getMimeType() {
        return mimeType;
    }
}
