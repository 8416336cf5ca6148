package com.vellavio.music.utils;

import android.content.Context;

import com.vellavio.music.chs.bean.fileBean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The DSP page's sound-effect files: JsonRWUtil saves them as <save path>/<agent>/<mac>/<name>.jssh;
 * these list, read, rename and delete them.
 */
public class FileUtils {
    public static final String SEFF_SUFFIX = ".jssh";

    public static File effectDir(Context context, String agent, String mac) {
        return new File(new File(Tool.getSavePath(context), agent), mac);
    }

    /**
     * The effect files of agent/mac, newest first, as the page lists them.
     */
    public static List<fileBean> getAllFile(String agent, String mac, String single, String macType, Context context) {
        List<fileBean> list = new ArrayList<>();
        File[] files = effectDir(context, agent, mac).listFiles((dir, name) -> name.endsWith(SEFF_SUFFIX));
        if (files == null) {
            return list;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (File file : files) {
            fileBean bean = new fileBean();
            bean.CurModel = macType;
            bean.file_name = file.getName().substring(0, file.getName().length() - SEFF_SUFFIX.length());
            bean.file_path = file.getAbsolutePath();
            bean.date = format.format(new Date(file.lastModified()));
            bean.RemarksNote = "";
            list.add(bean);
        }
        return list;
    }

    /**
     * The text of the effect file at path ("" when it cannot be read).
     */
    public static String loadDataJson2DataStruce(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            System.out.println("BUG loadDataJson2DataStruce: " + e);
            return "";
        }
    }

    /**
     * Renames the effect file at path to newName in the same folder.
     */
    public static boolean chageFileName(String path, String newName) {
        File file = new File(path);
        if (!file.exists() || newName == null || newName.trim().isEmpty()) {
            return false;
        }
        String name = newName.trim().endsWith(SEFF_SUFFIX) ? newName.trim() : newName.trim() + SEFF_SUFFIX;
        File target = new File(file.getParentFile(), name);
        return !target.exists() && file.renameTo(target);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
