/*
 * Turns a shared Uri into a readable file path and parses that file as JSON. A content Uri is
 * copied into the cache directory under its last path segment, so the returned path points to a
 * local copy. getSEFFFile reads a file whole as UTF-8 and returns null for an unreadable file or
 * invalid JSON.
 */
package com.vellavio.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 外部分享进来的音效文件：取得文件路径并读出音效数据
 */
public class GetRealPath {

    /**
     * file:// 直接返回路径；content:// 复制到应用缓存目录后返回副本的路径
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // getName keeps only the final name part, so the copy always lands directly in the cache
        // directory. An existing file with that name is overwritten.
        String name = uri.getLastPathSegment() == null ? "seff" : new File(uri.getLastPathSegment()).getName();
        File out = new File(context.getCacheDir(), name);
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A null stream from the resolver gives null.
            if (is == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return out.getPath();
    }

    /**
     * 读出音效文件 (JSON)，读不出返回 null
     */
    public static JSONObject getSEFFFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
