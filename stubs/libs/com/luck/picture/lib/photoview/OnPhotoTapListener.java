// Stand-in for PictureSelector 2.x (PhotoView): a tap on the photo, at fractions of its size.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
