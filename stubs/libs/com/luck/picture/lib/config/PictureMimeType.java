// Stand-in for PictureSelector 2.x: the media kinds the picker can open.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    /** The MIME filter of the system picker for a media kind. */
    public static String mimeFilter(int chooseMode) {
        return chooseMode == ofImage() ? "image/*" : "*/*";
    }
}
