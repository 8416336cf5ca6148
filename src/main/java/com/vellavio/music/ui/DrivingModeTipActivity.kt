/*
 * Shows a consent screen for driving mode: agreeing opens DrivingPlayDetailActivity and
 * disagreeing just closes this screen, and both paths finish it. It also holds mini-player logic
 * that reads the current track from mHPApplication and writes it into the song name, singer,
 * play/pause icons, seekbar and cover image. doAudioReceive dispatches on the broadcast action.
 * Track changes refresh every view, the media session and, when it is showing, the popup play
 * list. Play, pause, resume and seek only swap the play and pause icons and then update the
 * playback state or progress.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View

import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_driving_mode_tip.*

import java.util.ArrayList

class DrivingModeTipActivity : BaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.activity_driving_mode_tip
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        tv_no_agree.setOnClickListener { finish() }
        // The screen is finished after the launch, so Back from the driving screen skips this
        // prompt.
        tv_agree.setOnClickListener { startActivity(Intent(this,DrivingPlayDetailActivity::class.java))
            finish()
        }
    }

    /**
     * Runs only when a current audio message exists; otherwise the views keep their layout
     * defaults. It always shows the play icon, so the paused look stays until a play broadcast
     * arrives.
     */
    private fun initMenu() {
        val curAudioMessage = mHPApplication.curAudioMessage
        if (curAudioMessage != null) {
            val curAudioInfo = mHPApplication.curAudioInfo

            // Because toString is called on a nullable value, a missing audio info, song or uuid
            // stores the text "null" rather than null.
            mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()

            songNameTextView.text = curAudioInfo?.getSongName()
            curAudioInfo?.let { setPlayQuality(it, songNameTextView) }

            singerNameTextView(curAudioInfo?.getSingerName())

            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE

            val playtime = curAudioMessage.audioInfo.songsBean.playtime
            // add back the 8 hour time zone offset of the parsed time
            val duration: Long = StringUtil.getStringTime("1970-01-01 $playtime") + 28800000

            seekbar_min.isEnabled = true
            seekbar_min.max = duration.toInt()
            seekbar_min.progress = curAudioMessage.getPlayProgress().toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this).load(curAudioInfo?.songsBean?.albumimg).into(iv_pic)
        }


    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    /**
     * The listener is set before registration, so any broadcast that is delivered already has a
     * handler.
     */
    private fun initService() {
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)

        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)

        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    /**
     * Actions that match none of the branches are ignored. Each branch only touches views and the
     * playback state.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        when (action) {
            "com.vellavio.init.music" -> {
                // A new track has been loaded: every mini-player view is rebuilt from the
                // application's current audio info and message.
                LogUtils.e("初始化音乐  ")
                val curAudioMessage = mHPApplication.curAudioMessage


                val curAudioInfo = mHPApplication.curAudioInfo
                mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()


                songNameTextView.text = curAudioInfo?.getSongName()
                curAudioInfo?.let { setPlayQuality(it, songNameTextView) }

                singerNameTextView(curAudioInfo?.getSingerName())

                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE

                val playtime = curAudioMessage?.audioInfo?.songsBean?.playtime
                // add back the 8 hour time zone offset of the parsed time
                val duration: Long = StringUtil.getStringTime("1970-01-01 $playtime") + 28800000

                seekbar_min.isEnabled = true
                seekbar_min.max = duration.toInt()
                // If there is no current message, progress falls back to 0 instead of staying at
                // its old value.
                seekbar_min.progress = curAudioMessage?.getPlayProgress()?.toInt() ?: 0
                seekbar_min.secondaryProgress = 0

                val collectMusicFragment = CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE)
                collectMusicFragment.flashAdpter()
                Glide.with(context).load(curAudioInfo?.songsBean?.albumimg).into(iv_pic)
                // The popup list is refreshed only when it is showing, has an adapter and there is
                // a track to mark.
                if (isPopViewShow && mPopPlayListAdapter != null && curAudioInfo != null) {
                    refreshPopData(curAudioInfo)
                }

                // The media session is updated last, after the views reflect the new track.
                curAudioMessage?.let { putMediaSession(it) }

            }
            "com.vellavio.null.music" -> {
                // No track is available: the name, singer, cover and seekbar are reset to their
                // empty defaults.
                LogUtils.e("空数据  ")
                songNameTextView.setText(R.string.def_songName)

                songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                singerNameTextView()

                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE

                // Disabling the seekbar and setting its maximum to 0 stop the user from dragging
                // it while there is nothing to seek.
                seekbar_min.isEnabled = false

                seekbar_min.progress = 0
                seekbar_min.secondaryProgress = 0
                seekbar_min.max = 0

                iv_pic?.tag = null
                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
                iv_pic?.setImageDrawable(BitmapDrawable(bitmap))

                // An open popup list is emptied so it does not keep showing tracks that no longer
                // exist.
                if (isPopViewShow && mPopPlayListAdapter != null) {
                    mPopPlayListAdapter?.setNewData(ArrayList<AudioInfo>())
                }


            }
            "com.vellavio.service.play.music" -> {
                LogUtils.e("播放器开始播放  ")
                val curAudioMessage = mHPApplication.curAudioMessage

                // While playing, the pause icon is visible and the play icon is hidden; the pause
                // and "null" branches do the reverse.
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
               LogUtils.e("播放器开始播放- 设置progress ")
                // Progress is set only when a message exists; otherwise the seekbar keeps its
                // previous position.
                if (curAudioMessage != null) {
                    LogUtils.e("播放器开始播放- 设置progress ")
                    seekbar_min.progress = curAudioMessage.getPlayProgress().toInt()
                }

                curAudioMessage?.let { putMediaSession(it) }

            }
            "com.vellavio.service.pause.music" -> {
                LogUtils.e("暂停完成  ")
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                updatePlaybackState()
            }
            "com.vellavio.service.resume.music" -> {
                LogUtils.e("唤醒完成  ")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                updatePlaybackState()
            }
            "com.zlm.hp.service.seekto.music" -> {
                // A finished seek gets the same icon state as resume, so the player is shown as
                // playing.
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                updatePlaybackState()
            }
            "com.vellavio.service.playing.music" -> {
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                val curAudioMessage = mHPApplication.curAudioMessage
                // Each of these progress broadcasts moves the seekbar and refreshes the metadata
                // from the same current message.
                if (curAudioMessage != null) {
                    seekbar_min.progress = curAudioMessage.getPlayProgress().toInt()
                    updateMetaData(curAudioMessage)
                }
            }
        }
    }
}
