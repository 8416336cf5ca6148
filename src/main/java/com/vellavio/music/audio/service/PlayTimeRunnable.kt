/*
 * Sends the listening time for a source to the server, subscribing on the io scheduler and
 * observing on the main thread. It resets the shared curPlayTime counter to 0 on success.
 */
package com.vellavio.music.audio.service

import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class PlayTimeRunnable(val playingTime: Long, val source:String, val sourceId:String) : Runnable {
    override fun run() {
        // Integer division truncates, so 2999 becomes 2.
        val time = (playingTime / 1000).toInt()
        val map = HashMap<String, String>()
        map.put("source", source)
        map.put("sourceId", sourceId)
        map.put("playingTime", time.toString())
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .playTime(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    HPApplication.curPlayTime = 0
                }, { _ -> })
    }
}
