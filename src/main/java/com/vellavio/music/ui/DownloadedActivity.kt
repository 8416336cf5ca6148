/*
 * Shows the audio stored locally by AudioInfoDB as a list, with a mini player bar that follows the
 * audio service through broadcasts. initDataAndEvent builds the adapter and skeleton placeholder
 * and wires the click handlers. It then calls getPlayData to load the rows, initMenu to fill the
 * player bar from the application's current audio, and initService to register the receiver, so
 * mAdapter exists before any broadcast arrives. doAudioReceive switches on the intent action to
 * update the bar and the isPlay flag of each row's songsBean, and each path then refreshes the
 * whole adapter or only the bar. Tapping or long-pressing a row plays it with the whole list as
 * queue or offers to delete it.
 */
package com.vellavio.music.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellavio.music.R
import com.vellavio.music.audio.db.AudioInfoDB
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.ui.adapter.DownLoadItemMusicAdapter
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import kotlinx.android.synthetic.main.activity_play_downloaded_layout.*

class DownloadedActivity : BaseActivity() {

    // Assigned only in initDataAndEvent; getPlayData, typeToBy, notifyData and doAudioReceive all
    // read it, so none may run before that assignment.
    private lateinit var mAdapter: DownLoadItemMusicAdapter


    companion object {
        @JvmStatic
        fun start(context: Context) {
            // No FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context
            // rather than an application context.
            val starter = Intent(context, DownloadedActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_play_downloaded_layout
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    // Left empty because the list is loaded synchronously by getPlayData inside initDataAndEvent.
    override fun loadData(isRestoreInstance: Boolean) {}

    // Nullable so getPlayData can use a safe call; it is hidden again on every later reload, such
    // as after a delete.
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    override fun initDataAndEvent() {

        setStatusBarColor(resources.getColor(R.color.transparent))

        /**
         * 下载列表
         */
        rv_download_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = DownLoadItemMusicAdapter()
        rv_download_list.adapter = mAdapter

        // The placeholder rows use skeleton_item_music_layout, and mAdapter is handed over so
        // hide() can put the real list back. getPlayData runs later in this same method and calls
        // hide(), so the shimmer shows only briefly.
        skeletonScreen = Skeleton.bind(rv_download_list)
                .adapter(mAdapter)
                .shimmer(true)
                .angle(20)//shimmer的倾斜角度
                .frozen(false)
                .duration(2000)//shimmer时长
                .color(R.color.color_c8c9ca)
                .load(R.layout.skeleton_item_music_layout)
                .show()

        // Every row is marked bought before playback, then the tapped item plays with the full
        // adapter list as its queue.
        mAdapter.setOnItemClickListener { _, _, position ->
            typeToBy()
            playItemMusic(mAdapter.data[position] as AudioInfo, mAdapter.data)
        }

        // Returning true consumes the long press so the ordinary item click does not fire as well.
        mAdapter.setOnItemLongClickListener { _, _, position ->
            showDeleteDialog(mAdapter.data[position])
            return@setOnItemLongClickListener true
        }

        download_play.setOnClickListener {
            // The play-all button and the count text share this guard: for an empty list nothing
            // happens, otherwise the first item starts with the whole list as queue.
            if (mAdapter.data.size > 0 && mAdapter.data[0] != null) {
                typeToBy()
                playItemMusic(mAdapter.data[0] as AudioInfo, mAdapter.data)
            }
        }
        download_music_count.setOnClickListener {
            if (mAdapter.data.size > 0 && mAdapter.data[0] != null) {
                typeToBy()
                playItemMusic(mAdapter.data[0] as AudioInfo, mAdapter.data)
            }
        }
        iv_back.setOnClickListener {
            finish()
        }

        getPlayData()

        initMenu()
        initService()
    }


    // 已下载的歌曲全部标记为已购买
    private fun typeToBy() {
        // index runs in step with forEach so each element is reached by position; only the
        // songsBean objects are changed, and no adapter refresh follows.
        var index = 0
        mAdapter.data.forEach { _ ->
            mAdapter.data[index].songsBean.bought = true
            index++
        }
    }

    private fun showDeleteDialog(audio: AudioInfo) {

        // On confirm the row is deleted by uuid, then getPlayData re-queries the database so the
        // list, the empty view and the count text all reflect the removal.
        val dialog = AlertDialog.Builder(this)
                .setMessage("确定删除已下载的" + audio.songsBean.name)
                .setPositiveButton("确定") { dialog, _ ->
                    AudioInfoDB.getAudioInfoDB(applicationContext)
                            .delete(audio.songsBean.uuid)
                    getPlayData()
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create()
        // Only taps outside are ignored; the dialog stays cancelable, so the back key still closes
        // it without deleting.
        dialog.setCanceledOnTouchOutside(false)
        //显示对话框
        dialog.show()

        //更新按钮文字颜色
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.color_189fee))
        // Both getButton calls follow show() because the dialog's buttons are created when it is
        // shown and are null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))

    }

    private fun getPlayData() {
        val allLocalAudio = AudioInfoDB.getAudioInfoDB(mHPApplication).allLocalAudio
        // With zero stored rows the player header rl_player is hidden and the empty view shown;
        // one or more rows reverse that.
        if (allLocalAudio.size == 0) {
            rl_player.visibility = View.GONE
            empty.visibility = View.VISIBLE
        } else {
            rl_player.visibility = View.VISIBLE
            empty.visibility = View.GONE
        }
        // setNewData replaces the adapter's whole list before the skeleton is hidden, so hide()
        // restores an adapter that already holds current data.
        mAdapter.setNewData(allLocalAudio)
        skeletonScreen?.hide();
        // The count comes from a second query, donwloadAudioCount, not from allLocalAudio.size;
        // with three songs the text reads 播放全部3首歌曲.
        download_music_count.text = "播放全部" + AudioInfoDB.getAudioInfoDB(mHPApplication).donwloadAudioCount + "首歌曲"

    }


    private fun initMenu() {
        // With no current audio message the bar keeps its layout defaults and no row is marked as
        // playing.
        val curAudioMessage = mHPApplication.getCurAudioMessage()

        if (curAudioMessage != null) {

            //播放的歌曲
            var curAudioInfo = mHPApplication.getCurAudioInfo()

            /**设置播放索引*/
            setMCurPlayIndexHash(curAudioInfo?.songsBean?.uuid.toString())
            //设置歌曲名
            songNameTextView.text = curAudioInfo?.getSongName()

            //设置文件品质
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.getSingerName())

            //播放和暂停按钮
            pauseImageView.visibility = View.INVISIBLE
            // The play icon is shown even if audio is already running; a later play or playing
            // broadcast switches it to pause.
            playImageView.visibility = View.VISIBLE

            /**
             * 进度条
             */
            val totalDuration = StringUtil.getStringTime("1970-01-01 ${curAudioMessage.audioInfo.songsBean.playtime}") + 8 * 60 * 60 * 1000
            seekbar_min.isEnabled = true
            // 8 * 60 * 60 * 1000 adds 28,800,000 to the Long from getStringTime, and toInt()
            // narrows the sum to an Int for the seek bar maximum.
            seekbar_min.max = (totalDuration).toInt()
            seekbar_min.progress = (curAudioMessage.playProgress.toInt()) //当前进度
            seekbar_min.secondaryProgress = 0 //二次缓存

            // Glide.with(this) ties the image request to this activity's lifecycle.
            Glide.with(this)
                    .load(curAudioInfo?.songsBean?.albumimg)
                    .into(iv_pic)
            notifyData()
        }
    }


    private fun initService() {
        //初始化BroadcastReceiver
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        // This registration comes last, after the adapter and player bar are set up.
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        //注册
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // intent.action is nullable; Kotlin's nullable equals returns false for null, so a null action
    // matches no branch and changes nothing.
    override fun doAudioReceive(context: Context, intent: Intent) {

        // Resets the bar to its empty state: default name, no quality icon or singer, play icon,
        // disabled seek bar with max 0, default album art, and an emptied popup list if it is
        // showing.
        if (intent.action.equals("com.vellavio.null.music")) {
            LogUtils.e("空数据  ")


            songNameTextView.setText(R.string.def_songName)

            //清除图片
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            //设置歌手或专辑
            singerNameTextView()


            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE


            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0

            iv_pic?.tag = null

            val bmpDraw = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            iv_pic?.setImageDrawable(BitmapDrawable(bmpDraw))
            if (isPopViewShow()) {
                if (getMPopPlayListAdapter() != null) {
                    getMPopPlayListAdapter()?.setNewData(ArrayList())
                }
            }
        } else if (intent.action.equals("com.vellavio.init.music")) {

            LogUtils.e("初始化音乐  ")

            // curAudioMessage may be null here, so the playtime string below can contain the text
            // null, and progress falls back to 0.
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            var curAudioInfo = mHPApplication.getCurAudioInfo()

            /**设置播放索引*/
            setMCurPlayIndexHash(curAudioInfo?.songsBean?.uuid.toString())
            //设置歌曲名
            songNameTextView.text = curAudioInfo?.getSongName()

            //设置文件品质
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.getSingerName())
            //播放和暂停按钮
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE

            /**
             * 进度条
             */
            val totalDuration = StringUtil.getStringTime("1970-01-01 ${curAudioMessage?.audioInfo?.songsBean?.playtime}") + 8 * 60 * 60 * 1000
            seekbar_min.isEnabled = true
            seekbar_min.max = (totalDuration).toInt()
            seekbar_min.progress = if (curAudioMessage != null) curAudioMessage.playProgress.toInt() else 0  //当前进度
            seekbar_min.secondaryProgress = 0 //二次缓存


            Glide.with(context)
                    .load(curAudioInfo?.songsBean?.albumimg)
                    .into(iv_pic)

            // 标记列表中正在播放的歌曲
            fun getAdapterList() {
                var index = 0
                mAdapter.data.forEach { _ ->
                    val audioInfo = (mAdapter.data[index] as AudioInfo).songsBean
                    audioInfo.isPlay = (audioInfo.uuid == curAudioMessage?.audioInfo?.songsBean?.uuid)
                    index++
                }
                mAdapter.notifyDataSetChanged()
            }
            getAdapterList()

            // The popup list is refreshed only while it is showing, its adapter exists and there
            // is a current audio.
            if (isPopViewShow()) {
                if (getMPopPlayListAdapter() != null) {
                    if (curAudioInfo != null) {
                        refreshPopData(curAudioInfo)
                    }
                }
            }
            if (curAudioMessage != null) {
                putMediaSession(curAudioMessage)
            }
        } else if (intent.action.equals("com.vellavio.service.play.music")) {
            // Playback start swaps to the pause icon, syncs progress, re-marks rows through
            // notifyData and pushes metadata.
            LogUtils.e("播放器开始播放  ")
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            //开始播放   更新按钮
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (curAudioMessage != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                seekbar_min.progress = (curAudioMessage.playProgress.toInt()) //当前进度
            }
            notifyData()
            if (curAudioMessage != null) {
                updateMetaData(curAudioMessage)
            }
        } else if (intent.action.equals("com.vellavio.service.pause.music")) {
            LogUtils.e("暂停完成  ")
            notifyData()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // Pause, resume and seek only swap icons and refresh the playback state, and seek
            // leaves the rows as they are.
            updatePlaybackState()
        } else if (intent.action.equals("com.vellavio.service.resume.music")) {
            LogUtils.e("唤醒完成  ")
            notifyData()
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (intent.action.equals("com.zlm.hp.service.seekto.music")) {
            //更新按钮
            LogUtils.e("播放器快进  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (intent.action.equals("com.vellavio.service.playing.music")) {
            //播放中   更新按钮
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            if (curAudioMessage != null) {
                seekbar_min.progress = (curAudioMessage.playProgress.toInt())
                updateMetaData(curAudioMessage)
            }
        }
    }

    // A row's isPlay is true only when playStatus is 0 and its uuid matches the current audio.
    // With playStatus 1 every row becomes false, and the full list is redrawn either way.
    private fun notifyData() {
        val curAudioMessage = mHPApplication.getCurAudioMessage()
        var index = 0
        mAdapter.data.forEach { _ ->
            val audioInfo = (mAdapter.data[index] as AudioInfo).songsBean
            audioInfo.isPlay = (if (mHPApplication.playStatus == 0) {
                audioInfo.uuid == curAudioMessage?.audioInfo?.songsBean?.uuid
            } else {
                false
            })
            index++
        }
        LogUtils.e("播放器开始播放-刷新adapter  notifyDataSetChanged之前  ")
        mAdapter.notifyDataSetChanged()
    }
}
