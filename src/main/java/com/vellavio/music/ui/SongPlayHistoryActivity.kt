/*
 * Shows the user's play history as a song list fetched from the server, and keeps a mini player
 * bar and the rows' playing marks in step with the audio broadcasts. initDataAndEvent builds the
 * adapter and a shimmer skeleton before it starts getPlayHistory, whose result getDataByCurAudio
 * turns into AudioInfo rows capped at 100. Collect taps flip a row's flag before the request, and
 * collect or cancelCollect flips it back through setSongCollected on a failed response or an
 * error. doAudioReceive branches on the broadcast action to reset, restore or tick the player bar,
 * and onResume fetches the history again.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.PlayHistorySongsBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.ItemMusicAdapter
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.ui.adapter.setSongCollected
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_play_history_layout.*

class SongPlayHistoryActivity : BaseActivity() {


    private lateinit var mAdapter: ItemMusicAdapter

    // Set to 0 here and not read or written anywhere else in this class.
    private var allPage: Int? = 0

    // Page number sent with every history request; nothing here changes it, so each request asks
    // for page 1.
    private var curpage: Int = 1

    // Page size sent to the server; it matches the 100-row cap in getDataByCurAudio, so one page
    // fills the list.
    private var perpage = 100

    private var mFooterView: View? = null

    // Placeholder rows shown over the list until the first history response; every success and
    // failure path hides it.
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {

            context.startActivity(Intent(context, SongPlayHistoryActivity::class.java))

        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_play_history_layout
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun initDataAndEvent() {

        setStatusBarColor(resources.getColor(R.color.transparent))
        rv_history_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = ItemMusicAdapter()
        rv_history_list.adapter = mAdapter
        // Bound after the real adapter is set so the skeleton can put that adapter back when
        // hide() is called.
        skeletonScreen = Skeleton.bind(rv_history_list)
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_item_music_layout)
            .show()

        // Plays the tapped song and passes the whole adapter list as the queue, so playback can
        // move on through the history.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            // 点击播放
            playItemMusic(mAdapter.data[position] as AudioInfo, mAdapter.data)
        }

        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->

            val audioInfo = mAdapter.data[position] as AudioInfo

            val songsBean = audioInfo.songsBean

            when (view.id) {
                // The flag changes in place before the network call so the heart reacts at once;
                // collect and cancelCollect restore the old value if the server refuses or the
                // request fails.
                R.id.play_like ->
                    if (songsBean.collected) {
                        (mAdapter.data[position] as AudioInfo).songsBean.collected = false
                        cancelCollect("song", songsBean.source, songsBean.source_id)
                    } else {
                        (mAdapter.data[position] as AudioInfo).songsBean.collected = true
                        collect("song", songsBean.source, songsBean.source_id)
                    }
            }

        }
        mFooterView = LayoutInflater.from(this).inflate(R.layout.lay_bottom, null)
        mAdapter.setPreLoadNumber(5)
        // The play button and the count label both start the list at row 0, and both do nothing
        // while the list is empty.
        history_play.setOnClickListener {
            //播放全部
            if (mAdapter.data.isNotEmpty()) {
                playItemMusic(mAdapter.data[0] as AudioInfo, mAdapter.data)
            }
        }

        history_music_count.setOnClickListener {
            //播放全部
            if (mAdapter.data.isNotEmpty()) {
                playItemMusic(mAdapter.data[0] as AudioInfo, mAdapter.data)
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        // getPlayHistory is asynchronous, so initMenu below usually runs while the adapter has no
        // rows yet.
        getPlayHistory()
        initMenu()
        initService()
    }

    private fun getPlayHistory() {
        // The global loading indicator and the skeleton run side by side, and every path hides
        // both.
        showLoading()

        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getPlayHistorySongs(curpage, perpage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                hideLoading()
                if (it.code == 0) {
                    val list = it.data.data
                    // Runs before the empty-list check, so the count label is rewritten on every
                    // successful response, even an empty one.
                    val audioInfoLists = getDataByCurAudio(it)
                    // An empty list leaves the rows already shown in place rather than clearing
                    // them.
                    if (list != null && list.size > 0) {
                        mAdapter.setNewData(audioInfoLists)
                        mAdapter.removeAllFooterView()
                    }

                    skeletonScreen?.hide()

                } else {

                    skeletonScreen?.hide()
                    // There is no load-more listener in this class, so this only switches the
                    // adapter's load-more footer into its failed state.
                    mAdapter.loadMoreFail()
                }
            }, {

                hideLoading()

                skeletonScreen?.hide()
                mAdapter.loadMoreFail()
            })
    }

    // 收藏
    private fun collect(type: String, source: String, source_id: String) {

        val string = resources.getString(R.string.text_sumbit_load)

        showLoading(string)

        // The row flag is already true at this point; success only redraws, and a non-zero code or
        // an error sets it back to false.
        RetrofitUtil.obtainApi(ServiceApi::class.java).collect(type, source, source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    // The redraw depends on the type echoed in the response, so a successful reply
                    // without type "song" does not redraw the list.
                    when (it.data?.type) {
                        "song" -> {
                            // 歌曲
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                } else if (type == "song") {
                    mAdapter.setSongCollected(source, source_id, false)
                }
            }, {
                hideLoading()
                if (type == "song") mAdapter.setSongCollected(source, source_id, false)
            })
    }

    // 取消收藏
    private fun cancelCollect(type: String, source: String, source_id: String) {

        val string = resources.getString(R.string.text_sumbit_load)

        showLoading(string)

        // Mirror image of collect: the flag is already false, and a refusal or error puts it back
        // to true.
        RetrofitUtil.obtainApi(ServiceApi::class.java).cancelCollect(type, source, source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                hideLoading()

                if (it.code == 0) {
                    // Unlike collect, this checks the requested type rather than the type in the
                    // response.
                    when (type) {
                        "song" -> {
                            // 歌曲
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                } else if (type == "song") {
                    mAdapter.setSongCollected(source, source_id, true)
                }
            }, {

                hideLoading()
                if (type == "song") mAdapter.setSongCollected(source, source_id, true)
            })
    }

    // Builds the rows for the adapter, sets the "play all" label, and marks the song that is
    // playing now.
    private fun getDataByCurAudio(bean: BaseResponse<PlayHistorySongsBean>): ArrayList<AudioInfo> {

        //最新的数量
        val newCount = bean.data.count

        val showNum = newCount.toInt()

        // The label never shows more than 100: a count of 250 shows 100, while 42 shows 42,
        // matching the row cap below.
        if (showNum > 100) {
            history_music_count.text = "播放全部100首歌曲"
        } else {
            history_music_count.text = "播放全部${showNum}首歌曲"
        }


        //最新的播放位置
        var currentPlayInfo: AudioInfo? = null
        // A current song is used for marking only when playStatus is 0 or 3; any other status
        // leaves every row unmarked.
        val playStatus = mHPApplication.playStatus
        when (playStatus) {
            0 -> {
                //播放管理
                currentPlayInfo = mHPApplication.curAudioInfo
            }
            3 -> {
                //播放管理
                currentPlayInfo = mHPApplication.curAudioInfo
            }
        }


        val result: MutableList<AudioInfo> = ArrayList()
        for (data in bean.data.data) {

            // Each row wraps the server's song object directly, so isPlay is set on that same
            // object.
            val audioInfo = AudioInfo()
            audioInfo.songsBean = data.song
            if (currentPlayInfo != null && data.song.uuid == currentPlayInfo.songsBean.uuid) {
                // 播放添加标识
                audioInfo.songsBean.isPlay = true
            }

            // The size is checked before adding, so at most 100 rows are kept and the 101st item
            // stops the loop.
            if (result.size >= 100) {
                break
            } else {
                result.add(audioInfo)
            }

        }
        // result was created as an ArrayList, so this cast always succeeds.
        return result as ArrayList<AudioInfo>
    }


    // Restores the player bar from the application's current audio message, always in the paused
    // look with the play icon showing; it does nothing when no message exists.
    private fun initMenu() {
        val playMessage = mHPApplication.curAudioMessage
        playMessage?.let {

            println("BUG 这个的志伟额---${playMessage}")

            val curPlayAudioInfo = mHPApplication.curAudioInfo
            // Empty string when there is no current song, so no row uuid comparison elsewhere can
            // match it.
            mCurPlayIndexHash = curPlayAudioInfo?.songsBean?.uuid ?: ""

            songNameTextView.text = curPlayAudioInfo?.songName


            if (curPlayAudioInfo != null) {
                setPlayQuality(curPlayAudioInfo, songNameTextView)
            }

            singerNameTextView(curPlayAudioInfo?.singerName ?: "")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE

            val playtimeLong = StringUtil.getStringTime("1970-01-01 ${playMessage.audioInfo.songsBean.playtime}")

            // Adds 3600 × 8 × 1000 = 28,800,000 ms to the parsed "1970-01-01 <playtime>" value; if
            // the parser returns 180,000, the bar's maximum becomes 28,980,000.
            val diffTime = playtimeLong + 3600 * 8 * 1000

            seekbar_min.isEnabled = true
            seekbar_min.max = diffTime.toInt()
            seekbar_min.progress = playMessage.playProgress.toInt()
            seekbar_min.secondaryProgress = 0

            Glide.with(this)
                .load(curPlayAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)

            // Only sets the flags and does not call notifyDataSetChanged; rows that arrive later
            // get their flag from getDataByCurAudio instead.
            if (mAdapter.data != null && mAdapter.data.size > 0) {
                for ((index, data) in mAdapter.data.withIndex()) {

                    if (data.songsBean.uuid == playMessage.audioInfo.songsBean.uuid) {
                        // 播放中状态
                        (mAdapter.data[index] as AudioInfo).songsBean.isPlay = true
                    } else {
                        // 去除播放中状态
                        (mAdapter.data[index] as AudioInfo).songsBean.isPlay = false
                    }
                }

            }
        }
    }

    // 初始化播放服务
    private fun initService() {
        // Built and registered with the application context, and it reports through the listener
        // inherited from the base class.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // Each branch matches one player broadcast action and updates the bar, the rows or the media
    // session to match.
    override fun doAudioReceive(context: Context, intent: Intent) {

        when {
            // 空数据广播
            intent.action == "com.vellavio.null.music" -> {
                LogUtils.e("空数据  ")

                songNameTextView.setText(R.string.def_songName)
                songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                singerNameTextView()
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE

                // With no audio, the seek bar is disabled and its range collapses to 0, so it
                // cannot be dragged.
                seekbar_min.isEnabled = false
                seekbar_min.progress = 0
                seekbar_min.secondaryProgress = 0
                seekbar_min.max = 0
                iv_pic?.let {
                    iv_pic.tag = null
                    val face: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
                    iv_pic.setImageDrawable(BitmapDrawable(face))
                }

                if (isPopViewShow() && mPopPlayListAdapter != null) {
                    // Clears the pop-up play list only while it is on screen, since it has no
                    // queue to show.
                    mPopPlayListAdapter?.setNewData(ArrayList<AudioInfo>())
                }
            }
            // 播放器初始化
            intent.action == "com.vellavio.init.music" -> {
                LogUtils.e("初始化音乐  ")

                // Same restore as initMenu but tolerant of a null message, and it redraws the rows
                // and pushes the session data.
                val playMessage = mHPApplication.curAudioMessage
                val curPlayAudioInfo = mHPApplication.curAudioInfo
                mCurPlayIndexHash = curPlayAudioInfo?.songsBean?.uuid ?: ""
                songNameTextView.text = curPlayAudioInfo?.songName

                if (curPlayAudioInfo != null) {
                    setPlayQuality(curPlayAudioInfo, songNameTextView)
                }

                singerNameTextView(curPlayAudioInfo?.singerName)
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE

                val playtimeLong = StringUtil.getStringTime("1970-01-01 ${playMessage?.audioInfo?.songsBean?.playtime}")

                val diffTime = playtimeLong + 3600 * 8 * 1000

                seekbar_min.isEnabled = true
                seekbar_min.max = diffTime.toInt()
                // Falls back to 0 when there is no audio message.
                seekbar_min.progress = playMessage?.playProgress?.toInt() ?: 0
                seekbar_min.secondaryProgress = 0

                Glide.with(context)
                    .load(curPlayAudioInfo?.songsBean?.albumimg)
                    .into(iv_pic)

                if (mAdapter.data != null && mAdapter.data.size > 0) {
                    for ((index, data) in mAdapter.data.withIndex()) {
                        (mAdapter.data[index] as AudioInfo).songsBean.isPlay = data.songsBean.uuid == playMessage?.audioInfo?.songsBean?.uuid
                    }
                }
                mAdapter.notifyDataSetChanged()

                //1、列表部分
                if (isPopViewShow() && mPopPlayListAdapter != null && curPlayAudioInfo != null) {
                    // Refreshes the pop-up queue only while it is visible and a current song
                    // exists.
                    refreshPopData(curPlayAudioInfo)
                }

                playMessage?.let { putMediaSession(it) }
            }
            intent.action == "com.vellavio.service.play.music" -> {
                LogUtils.e("播放器开始播放  ")
                val playMessage = mHPApplication.curAudioMessage
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE

                LogUtils.e("播放器开始播放- 设置progress ")
                if (playMessage != null) {
                    LogUtils.e("播放器开始播放- 设置progress ")
                    seekbar_min.progress = playMessage.playProgress.toInt()
                }

                // Re-marks the rows on every play start so the highlight follows a track change.
                for ((index, data) in mAdapter.data.withIndex()) {
                    (mAdapter.data[index] as AudioInfo).songsBean.isPlay = data.songsBean.uuid == playMessage?.audioInfo?.songsBean?.uuid
                }

                LogUtils.e("播放器开始播放-刷新adapter  notifyDataSetChanged之前  ")
                mAdapter.notifyDataSetChanged()
                playMessage?.let { putMediaSession(it) }
            }
            intent.action == "com.vellavio.service.pause.music" -> {
                LogUtils.e("暂停完成  ")
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                // Pause, resume and seek-to only swap the play and pause icons and refresh the
                // playback state; progress is left to the playing tick.
                updatePlaybackState()
            }
            intent.action == "com.vellavio.service.resume.music" -> {
                LogUtils.e("唤醒完成  ")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                updatePlaybackState()
            }
            intent.action == "com.zlm.hp.service.seekto.music" -> {
                LogUtils.e("播放器快进  ")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                updatePlaybackState()
            }
            // Periodic progress broadcast: moves the seek bar and refreshes the metadata each
            // time, as long as a message exists.
            intent.action == "com.vellavio.service.playing.music" -> {
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                val playMessage = mHPApplication.curAudioMessage
                playMessage?.let {
                    seekbar_min.progress = it.playProgress.toInt()
                    updateMetaData(it)
                }
            }

        }

    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    // Fetches page 1 again on every return to the screen and replaces the rows when the result is
    // not empty, so songs played elsewhere show up.
    override fun onResume() {
        super.onResume()
        getPlayHistory()
    }
}
