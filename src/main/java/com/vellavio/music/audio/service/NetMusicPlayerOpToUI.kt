/*
 * Receives callbacks from the network player, copies progress and duration into the application's
 * current audio message, and announces changes by broadcast. Buffer updates start playback once,
 * after at least 1000 has buffered, and they apply a pending seek once the buffer reaches it.
 * Prepare either resumes at a saved position or starts fresh. Completion replays the track or
 * advances to the next one, and errors set the status to 1. isPlayBuff is the only state this
 * class changes, and it is cleared after the first start.
 */
package com.vellavio.music.audio.service

import android.content.Intent
import com.vellavio.music.R
import com.vellavio.music.sonyplay.player.IPlayerOpToUI
import com.vellavio.music.sonyplay.player.MediaPlayerBindManager
import com.vellavio.music.utils.ToastUtil
import java.io.Serializable

/**
 * 网络音乐播放回调
 */
internal class NetMusicPlayerOpToUI(private var isPlayBuff: Boolean, private val service: AudioPlayerService, val downloadUrl: String?) : IPlayerOpToUI {

    override fun onBufferProgress(buffProgress: Int, totalBuffProgress: Int) {
        // Updates with no known total are skipped, leaving the message fields untouched.
        if (totalBuffProgress <= 0) {
            return
        }
        val msg = service.mHPApplication.curAudioMessage
        msg?.totalProgress = totalBuffProgress

        // Starts only when no seek is pending and buffProgress / 1000 is at least 1, so 1500
        // starts playback and 999 does not. Clearing isPlayBuff keeps later updates from
        // restarting playback.
        if (service.buffProgressSeek == 0 && buffProgress > 0 && buffProgress / 1000 > 0) {
            if (isPlayBuff) {
                MediaPlayerBindManager.getInstance(service).playStart()
                isPlayBuff = false
                //播放
                service.playXMOSPlayer()
            }
        }
        if (buffProgress > 0) {
            service.mHPApplication.curAudioMessage?.currBuffProgress = buffProgress
        } else {
            service.mHPApplication.curAudioMessage?.currBuffProgress = 0
        }

        // A pending seek waits until the buffer covers it, so a seek to 30000 waits for
        // currBuffProgress >= 30000. The seek is then reset to 0 so that it fires only once.
        if (service.buffProgressSeek > 0 && (service.mHPApplication.curAudioMessage?.currBuffProgress ?: 0) >= service.buffProgressSeek) {
            service.mSonyMediaPlayer?.mediaPlayer?.seekTo(service.buffProgressSeek)
            service.buffProgressSeek = 0
        }
    }

    override fun onPlayError(errMsg: String) {
        service.mHPApplication.playStatus = 1

        val pauseIntent = Intent("com.vellavio.service.pause.music")
        pauseIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        service.sendBroadcast(pauseIntent)

        val it1 = Intent("com.vellavio.service.start.play.music")
        it1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        service.sendBroadcast(it1)

        ToastUtil.showToast(service.applicationContext, service.getString(R.string.text_play_error))
    }

    override fun onPlayOnSeekComplete(currentPosition: Int, duration: Int) {
        val curAudioMessage = service.mHPApplication.curAudioMessage
        service.mHPApplication.playStatus = 0
        // 设置当前正在播放的音乐播放进度和总时间
        curAudioMessage?.playProgress = currentPosition.toLong()
        curAudioMessage?.playDuration = duration

        // A seek-to broadcast is followed by start-play, and isSeekTo is cleared only after both.
        val it1 = Intent("com.zlm.hp.service.seekto.music")
        it1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        service.sendBroadcast(it1)

        val it2 = Intent("com.vellavio.service.start.play.music")
        it2.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        service.sendBroadcast(it2)

        service.isSeekTo = false
    }

    override fun onPlayCompletion(currentPosition: Int) {
        val curPlayMusic = service.mHPApplication.curAudioInfo
        // A stop more than 2000 before the track's duration replays the track. With a duration of
        // 180000, a stop at 150000 replays and a stop at 179000 advances. With no current audio
        // info the bound is 0, so any non-negative position advances.
        if (currentPosition < (curPlayMusic?.let { it.duration - 2000 } ?: 0L)) {
            // 播放结束的时间还不是音乐的总时间，再次播放
            service.playNetMusic()
        } else {
            service.mHPApplication.curAudioMessage?.audioInfo?.filePath =
                    MediaPlayerBindManager.getInstance(service).getPath(downloadUrl)

            service.nextAutoMusic()
        }
        // The finish broadcast goes out on both branches.
        val it = Intent("com.vellavio.service.playfinish.music")
        service.sendBroadcast(it)
    }

    override fun onPlayPrepared(currentPosition: Int, duration: Int) {
        service.mHPApplication.playStatus = 0
        var curAudioMessage = service.mHPApplication.curAudioMessage
        if (curAudioMessage != null) {
            // A saved position above zero seeks there, and this branch sends no play broadcast.
            // Otherwise playback starts and the message is published.
            if ((curAudioMessage.playProgress ?: 0L) > 0L) {
                service.mSonyMediaPlayer?.seekTo(
                        (curAudioMessage.playProgress ?: 0).toLong().toInt())
            } else {
                MediaPlayerBindManager.getInstance(service).playStart()
                // If recording the position or duration throws, progress falls back to 0.
                try{
                    curAudioMessage.playProgress = currentPosition.toLong()
                    curAudioMessage.playDuration = duration
                }catch (e: Exception) {
                    curAudioMessage.playProgress = 0
                }

                val it2 = Intent("com.vellavio.service.play.music")
                it2.putExtra("com.vellavio.am.key", curAudioMessage as Serializable)
                it2.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                service.sendBroadcast(it2)
            }
        }
        // The start-play broadcast is sent in every case, even when there is no current message.
        val it1 = Intent("com.vellavio.service.start.play.music")
        it1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        service.sendBroadcast(it1)
    }
}
