/*
 * Runs a playback screen built around the application's current song list. Setup reads that list
 * and the current message from the application object, fills a RecyclerView adapter and the header
 * controls, then registers an AudioBroadcastReceiver. Later playback broadcasts arrive through
 * doAudioReceive, which switches the play and pause buttons and updates the seek bar and cover.
 * playStatus and pauseStatus rewrite each row's isPlay flag by matching its uuid against the
 * current message. The adapter field is shared by setup, the click listener and those two methods,
 * and both methods do nothing while it is still null.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.ui.adapter.DrivingModeAdapter
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_driving_mode.*

class DrivingModeActivity : BaseActivity() {
    // Created once in initDataAndEvent; until then it is null, which playStatus and pauseStatus
    // check before touching rows.
    private var mAdapter: DrivingModeAdapter? = null
    override fun layoutResId() = R.layout.activity_driving_mode
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        isDriving = true
        rv_song_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = DrivingModeAdapter()
        // The same list reference goes to setNewData and, through the click closure, to
        // playItemMusic on every row click.
        var curAudioInfos = getMHPApplication()!!.getCurAudioInfos()
        if (curAudioInfos == null) {
            curAudioInfos = ArrayList()
            // With no current list an empty one is used, and the adapter, click listener, menu,
            // receiver and button listeners are still set up.
        } else {
            val playStatus = getMHPApplication()!!.getPlayStatus()
            var audioInfo: AudioInfo? = null
            // Only when getPlayStatus returns 0 or 3 is the current audio info fetched; in any
            // other state, or when that info is null, every row's isPlay flag is cleared.
            if (playStatus == 0 || playStatus == 3) {
                audioInfo = getMHPApplication()!!.getCurAudioInfo()
            }
            if (audioInfo == null) {
                for (info in curAudioInfos!!) {
                    if (info != null && info?.songsBean != null) info?.songsBean?.isPlay = false
                }
            }

        }
        mAdapter?.setNewData(curAudioInfos)
        rv_song_list.adapter = mAdapter
        mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Looks the row up in the adapter's current data by position; the !! on the next
                // line throws if that entry is null.
                val info = mAdapter?.data?.get(position)
                playItemMusic(info!!, curAudioInfos)
            }
        }
        // initMenu fills the header from the current message before initService registers the
        // receiver that delivers later broadcasts.
        initMenu()
        initService()
        rview_voice.setOnClickListener {
            VoiceWakeuperUtils.getInstance().checkRecognize(this)
        }
        rview_divice.setOnClickListener {
            finish()
        }
    }

    private fun initMenu() {
        val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
        if (curAudioMessage != null) {
            val curAudioInfo = getMHPApplication()!!.getCurAudioInfo()
            // With a null chain, uuid.toString() yields the string "null" rather than a null
            // value.
            mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curAudioInfo?.songName
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // This path uses !! on audioInfo and songsBean, so a current message without them
            // throws here. The playtime text is prefixed with a fixed date string before
            // StringUtil.getStringTime parses it.
            val time = "1970-01-01 " + curAudioMessage.audioInfo!!.songsBean!!.playtime
            val milliSeconds = StringUtil.getStringTime(time)
            seekbar_min.isEnabled = true
            // The seek bar max is the parsed value plus a fixed 28800000, converted to Int, and
            // progress comes straight from the message's playProgress.
            seekbar_min.max = (milliSeconds + 28800000).toInt()
            seekbar_min.progress = curAudioMessage.playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)
            playStatus(curAudioMessage)
        }


    }

    private fun initService() {
        // The listener is attached before the receiver is registered with the application context,
        // so any broadcast it receives already has a listener.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, getMHPApplication())
        mAudioBroadcastReceiver!!.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver!!.registerReceiver(applicationContext)
    }
    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    // Dispatches on the broadcast action string; an action matching none of the branches changes
    // nothing.
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        //空数据
        if (action == "com.vellavio.null.music") {
            LogUtils.e("空数据  ")
            songNameTextView.setText(R.string.def_songName)
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            singerNameTextView()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            //重置进度状态
            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0
            //判读专辑封面显示tag==null
            iv_pic?.tag = null
            // 获取bitmap对象
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            //设置专辑图片
            iv_pic?.setImageDrawable(BitmapDrawable(bitmap))

            // The popup list is cleared only while it is showing and its adapter exists.
            if (this.isPopViewShow && getMPopPlayListAdapter() != null) {
                getMPopPlayListAdapter()?.setNewData(ArrayList())
            }
            val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
            // This branch requires a current message: the !! throws if the application has none.
            pauseStatus(curAudioMessage!!)
        } else if (action == "com.vellavio.init.music") {
            LogUtils.e("初始化音乐  ")
            val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
            val curAudioInfo = getMHPApplication()!!.getCurAudioInfo()
            mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curAudioInfo?.songName
            if (curAudioInfo != null) {

                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // Null-safe here: with no playtime, the seek bar keeps its previous max and enabled
            // state, while progress falls back to 0 if there is no message.
            val playtime = curAudioMessage?.audioInfo?.songsBean?.playtime
            if (playtime != null) {
                val time = "1970-01-01 " + playtime
                val milliSeconds = StringUtil.getStringTime(time)
                seekbar_min.isEnabled = true
                seekbar_min.max = (milliSeconds + 28800000).toInt()
            }
            seekbar_min.progress = curAudioMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            val fragment: CollectMusicFragment = CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE)
            fragment.flashAdpter()


            Glide.with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)
            // refreshPopData takes a non-null info, so the popup is refreshed only when a current
            // song exists.
            if (this.isPopViewShow && getMPopPlayListAdapter() != null && curAudioInfo != null) {
                refreshPopData(curAudioInfo)
            }
            if (curAudioMessage != null) {
                putMediaSession(curAudioMessage)
                playStatus(curAudioMessage)
            }


        } else if (action == "com.vellavio.service.play.music") {
            LogUtils.e("播放器开始播放  ")
            val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (curAudioMessage != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                // After the progress is set, putMediaSession and playStatus run only for a
                // non-null message, marking the playing row.
                seekbar_min.progress = curAudioMessage?.playProgress!!.toInt()
            }

            if (curAudioMessage != null) {
                putMediaSession(curAudioMessage)
                playStatus(curAudioMessage)
            }
        } else if (action == "com.vellavio.service.pause.music") {
            LogUtils.e("暂停完成  ")
            val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // updatePlaybackState runs before pauseStatus, and pauseStatus again needs a non-null
            // message.
            updatePlaybackState()
            pauseStatus(curAudioMessage!!)
        } else if (action == "com.vellavio.service.resume.music") {
            LogUtils.e("唤醒完成  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.zlm.hp.service.seekto.music") {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.vellavio.service.playing.music") {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            val curAudioMessage = getMHPApplication()!!.getCurAudioMessage()
            if (curAudioMessage != null) {
                // On this repeated playing broadcast only the progress and metadata are refreshed;
                // the rows' isPlay flags are left as they are.
                seekbar_min.progress = curAudioMessage.playProgress.toInt()
                updateMetaData(curAudioMessage)
            }
        }
    }


    /**
     * 初始化播放器状态
     */

    fun playStatus(curAudioMessage: AudioMessage) {
        // Sets isPlay true on every row whose songsBean uuid equals the message's and false on all
        // others, then redraws the whole list. For example, with rows A, B and C and a message for
        // B, only B ends up flagged. Rows sharing that uuid would all be flagged.
        if (mAdapter != null) {
            mAdapter?.data?.forEachIndexed { index, item ->
                    mAdapter?.data?.get(index)?.songsBean?.isPlay = item.songsBean.uuid == curAudioMessage?.audioInfo?.songsBean?.uuid
            }
            mAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * 暂停后将当前歌曲标记为未播放
     */
    fun pauseStatus(curAudioMessage: AudioMessage) {
        if (mAdapter != null) {
            // Only rows matching the message's uuid are changed, and only to false. Every other
            // row keeps its flag, so a row flagged earlier for a different song stays flagged
            // until playStatus runs again.
            mAdapter?.data?.forEachIndexed { index, item ->
                if (item.songsBean.uuid == curAudioMessage?.audioInfo?.songsBean?.uuid){
                    mAdapter?.data?.get(index)?.songsBean?.isPlay = false
                }
            }
            mAdapter?.notifyDataSetChanged()
        }

    }

}
