/*
 * Assorted helpers. BaseApp.instance supplies a Context where none is passed. They cover dp
 * conversion by the system display density, network state through NetUtil, an image Uri's file
 * path, and whether the package in WX_PACKAGE is installed.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellavio.music.audio.download.utils.NetUtil;
import com.vellavio.music.base.BaseApp;

public class JUtils {

    private static final String WX_PACKAGE = "com.tencent.mm";

    public static int dip2px(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25, then 26.75, then 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable() {
        return NetUtil.isNetworkAvailable(BaseApp.instance);
    }

    /**
     * 图片 Uri 的文件路径
     */
    public static String getPicturePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the provider for the DATA column. If there is no row, or the query throws, the
        // Uri's own path is returned instead.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception ignored) {
        }
        return uri.getPath();
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWxAppInstalledAndSupported(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // return means it is installed.
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
