/*
 * Wraps Android's DownloadManager behind one shared instance. Callers set a URL and version
 * through the chained setters, then call start, which enqueues a request saved as an
 * alpine-version APK under the download store path and returns the download id. query and cancel
 * look up or remove a download by that id. Because getInstances always returns the same object,
 * values set by one caller remain for the next until they are overwritten.
 */
package com.vellavio.music.apk

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 统一下载管理
 */
class SystemDownloadFileUtil(context: Context) {

    var fileUrl: String? = null
    var mTitle: String? = null
    var desc: String? = null
    var mVersion: String? = null
    var context: Context = context

    fun setUrl(str: String?): SystemDownloadFileUtil {
        this.fileUrl = str
        return this
    }

    fun setTitle(str: String?) {
        this.mTitle = str
    }

    fun setVersion(ver: String?): SystemDownloadFileUtil {
        this.mVersion = ver
        return this
    }

    /**
     * Returns the DownloadManager id, or 0 without enqueuing when fileUrl is null; mTitle and desc
     * are passed through as they are, and are null if never set.
     */
    fun start(): Long {
        if (fileUrl != null) {
            val request = DownloadManager.Request(Uri.parse(fileUrl))
            // The notification stays visible while the download runs and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle(mTitle)
            request.setDescription(desc)
            // The file name is built from mVersion with a string template, so a null version
            // yields alpine-null.apk.
            request.setDestinationUri(Uri.fromFile(File(FileUtil2.getLocalStorePath("download"), "alpine-$mVersion.apk")))
            val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            return downloadManager.enqueue(request)
        }
        return 0
    }

    /**
     * Looks up the row for the given id; when no row matches, it closes the cursor and returns.
     */
    fun query(downloadId: Long?) {
        if (downloadId != null) {
            val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val query = DownloadManager.Query()
            query.setFilterById(downloadId)

            val cursor = downloadManager.query(query)
            if (!cursor.moveToFirst()) {
                cursor.close()
                return
            } else {
                val id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                val bytes_so_far = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total_byte = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            }
            cursor.close()
        }
    }

    /**
     * 停止和移除下载任务
     */
    fun cancel(downLoadId: Long?) {
        if (downLoadId != null) {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // remove stops a running download and deletes its record and file, returning the
            // number of downloads removed.
            val arrIds = downloadManager.remove(downLoadId)
        }
    }

    companion object {

        private var systemDownloadFileUtil: SystemDownloadFileUtil? = null

        /**
         * Synchronized so that concurrent first calls build only one instance; the application
         * context is kept so that no activity is held, and context arguments on later calls are
         * ignored.
         */
        @Synchronized
        fun getInstances(context: Context): SystemDownloadFileUtil {
            return systemDownloadFileUtil ?: SystemDownloadFileUtil(context.applicationContext).also { systemDownloadFileUtil = it }
        }
    }
}
