/*
 * Wraps DownloadUtil.downloadFile3 for a single effect file, adapting its listener so that success
 * reports a file path. The path is worked out before the download starts, from savePath and the
 * name getNameFromUrl takes from fileName.
 */
package com.vellavio.music.utils;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

/**
 * Downloads an online sound effect for the DSP page (TypeActivity.effectOnline) into savePath and hands
 * its path to the listener. Callbacks come on a background thread.
 */
public class DownloadEffUtil {
    /**
     * One shared instance; the class holds no state.
     */
    private static final DownloadEffUtil INSTANCE = new DownloadEffUtil();

    public static DownloadEffUtil get() {
        return INSTANCE;
    }

    public void download(Context context, String url, String fileName, WebView webView, String savePath, OnDownloadListener listener) {
        // The same name downloadFile3 saves a non-zip download under, e.g. fileName "a/b/eff1?x=1"
        // gives savePath/eff1.
        String path = savePath + File.separator + DownloadUtil.getNameFromUrl(fileName);
        // macName is empty and flag is false; flag has no effect in downloadFile3.
        DownloadUtil.downloadFile3(url, savePath, fileName, "", false, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                listener.onDownloadSuccess(path);
            }

            @Override
            public void onDownloading(int progress) {
                listener.onDownloading(progress);
            }

            @Override
            public void onDownloadFailed() {
                listener.onDownloadFailed();
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
