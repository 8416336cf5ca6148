/*
 * Shows one song's details, fetched from the server using the "source" and "sourceId" intent
 * extras, alongside a mini player bar that mirrors the shared playback state in mHPApplication.
 * initDataAndEvent starts the request, then initMenu fills the bar once from curAudioMessage and
 * curAudioInfo, then initService registers an AudioBroadcastReceiver with the activity's listener.
 * After that, doAudioReceive matches each broadcast action by its string and updates the play and
 * pause icons, the seek bar and the media session. The song request runs on an io thread, and its
 * views are set on the main thread.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.SongInfor
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_song_detail.*

class SongDetailActivity : BaseActivity() {
    override fun layoutResId(): Int {
        return R.layout.activity_song_detail
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun initDataAndEvent() {
        setShowNavigation(true)

        // Missing extras become empty strings instead of null, so the request is sent even without
        // them.
        getSongInfor(intent?.getStringExtra("source") ?: "", intent?.getStringExtra("sourceId") ?: "")

        iv_back.setOnClickListener { finish() }

        // The bar is filled from the current state before the receiver is registered, so later
        // broadcasts update an already populated bar.
        initMenu()
        initService()
    }

    private fun getSongInfor(source: String, sourceId: String) {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getSongInfor(source, sourceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { data: NewBaseResponse<SongInfor> ->
                hideLoading()
                // An errcode of 0 counts as success, and nothing is written when
                // DialogUtils.isDestroy reports this activity, so Glide and the views are not
                // touched after the screen is gone.
                if (0 == data.errcode && !DialogUtils.isDestroy(this)) {
                    Glide.with(this).load(data.data.cover_url)
                        .into(pic)
                    // Each label is a string resource used as a format pattern, with the response
                    // field filled into its placeholder.
                    tv_singer_name.text = String.format(getString(R.string.text_singer_name), data.data.song_name)
                    tv_singer.text = String.format(getString(R.string.text_singer), data.data.artist)
                    tv_album.text = String.format(getString(R.string.text_album), data.data.album_name)
                    tv_year.text = String.format(getString(R.string.text_year_issue), data.data.publish_at)
                    // The hz value gets a "kHz" suffix before formatting, so 44.1 becomes
                    // "44.1kHz".
                    tv_format.text = String.format(getString(R.string.text_format), "${data.data.hz}kHz")
                }
            }, Consumer { e: Throwable ->
                hideLoading()
                // Failures are only logged, so the detail views keep their layout defaults.
                LogUtils.e("getSongInfor error: " + e.toString())
            })
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    private fun initMenu() {
        // The bar is filled only when a current audio message exists, and otherwise stays as laid
        // out.
        val curPlayMessage = mHPApplication.curAudioMessage
        if (null != curPlayMessage) {
            val curPlayInfo = mHPApplication.curAudioInfo
            // Calling toString on a null uuid gives the text "null", so this field is never null.
            mCurPlayIndexHash = curPlayInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curPlayInfo?.songName
            if (curPlayInfo != null) setPlayQuality(curPlayInfo, songNameTextView)
            singerNameTextView(curPlayInfo?.singerName)
            // The bar starts in the paused look, and a later play broadcast switches it.
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            //歌曲时间
            var duration: Long = StringUtil.getStringTime("1970-01-01 " + curPlayMessage.audioInfo.songsBean.playtime)
            // 8 * 3600 * 1000 = 28,800,000 ms is added to the parsed value before it becomes the
            // seek bar maximum.
            duration += 8 * 3600 * 1000

            seekbar_min.isEnabled = true
            seekbar_min.max = duration.toInt()
            // Progress is taken from the shared message, so the bar resumes at the current
            // position.
            seekbar_min.progress = curPlayMessage.playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this).load(curPlayInfo?.songsBean?.albumimg).into(iv_pic)
        }
    }

    private fun initService() {
        // The receiver is built and registered with the application context, not the activity.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.audioReceiverListener = mAudioReceiverListener
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // Actions that match none of the branches are ignored.
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        // This action resets the bar to an empty state: default name, no quality icon, disabled
        // zero-length seek bar and the empty album cover.
        if (action == "com.vellavio.null.music") {
            LogUtils.e("空数据  ")
            songNameTextView.setText(R.string.def_songName)
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) //清除左图标
            singerNameTextView()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            seekbar_min.isEnabled = false
            seekbar_min.progress= 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0

            // The tag is cleared along with the default cover, so the image view holds no earlier
            // song's tag.
            iv_pic?.tag = null
            val coverBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.album_empty
            )
            iv_pic?.setImageDrawable(BitmapDrawable(coverBitmap))

            // The popup play list is emptied only while it is showing and has an adapter.
            if (isPopViewShow && null != mPopPlayListAdapter) {
                mPopPlayListAdapter?.setNewData(ArrayList<AudioInfo>())
            }
        } else if (action == "com.vellavio.init.music") {//初始化
            LogUtils.e("初始化音乐  ")
            val curPlayMessage = mHPApplication.curAudioMessage
            val curPlayInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = curPlayInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curPlayInfo?.songName
            if (curPlayInfo != null) setPlayQuality(curPlayInfo, songNameTextView)
            singerNameTextView(curPlayInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            //歌曲时间
            var duration: Long = StringUtil.getStringTime("1970-01-01 " + curPlayMessage?.audioInfo?.songsBean?.playtime)
            duration += 8 * 3600 * 1000

            seekbar_min.isEnabled = true
            seekbar_min.max = duration.toInt()
            seekbar_min.progress = curPlayMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE).flashAdpter()
            Glide.with(context).load(curPlayInfo?.songsBean?.albumimg).into(iv_pic)
            // The popup list is refreshed only when it is showing, has an adapter and a current
            // song exists.
            if (isPopViewShow && null != mPopPlayListAdapter && null != curPlayInfo) {
                refreshPopData(curPlayInfo)
            }
            // The media session is updated only when there is a current message.
            curPlayMessage?.let { putMediaSession(it) }

        } else if (action == "com.vellavio.service.play.music") {//开始播放
            LogUtils.e("播放器开始播放  ")
            val curPlayMessage = mHPApplication.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (curPlayMessage != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                // Progress is synced so the bar starts from the position the player reports.
                seekbar_min.progress = curPlayMessage.playProgress.toInt()
            }
            curPlayMessage?.let { putMediaSession(it) }
        } else if (action == "com.vellavio.service.pause.music") {//暂停
            LogUtils.e("暂停完成  ")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // The pause, resume and seek actions each only swap the icons and refresh the playback
            // state, with no progress change.
            updatePlaybackState()
        } else if (action == "com.vellavio.service.resume.music") {//唤醒
            LogUtils.e("唤醒完成  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.zlm.hp.service.seekto.music") {//拖动
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        }else if (action == "com.vellavio.service.playing.music") {//播放中
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            val curPlayMessage = mHPApplication.curAudioMessage
            if (curPlayMessage != null) {
                // Each playing broadcast moves the seek bar to the current progress and refreshes
                // the session metadata.
                seekbar_min.progress = curPlayMessage.playProgress.toInt()
                updateMetaData(curPlayMessage)
            }
        }
    }
}
