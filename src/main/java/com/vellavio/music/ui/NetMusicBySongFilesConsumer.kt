/*
 * Consumes the server's answer when the play screen asks for a song's file URL, then downloads
 * that file. On code 0 it stores the URL on the track, makes the track the application's current
 * one, and records download info using the size of the first entry in song_files, so that list
 * must not be empty. The file is then fetched on an IO thread and handed to the activity to write
 * to storage. On failure, or on a non-zero code, the user sees a toast and the download button is
 * made enabled and fully opaque again.
 */
package com.vellavio.music.ui

import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.audio.db.DownloadThreadDB
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.FileRetrofitUtil
import com.vellavio.music.utils.ToastUtil
import com.apkfuns.logutils.LogUtils
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

internal class NetMusicBySongFilesConsumer(
        private val activity: PlayDetailActivity, private val audioInfo: AudioInfo
) : Consumer<BaseResponse<String>> {

    override fun accept(response: BaseResponse<String>) {
        // 这里查询SQ音频的url成功了
        activity.hideLoading()
        // Loading is hidden before this check, so it goes away on both success and refusal.
        if (response.code == 0) {
            LogUtils.e("获取" + audioInfo.songsBean.name + "成功：" + response.data)
            audioInfo.downloadUrl = response.data
            // Set before the download so the rest of the app sees the current track.
            activity.mHPApplication.curAudioInfo = audioInfo

            // 记录下载信息，文件大小取第一个音频文件的大小
            DownloadThreadDB.getDownloadThreadDB(activity.mHPApplication).update(audioInfo.uuid, 1, 1, audioInfo.songsBean.song_files[0].size.toFloat().toInt())
            LogUtils.e("获取音频，sq成功：" + response.data)
            // Both observeOn and subscribeOn use the IO scheduler, so neither callback runs on the
            // main thread.
            val retrofitUtil = FileRetrofitUtil.obtainApi(ServiceApi::class.java)
            retrofitUtil.downLoadFileByUrlSync(response.data)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { responseBody: ResponseBody ->
                        println("BUG 正在下载--------->$responseBody")
                        // Writing the body to storage is left to the activity; this stays on the
                        // IO thread.
                        activity.writeFileToSDCard(responseBody, audioInfo)
                    }, Consumer { throwable: Throwable ->
                        LogUtils.e("下载失败：" + throwable.message)
                        // Toasts and view changes must run on the UI thread, since this error
                        // callback runs on an IO thread.
                        activity.runOnUiThread {
                            ToastUtil.showToast(activity, "下载失败")
                            activity.findViewById<ImageView>(R.id.download).isEnabled = true
                            activity.findViewById<ImageView>(R.id.download).alpha = 1f
                        }
                    })
        } else {
            // A non-zero code is reported as no permission to download, whatever the actual reason
            // was.
            ToastUtil.showToast(activity, "没有权限下载")
            activity.findViewById<ImageView>(R.id.download).isEnabled = true
            activity.findViewById<ImageView>(R.id.download).alpha = 1f
        }
    }

}
