/*
 * Downloads a file asynchronously over a shared OkHttpClient and reports progress and the outcome
 * to a listener. When the url mentions .zip, the download is saved as NAME.zip, then unpacked into
 * saveDir/<macName> after that folder is removed, and the archive is deleted. getNameFromUrl
 * reduces urls or names to a plain last path segment, which is used for both file and folder
 * names.
 */
package com.vellavio.music.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载设备界面包和固件：下载到保存目录，需要时解压到以机型命名的文件夹
 */
public class DownloadUtil {

    /**
     * One client for every download, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * 地址或机型名最后一段，去掉 .zip 后缀
     */
    public static String getNameFromUrl(String url) {
        // Null gives an empty name instead of throwing.
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.toLowerCase().endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }

    public static void downloadFile(String url, String saveDir, String fileName, String macName, boolean flag,
                                    OnDownloadListener listener) {
        downloadFile3(url, saveDir, fileName, macName, flag, listener);
    }

    /**
     * 下载 url 到 saveDir/fileName；.zip 包解压到 saveDir/机型名/ 并删除压缩包（flag 不影响下载）
     */
    public static void downloadFile3(String url, String saveDir, String fileName, String macName, boolean flag,
                                     OnDownloadListener listener) {
        // The zip test looks anywhere in the url, not only at its end, and ignores case.
        boolean unzip = url != null && url.toLowerCase().contains(".zip");
        Request request;
        // Request.Builder.url throws on a null or malformed url. That failure is reported at once
        // on the caller's thread, while later failures come on OkHttp's callback thread.
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            listener.onDownloadFailed();
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        listener.onDownloadFailed();
                        return;
                    }
                    File dir = new File(saveDir);
                    // mkdirs is tried only when the folder is missing; if it cannot be created,
                    // the download fails.
                    if (!dir.exists() && !dir.mkdirs()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    File file = new File(dir, unzip ? getNameFromUrl(fileName) + ".zip" : getNameFromUrl(fileName));
                    // contentLength is -1 when the server sends no length. In that case no
                    // progress is reported, only success or failure.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                int progress = (int) (sum * 100 / total);
                                // Reports only when the whole percent changes. For example, a
                                // 1,000,000-byte file read in 8192-byte chunks takes about 123
                                // reads but fires at most 101 times (0 to 100).
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    listener.onDownloading(progress);
                                }
                            }
                        }
                    }
                    // The output stream is already closed here, so the archive is complete on
                    // disk. The old model folder is deleted first so files from an earlier package
                    // do not remain.
                    if (unzip) {
                        File target = new File(dir, getNameFromUrl(macName));
                        Tool.delete(target);
                        unZip(file, target);
                        file.delete();
                    }
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        });
    }

    private static void unZip(File zip, File targetDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            // Canonical paths resolve ".." and symbolic links. An entry such as "../x" that lands
            // outside targetDir aborts the whole unpack with an IOException.
            String base = targetDir.getCanonicalPath();
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                String path = out.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry may come before, or without, its
                // directory entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // each file gets only its own bytes.
                    while ((len = zis.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
        }
    }

    /**
     * 删除文件夹及其内容
     */
    public static void DeleteFolder(String path) {
        Tool.delete(new File(path));
    }

    /**
     * Callbacks arrive on OkHttp's worker thread, except for an invalid url, which fails on the
     * caller's thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
