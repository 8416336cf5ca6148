/*
 * Builds paths under a BASE_DIR folder at the root of shared external storage, creating the folder
 * on request.
 */
package com.vellavio.music.apk;

import android.os.Environment;

import java.io.File;

/**
 * 本地存储路径 (外部存储下的 vellavio 目录)
 */
public class FileUtil2 {

    private static final String BASE_DIR = "vellavio";

    public static boolean ExistSDCard() {
        // True only in the MEDIA_MOUNTED state; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 子目录的路径，不存在时创建
     */
    public static String getLocalStorePath(String sub) {
        File dir = new File(getLocalPath(sub));
        if (!dir.exists()) {
            // mkdirs also creates missing parents; the path is returned whether or not it
            // succeeded.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 子目录的路径
     */
    public static String getLocalPath(String sub) {
        // For sub "apk" this gives <external root>/BASE_DIR/apk; nothing is created here.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + BASE_DIR + File.separator + sub;
    }
}
