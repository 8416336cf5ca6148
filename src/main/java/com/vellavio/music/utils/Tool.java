/*
 * Builds the app's storage paths and lists, checks and recursively deletes files beneath them.
 */
package com.vellavio.music.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的文件目录：设备界面包 (zip)、固件 (ota)
 */
public class Tool {

    /**
     * 应用的外部文件目录，没有外部存储时用内部目录
     */
    public static String getSavePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files directory is used instead.
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    public static String getOTAFilePath(Context context) {
        // Only builds the path; the ota directory is not created here.
        return getSavePath(context) + File.separator + "ota";
    }

    /**
     * 目录下所有文件和文件夹的名字
     */
    public static List<String> getAllDataFileName(String dirPath) {
        List<String> names = new ArrayList<>();
        // listFiles returns null for a missing path, a plain file or an unreadable directory, all
        // of which yield an empty list.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    public static boolean existsFileName(String dirPath, String fileName) {
        return new File(dirPath, fileName).exists();
    }

    /**
     * 删除文件或整个目录
     */
    public static void delOTAFileOrDir(String path) {
        delete(new File(path));
    }

    static void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a file that cannot be deleted is left in place without notice.
        file.delete();
    }
}
