/*
 * Shows one of the user's own playlists and lets them play, like, remove songs, rename or delete
 * the playlist, and control the mini player. initDataAndEvent wires the list, the click handlers
 * and the menus, then calls getMenuContent, which rebuilds mDatas from the server and feeds it to
 * the adapter. Song and playlist actions go through MusicBottomDialog, whose rows showBottomDialog
 * matches by label text before calling the matching dialog or network method. Player broadcasts
 * arrive in doAudioReceive, which keeps the mini player and each row's isPlay flag in line with
 * the application's current track.
 */
package com.vellavio.music.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.PlayListDetailBean
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.adapter.ItemMusicAdapter
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.ui.adapter.setSongCollected
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.appbar.AppBarLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_my_song_list_detail_activity.*

class MyPlayListDetailActivity : BaseActivity(),AppBarLayout.OnOffsetChangedListener {

    // Playlist id read from the "uuid" extra that start puts in; when it is null, initDataAndEvent
    // makes no detail request.
    private var uuid:String?=null

    // Shimmer placeholder over the list; getMenuContent hides it once its request succeeds or
    // fails.
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    // Assigned in initDataAndEvent, so anything that reads it before that call would throw.
    private lateinit var mAdapter: ItemMusicAdapter
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun layoutResId(): Int {
        return R.layout.layout_my_song_list_detail_activity
    }

    // Detail part of the last successful response; the playlist menu, edit dialog and delete
    // prompt read its name and uuid, and it stays null until the first load succeeds.
    private var mData: PlayListDetailBean.DetailBean?=null
    // Whole last response; deletePlayListSong takes the playlist id from here, so removing a song
    // does nothing before a load has succeeded.
    private var mSourceData: PlayListDetailBean ?=null
    // Rows built by getMenuContent, cleared and refilled on every successful load, and passed to
    // playItemMusic as the play queue.
    private  val mDatas = ArrayList<AudioInfo>()

