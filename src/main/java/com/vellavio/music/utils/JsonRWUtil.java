/*
 * Writes an effect's text as UTF-8 to <save path>/<agent>/<mac>/<name> plus the suffix, the same
 * layout FileUtils lists and reads. Files are offered through the system chooser.
 * ShareSoundEFFData rebuilds the path from the same name, agent and mac, so nothing is offered
 * unless an effect was first saved under them.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves the DSP page's sound effects as files (see FileUtils) and shares them with other apps.
 */
public class JsonRWUtil {

    public static File effectFile(Context context, String name, String agent, String mac) {
        return new File(FileUtils.effectDir(context, agent, mac), name + FileUtils.SEFF_SUFFIX);
    }

    /**
     * Writes data as the effect name of agent/mac; true when written.
     */
    public static boolean SaveSingleJson2Local(Context context, String name, String data, String agent, String mac, String macType) {
        // The folder is created on demand. If mkdirs fails and the folder is still absent, the
        // method returns false without writing.
        File file = effectFile(context, name, agent, mac);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream replaces any existing file, so saving again under the same name
        // overwrites it. Null data writes an empty file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            System.out.println("BUG SaveSingleJson2Local: " + e);
            return false;
        }
    }

    public static void ShareSoundEFFData(Context context, String name, String agent, String mac, String macType) {
        ShareLocalSoundEFFData(context, effectFile(context, name, agent, mac).getAbsolutePath());
    }

    /**
     * Offers the file at path to the apps that can send files.
     */
    public static void ShareLocalSoundEFFData(Context context, String path) {
        File file = new File(path);
        // A missing file or a folder path returns quietly, with no feedback.
        if (!file.isFile()) {
            return;
        }
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". Otherwise getUriForFile throws IllegalArgumentException, which is
            // caught below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("application/octet-stream");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content Uri without storage
            // permission.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, file.getName());
            // NEW_TASK allows starting the chooser from a context that is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            System.out.println("BUG ShareLocalSoundEFFData: " + e);
        }
    }
}
