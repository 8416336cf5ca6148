/*
 * Downloads an update APK over HTTP into a local download folder and then opens the system
 * installer on it. A caller passes the activity, update bean and listener to start. On API 26 and
 * up, the install-unknown-apps permission is checked or requested first, and startDownload runs
 * only once it is available. The download thread reports percentage progress to the listener while
 * copying the stream, and at end of stream it opens the file through installApk. cancleDown sets a
 * volatile flag that the copy loop checks after each chunk, and it clears the listener.
 */
package com.vellavio.music.apk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.FileProvider

import com.vellavio.music.apk.bean.AppUpdataBean
import com.vellavio.music.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ApkInstallTool {
    companion object {
        fun installApk(filePath: String, context: Context?) {
            setPermission(filePath)
            val apkFile = File(filePath)
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val uri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = context?.let { FileProvider.getUriForFile(it, context.applicationContext.packageName + ".fileprovider", apkFile) }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            } else {
                uri = Uri.fromFile(apkFile)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            }
            context?.startActivity(intent)
        }

        /**
         * 设置APK文件的权限为777
         */
        private fun setPermission(path: String) {
            // exec starts the chmod process without waiting for it to finish; only an IOException
            // from starting it is caught.
            val command = "chmod 777 $path"
            val runtime = Runtime.getRuntime()
            try {
                runtime.exec(command)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private var updateData: AppUpdataBean? = null
    private var activity: Activity? = null
    private var listener: UpdateProgressListener? = null
    /**
     * Written by cancleDown and read by the download thread in its loop condition, hence volatile.
     */
    @Volatile
    private var isDownload: Boolean = true//当前是否正在下载

    fun start(activity: Activity?, version: AppUpdataBean?, listener: UpdateProgressListener?) {
        this.activity = activity
        this.listener = listener
        this.updateData = version
        checkIsAndroidO(activity)
    }

    fun checkIsAndroidO(context: Activity?) {
        // With a null activity nothing happens: no download and no startLoad call.
        if (context == null) return
        if (Build.VERSION.SDK_INT >= 26) {
            if (context.packageManager.canRequestPackageInstalls()) {
                startDownload()
            } else {
                // runOnUiThread makes the permission request come from the main thread, even when
                // start is called on another thread.
                context.runOnUiThread {
                    val rxPermissionss = RxPermissions(context)
                    rxPermissionss?.requestEach(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        ?.subscribe {
                            if (it.granted) {
                                // 用户已经同意该权限
                                startDownload()

                            } else if (!it.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，并且选中『不再询问』
                                println("在线更新，请允许开启系统未知来源安装")
                                ToastUtil.showToast(context, "在线更新，请允许开启系统未知来源安装")
                                val intent =
                                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                context.startActivity(intent)

                            } else {
                                // Denied without "never ask again": this calls itself, which
                                // requests the permission again and repeats until the user grants
                                // it or chooses never ask again.
                                checkIsAndroidO(context)
                                // 用户拒绝了该权限，没有选中『不再询问』
                            }
                        }
                }
            }
        } else {
            startDownload()
        }
    }


    fun startDownload() {
        // startLoad is reported only after the thread has been started.
        DownloadApkThread().start()
        listener?.startLoad()
    }

    inner class DownloadApkThread : Thread() {
        override fun run() {
            try {
                // Without external storage the thread ends and the listener gets no callback.
                if (FileUtil2.ExistSDCard()) {
                    val strSdcardPath = FileUtil2.getLocalStorePath("download")
                    val url = URL(updateData?.apk_url)
                    // 创建连接
                    val conn = url.openConnection() as HttpURLConnection
                    try {
                        conn.connect()
                        // 获取文件大小
                        val length = conn.contentLength

                        // 创建输入流
                        val is2 = conn.inputStream

                        val file = File(strSdcardPath!!)
                        if (!file.exists()) {
                            // mkdir creates only the last directory level, not missing parents.
                            file.mkdir()
                        }
                        // The file name comes from the version: version "2.1" gives
                        // alpine-2.1.apk, and a null version gives alpine-null.apk.
                        val strApkPath =
                                File(strSdcardPath, "alpine-" + updateData?.version + ".apk")
                        // 创建输出流
                        val fos = FileOutputStream(strApkPath)
                        try {
                            var count = 0
                            // 缓存
                            val buf = ByteArray(1024)
                            // 写入到文件中
                            do {
                                val numread = is2.read(buf)
                                // read returns -1 at end of stream, and that value is not added to
                                // count.
                                if (numread > 0) count += numread
                                // 计算进度条位置
                                if (length > 0) {
                                    // Example: 512 bytes read of 2048 gives 512 / 2048 * 100 = 25.
                                    val progress = (count.toFloat() / length.toFloat() * 100).toInt()
                                    listener?.progress(progress)
                                }
                                if (numread <= 0) {
                                    // 下载完成
                                    listener?.takeIf { true }?.run {
                                        installApk(strApkPath.absolutePath, activity)
                                        listener?.progress(100)
                                    }
                                    break
                                }
                                // 写入文件
                                fos.write(buf, 0, numread)
                            } while (isDownload)// 调用cancleDown后停止下载
                        } finally {
                            fos.close()
                            is2.close()
                        }
                    } finally {
                        conn.disconnect()
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }

        }
    }

    /**
     * Stops the copy loop at its next check and drops the listener so no more progress arrives.
     */
    fun cancleDown() {
        isDownload = false
        listener = null
    }

    /**
     * progress receives whole percentages from 0 to 100, and 100 is sent right after installApk is
     * called.
     */
    interface UpdateProgressListener {
        fun startLoad()
        fun progress(progress: Int)
    }
}