    // The adapter is attached before Skeleton.bind wraps it, and uuid is read before
    // getMenuContent needs it.
    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.transparent))
        uuid = intent.getStringExtra("uuid")
        rv_song_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = ItemMusicAdapter()
        rv_song_list.adapter = mAdapter
        // Covers the list with placeholder rows from skeleton_item_music_layout, coloured
        // color_c8c9ca and shimmering over 2000 ms, until hide is called.
        skeletonScreen = Skeleton.bind(rv_song_list)
                .adapter(mAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(2000)
                .color(R.color.color_c8c9ca)
                .load(R.layout.skeleton_item_music_layout)
                .show()



        // A tap on a row plays that song, with the whole loaded list as its queue.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val itemInfo = adapter.data[position] as AudioInfo
            playItemMusic(itemInfo, mDatas)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val songsBean = (adapter.data[position] as AudioInfo).songsBean
            when (view.id) {
                //收藏
                R.id.play_like -> {

                    // The like flag is flipped before the request is sent; collect and
                    // cancelCollect flip it back through setSongCollected if the server refuses or
                    // the call fails. Example: collected false becomes true and collect runs; a
                    // reply with code 1 sets it back to false.
                    if (UserHelper.isLogin()) {
                        if (songsBean!!.collected) {
                            mAdapter.data[position].songsBean.collected = false
                            cancelCollect("song", songsBean.source,
                                    songsBean.source_id)
                        } else {
                            mAdapter.data[position].songsBean.collected = true
                            collect("song", songsBean.source, songsBean.source_id)
                        }
                    } else {
                        // Users who are not logged in are sent to the login screen, and the flag
                        // stays unchanged.
                        startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                    }
                }
                // 更多
                R.id.tv_more_collect -> {
                    // Song menu with share, song info and remove rows; only the remove row carries
                    // the AudioInfo, which showBottomDialog hands to showDeleteDialog.
                    val name = songsBean?.name ?: ""
                    val list: MutableList<BottomDialogBean> = mutableListOf()
                    val bottomDialogBean = BottomDialogBean(getString(R.string.text_share), R.mipmap.ic_share_black,
                            source = songsBean?.source, source_id = songsBean?.source_id)
                    list.add(bottomDialogBean)
                    list.add(BottomDialogBean(getString(R.string.text_song_infor), R.mipmap.ic_song_infor, songBean = songsBean))
                    list.add(BottomDialogBean(getString(R.string.text_delete_song), R.mipmap.ic_delete, audioInfo = mAdapter.data[position] as AudioInfo))
                    showBottomDialog(name, list, MusicBottomDialog.SONG)
                }
            }
        }

        // The play-all button and the song count both start playback from the first row, and do
        // nothing while the list is empty.
        play_list.setOnClickListener {
            if (mAdapter.data.size > 0) {
                playItemMusic(mAdapter.data[0] as AudioInfo, mDatas)
            }
        }

        music_count.setOnClickListener {
            if (mAdapter.data.size > 0) {
                playItemMusic(mAdapter.data[0] as AudioInfo, mDatas)
            }
        }

        iv_back.setOnClickListener { finish() }

        // The three mode buttons pass 0, 1 and 3 with true; onResume passes the stored playModel
        // with false.
        modeOne?.setOnClickListener {
            initPlayModeView(0, modeAll, modeOne, modeRandom, true)
        }

        modeAll?.setOnClickListener {
            initPlayModeView(1, modeAll, modeOne, modeRandom, true)
        }

        modeRandom?.setOnClickListener {
            initPlayModeView(3, modeAll, modeOne, modeRandom, true)
        }

        // Playlist menu; its edit and delete rows carry no data, since showBottomDialog finds them
        // by their label text.
        iv_more.setOnClickListener {
            val name = mData?.name ?: ""
            val list: MutableList<BottomDialogBean> = mutableListOf()
            val bottomDialogBean = BottomDialogBean(getString(R.string.text_share), R.mipmap.ic_share_black, uuid = mData?.uuid)
            list.add(bottomDialogBean)
            list.add(BottomDialogBean(getString(R.string.text_editor_song), R.mipmap.ic_editor))
            list.add(BottomDialogBean(getString(R.string.text_delete_song_sheet), R.mipmap.ic_delete))
            showBottomDialog(name, list, MusicBottomDialog.myPLAYLIST)
        }


        // The detail request runs only when the uuid extra was supplied.
        uuid?.run {
            getMenuContent()
        }
        // initMenu fills the mini player from the current application state, then initService
        // registers for the broadcasts that keep it current.
        initMenu()
        initService()
    }

    /**
     * 删除弹框
     */
    private fun showDeleteDialog(item: AudioInfo?) {

        // Confirmation prompt that names the song; only the positive button calls
        // deletePlayListSong.
        val dialog = AlertDialog.Builder(this)
                .setMessage("是否删除歌曲" + item?.songsBean?.name)
                .setPositiveButton("确定") { dialog, _ ->
                    deletePlayListSong(item)
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Buttons are recoloured after show(), because an AlertDialog builds its button views only
        // while it is being shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.color_189fee))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))
    }

    /**
     * 从歌单中删除歌曲
     */
    private fun deletePlayListSong(item: AudioInfo?) {
        // The request needs a playlist id from the last load and both source and source_id of the
        // song; if any of them is missing, nothing is sent and no loading indicator appears.
        var myPlaylistId = mSourceData?.detail?.uuid
        if (myPlaylistId != null && item != null) {
            var source = item.songsBean?.source
            var sorceId = item.songsBean?.source_id
            if (source != null && sorceId != null) {

                showLoading(getString(R.string.text_sumbit_load))
                RetrofitUtil.obtainApi(ServiceApi::class.java)
                        .deleteMyPlaylistSong(myPlaylistId, source, sorceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            hideLoading()
                            // On success the whole playlist is fetched again rather than the row
                            // being removed locally.
                            if (it.code == 0) {
                                getMenuContent()
                            } else {
                                ToastUtil.showToast(this, it.msg)
                            }
                        }, {
                            hideLoading()
                        })
            }
        }
    }

    /**
     * 获取详情
     */
     fun getMenuContent() {
        // Loads the playlist detail, rebuilds mDatas with each song's isPlay flag, then sets the
        // cover and title; any reply or error hides the skeleton.
        showLoading()

        // A null uuid is sent as an empty id.
        RetrofitUtil.obtainApi(ServiceApi::class.java).playListDetail(uuid ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // A non-zero code leaves the rows, header and title as they were.
                    if (response.code != 0) {
                        skeletonScreen?.hide()
                    } else {
                        mSourceData=response.data
                        val resultData = response.data
                        mData = response.data.detail
                        mDatas.clear()
                        // The current track is used for marking only while playStatus is 0 or 3;
                        // otherwise no row is marked.
                        val  playAudioInfo = if (mHPApplication.playStatus == 0 ||
                                mHPApplication.playStatus == 3) {
                            mHPApplication.curAudioInfo
                        } else {
                            null
                        }
                        resultData.songs.forEach {
                            val audioInfo = AudioInfo()
                            audioInfo.songsBean = it
                            // Example: with a current track whose uuid is "a1", only the song
                            // whose uuid equals "a1" gets isPlay = true, and new AudioInfo rows
                            // keep their default flag.
                            if (playAudioInfo!= null &&
                                    it.uuid.equals(playAudioInfo.songsBean!!.uuid)) {
                                audioInfo.songsBean.isPlay = true
                            }
                            mDatas.add(audioInfo)
                        }
                        mAdapter.setNewData(mDatas)

                        Glide.with(this).load(resultData.detail.cover_url).into(header_pic)

                        tv_title.text = resultData.detail.name
                    }
                    // Runs after both branches, so a successful load also ends the placeholder.
                    skeletonScreen?.hide()
                }, {
                    hideLoading()
                    skeletonScreen?.hide()
                })
    }

    /**
     * 这里用来重新初始化Menu布局
     */
    private fun initMenu() {
        // Syncs the mini player with the application's current track, and only when a current
        // message exists.
        val audioMessage = mHPApplication.curAudioMessage
        if (audioMessage != null) {
            val audioInfo = mHPApplication.curAudioInfo
            // Kotlin's toString on a null uuid gives the text "null", which then becomes the
            // stored hash.
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()

            songNameTextView.text = audioInfo?.songName
            audioInfo?.run { setPlayQuality(this, songNameTextView) }
            singerNameTextView(audioInfo?.singerName)

            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // Seekbar maximum comes from parsing "1970-01-01 " plus the song's playtime with
            // getStringTime, then adding 8 × 60 × 60 × 1000 = 28,800,000 ms.
            val max = StringUtil.getStringTime("1970-01-01 " + audioMessage!!.audioInfo!!.songsBean!!.playtime) + 8 * 60 * 60 * 1000
            seekbar_min.isEnabled = true
            seekbar_min.max = max.toInt()
            seekbar_min.progress = audioMessage!!.playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this).load(audioInfo?.songsBean?.albumimg).into(iv_pic)
            //重置整个播放列表小红点
            var index = 0
            // index moves in step with temp, so both refer to the same row; a row is flagged only
            // if its uuid equals the current track's uuid, and every other row is cleared.
            for (temp in mAdapter.data) {
                (mAdapter.data[index] as AudioInfo).songsBean.isPlay = temp.songsBean.uuid.equals(audioMessage.audioInfo!!.songsBean!!.uuid)
                index++
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    // The receiver is registered on the application context and reports through
    // mAudioReceiverListener.
    private fun initService() {
        //添加播放器通知Receiver
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }


    // Routes each player broadcast by its action string to the mini player update for that event;
    // actions that match no branch are ignored.
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        // No track: the name, artist, progress and artwork are reset, and the seekbar is disabled
        // with max 0.
        if ("com.vellavio.null.music" == action) {
            LogUtils.e("空数据  ")
            songNameTextView.setText(R.string.def_songName)
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)//取消圆点等
            singerNameTextView()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0
            iv_pic?.tag = null
            val bp = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            iv_pic?.setImageDrawable(BitmapDrawable(bp))
            // The popup play list is emptied only while it is showing.
            if (isPopViewShow && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else if ("com.vellavio.init.music" == action) {
            LogUtils.e("初始化音乐  ")
            val audioMessage = mHPApplication.curAudioMessage
            val audioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()

            songNameTextView.text = audioInfo?.songName
            audioInfo?.run { setPlayQuality(this, songNameTextView) }
            singerNameTextView(audioInfo?.singerName)

            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            val max = StringUtil.getStringTime("1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime) + 8 * 60 * 60 * 1000
            seekbar_min.isEnabled = true
            seekbar_min.max = max.toInt()
            seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(iv_pic)
            //重置整个播放列表小红点
            var index = 0
            for (temp in mAdapter.data) {
                (mAdapter.data[index] as AudioInfo).songsBean.isPlay =
                        temp.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
                index++
            }
            mAdapter.notifyDataSetChanged()
            // The popup list is refreshed only while it is showing and a current track exists.
            if (isPopViewShow && mPopPlayListAdapter != null) {
                if (audioInfo != null) {
                    refreshPopData(audioInfo)
                }
            }
            if (audioMessage != null) {
                // Current track data is passed to putMediaSession whenever a message exists.
                putMediaSession(audioMessage)
            }
        } else if ("com.vellavio.service.play.music" == action) {
            LogUtils.e("播放器开始播放  ")
            val audioMessage = mHPApplication.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            audioMessage?.run {
                seekbar_min.progress = audioMessage.playProgress.toInt()
            }
            if (mAdapter != null) {
                //重置整个播放列表小红点
                var index = 0
                for (temp in mAdapter.data) {
                    (mAdapter.data[index] as AudioInfo).songsBean.isPlay = temp.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
                    index++
                }
                mAdapter.notifyDataSetChanged()
            }
            if (audioMessage != null) {
                putMediaSession(audioMessage)
            }
        } else if ("com.vellavio.service.pause.music" == action) {
            LogUtils.e("暂停完成  ")

            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            updatePlaybackState()
        } else if ("com.vellavio.service.resume.music" == action) {
            LogUtils.e("唤醒完成  ")

            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if ("com.zlm.hp.service.seekto.music" == action) {
            LogUtils.e("播放器快进  ")

            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if ("com.vellavio.service.playing.music" == action) {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE

            val audioMessage = mHPApplication.curAudioMessage
            audioMessage?.run {
                seekbar_min.progress = audioMessage.playProgress.toInt()

                updateMetaData(audioMessage)
            }
        }
    }

    // Last bottom dialog shown; showBottomDialog opens no new one while this one is still on
    // screen.
    var dialog: MusicBottomDialog? = null

    // Opens the bottom menu with the given rows and handles taps by comparing each row's text with
    // string resources, so labels must stay distinct. The share and info rows are not handled
    // here, and onCollectClick does nothing.
    private fun showBottomDialog(title: String, dataList: MutableList<BottomDialogBean>, type: String) {
        if (dialog?.isShowing == true) return
        dialog = MusicBottomDialog(this, dataList, title, type)
        dialog?.run {
            setCanceledOnTouchOutside(true)
            show()
        }
        dialog?.run {
            setOnClickBottom(object : MusicBottomDialog.OnClickBottom {
                override fun onItemClick(pos: Int) {
                    if (dataList[pos].text == getString(R.string.text_editor_song)) {
                        showEditorSongDialog()
                    } else if (dataList[pos].text == getString(R.string.text_delete_song_sheet)) {
                        // Playlist deletion is offered only once a detail has been loaded.
                        mData?.run { showDeleteDialog(mData!!.name, mData!!.uuid) }
                    }else  if (dataList[pos].text == getString(R.string.text_delete_song)){
                        showDeleteDialog(dataList[pos].audioInfo);
                    }
                }

                override fun onCollectClick(imageView: ImageView, song: SongsBean?) {
                }
            })
        }
    }

    /**
     * 收藏
     */

    private fun collect(type: String, source: String,sourceId:String, imageView: ImageView? = null) {
        // Likes an item by sending source, sourceId and type to Newcollect; for "song" the row
        // flag was already set at click time, so success only redraws the list.
        var map: MutableMap<String, String> = HashMap()
        map.put("source", source)
        map.put("sourceId", sourceId)
        map.put("type", type)
        RetrofitUtil.obtainApi(ServiceApi::class.java).Newcollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    println("BUG 进来了咯--啊是多少===-》" + it.code)
                    if (it.code == 0) {
                        println("BUG 进来了咯--啊是多少====-》》》》-----" + type)
                        when (type) {
                            "album" -> {
                                //专辑收藏
                                mData?.collected = true
                               imageView?.setImageResource(R.mipmap.play_love_press_new)
                            }
                            "song" -> {
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    } else if (type == "song") {
                        ToastUtil.showToast(applicationContext, it.msg)
                        mAdapter.setSongCollected(source, sourceId, false)
                    }
                }, {
                    this@MyPlayListDetailActivity.hideLoading()
                    // A network error rolls back the optimistic like in the same way.
                    if (type == "song") mAdapter.setSongCollected(source, sourceId, false)
                })
    }

    /**
     * 取消收藏
     */
    private fun cancelCollect(type: String, source: String,sourceId:String , imageView: ImageView? = null) {
        // Mirror of collect through NewcancelCollect; a failure sets the song's flag back to true.
        var map: MutableMap<String, String> = HashMap()
        map.put("source", source)
        map.put("sourceId", sourceId)
        map.put("type", type)
        RetrofitUtil.obtainApi(ServiceApi::class.java).NewcancelCollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 0) {
                        when (type) {
                            "album" -> {
                                // Album unlike clears the stored flag and resets the optional icon
                                // to the plain heart.
                                mData?.collected = false
                                imageView?.setImageResource(R.mipmap.ic_like_black)
                            }
                            "song" -> {
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    } else if (type == "song") {
                        ToastUtil.showToast(applicationContext, it.msg)
                        mAdapter.setSongCollected(source, sourceId, true)
                    }
                }, {
                    this@MyPlayListDetailActivity.hideLoading()
                    if (type == "song") mAdapter.setSongCollected(source, sourceId, true)
                })
    }

    // Confirmation prompt for deleting the whole playlist, naming it in the message.
    private fun showDeleteDialog(name: String, uuid: String) {
        val dialog = AlertDialog.Builder(this)
                .setMessage("是否删除歌单" + name)
                .setPositiveButton("确定") { dialog, _ ->
                    uuid?.run { deletePlayList(uuid) }
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.color_189fee))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))
    }


    /**
     * 删除歌单
     */
    private fun deletePlayList(uuid: String) {

        // Deletes the playlist; on code 0 it shows a toast and closes the screen, and otherwise it
        // shows the server message and stays.
        showLoading(getString(R.string.text_sumbit_load))

        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .deleteMyPlaylist(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 0) {
                        ToastUtil.showToast(applicationContext, getString(R.string.text_del_sucessful))
                        finish()
                    } else {
                        ToastUtil.showToast(applicationContext, it.msg)
                    }
                }, {
                    hideLoading()
                })
    }

    // Restores the mode buttons from the stored playModel without the click-time flag, and adds
    // the offset listener that onPause removes, so listeners do not pile up.
    override fun onResume() {
        super.onResume()
        initPlayModeView(mHPApplication.playModel, modeAll, modeOne, modeRandom,
                false)
        appbar.addOnOffsetChangedListener(this)

    }

    override fun onPause() {
        super.onPause()
        appbar.removeOnOffsetChangedListener(this)
    }

    companion object {

        /**
         * Opens this screen for a playlist; the extra key must match the one initDataAndEvent
         * reads.
         */
        @JvmStatic
        fun start(context: Context?, sourceId: String) {
            val intent = Intent(context, MyPlayListDetailActivity::class.java)
                    .putExtra("uuid", sourceId)
            context?.startActivity(intent)
        }
    }

    // Offset changes are received but cause no action.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

    }
    // Rename dialog, prefilled with the loaded name, with a live character counter.
    fun showEditorSongDialog() {
        // 创建一个自定义的对话框
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_play_list_layout, null)
        val dialog = Dialog(this, R.style.AlertDialogStyle)

        dialog.setContentView(dialogView)

        // 获取对话框中的 EditText 和 TextView
        val contentEditText = dialogView.findViewById<EditText>(R.id.content_edittext)
        val tvCancel = dialogView.findViewById<TextView>(R.id.tv_cancel)
        val tvSubmit = dialogView.findViewById<TextView>(R.id.tv_sumit)
        val addNum = dialogView.findViewById<TextView>(R.id.add_num)
        var defaultName=mData?.name ?:""
        contentEditText.setText(defaultName)
        // The counter counts the prefilled name untrimmed, while onTextChanged counts trimmed
        // text; the 40 is only shown, not enforced, by this code.
        addNum.setText(defaultName.length.toString() + "/40")
        // 设置取消按钮的点击事件
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }

        // 设置提交按钮的点击事件
        tvSubmit.setOnClickListener {
            // 获取输入框中的文本内容
            val inputText = contentEditText.text.toString()
            // 处理输入的文本内容
            editorPlayList(inputText, mData?.uuid ?: "", dialog)
        }
        contentEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // 在文本改变之前调用
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Example: typing "  ab " shows 2/40.
                val charCount = s.toString().trim().length
                addNum.text = "$charCount/40"
            }

            override fun afterTextChanged(s: Editable) {
                // 在文本改变之后调用
            }
        })
        // 设置对话框的取消点击外部事件
        dialog.setCanceledOnTouchOutside(true)

        // 获取屏幕尺寸
        val displayMetrics = DisplayMetrics()
        // Dialog width is 80% of the screen width, so a 1080 px screen gives 864 px.
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // 获取对话框的窗口管理器
        val window = dialog.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.width = (displayMetrics.widthPixels * 0.8).toInt() // 设置宽度为屏幕宽度的 80%
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度自适应
            window.attributes = layoutParams
        }
        // 显示对话框
        dialog.show()
    }


    /**
     * 编辑歌单
     */
    private fun editorPlayList(inputText: String,uuid: String,dialog: Dialog?) {
        // Only an empty name is rejected; a name of spaces passes TextUtils.isEmpty and is sent.
        if (TextUtils.isEmpty(inputText)) {
            ToastUtil.showToast(this, "请输入歌单名称")
            return
        }

        var map: MutableMap<String, String> = HashMap()
        map.put("name", inputText)
        map.put("uuid", uuid)
        showLoading(getString(R.string.text_sumbit_load))

        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .editPlaylist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // Any server reply closes the dialog; a network error leaves it open for
                    // another try.
                    dialog?.dismiss()
                    if (it.code == 0) {
                        // Only the on-screen title changes; mData still holds the name from the
                        // last load.
                        tv_title.text=inputText;
                        ToastUtil.showToast(applicationContext,getString(R.string.text_editor_playlist_success))
                    } else {
                        ToastUtil.showToast(applicationContext, it.msg)
                    }
                }, {
                    hideLoading()
                    it.printStackTrace()
                })
    }
}
