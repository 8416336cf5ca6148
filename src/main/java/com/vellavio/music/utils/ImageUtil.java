package com.vellavio.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vellavio.music.base.BaseApp;
import com.vellavio.music.base.application.HPApplication;

import java.io.File;

/**
 * Image helpers: the singer picture shown in the play notification, and saving a picture to the gallery.
 */
public class ImageUtil {

    /**
     * The singer's picture from the app's singer folder (files/singer/NAME.jpg), scaled to notification size;
     * null when there is none.
     */
    public static Bitmap getNotifiIcon(HPApplication application, Context context, String singerName) {
        if (TextUtils.isEmpty(singerName)) {
            return null;
        }
        File file = new File(context.getExternalFilesDir("singer"), singerName + ".jpg");
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int size = SizeUtil.dp2px(context, 64);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Adds the bitmap to the system gallery.
     */
    public static boolean saveImageToGallery(Bitmap bitmap) {
        Context context = BaseApp.instance;
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "IMG_" + System.currentTimeMillis(), null);
        return url != null;
    }
}
