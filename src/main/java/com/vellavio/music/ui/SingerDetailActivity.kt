/*
 * Shows one artist's detail screen and a bottom mini-player. `start` passes the artist uuid in the
 * Intent. `initDataAndEvent` reads the uuid, sets up a 3-column album grid and the click handlers,
 * then loads the detail and fills and wires the mini-player. The fetched detail is kept in
 * `mData`, which the collect button reads and the collect and cancel callbacks update, so the
 * button does nothing until the detail has loaded. The mini-player is filled once from the
 * application's current audio state, then `doAudioReceive` updates it for each broadcast action.
 * The activity listens to app bar offsets only while resumed.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.bean.ArtlistDetailBean
import com.vellavio.music.collect.bean.CollectBean
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.ItemSingerAlbumAdapter
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textview.MaterialTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

/**
 * Also acts as its own AppBarLayout offset listener, so the same instance is passed to add and
 * remove in onResume and onPause.
 */
class SingerDetailActivity : BaseActivity() , AppBarLayout.OnOffsetChangedListener {

    /**
     * Artist id from the Intent extra "uuid"; stays null if the activity was started without it,
     * and then getArtistDetail sends no request.
     */
    private var mUuid: String? = null

    /**
     * Assigned in initDataAndEvent before the detail request starts; the response callback calls
     * setNewData on it, so it must exist first.
     */
    lateinit var mAdapter: ItemSingerAlbumAdapter

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    /**
     * Adding here and removing in onPause keeps the listener attached only while the screen is in
     * the foreground; the two calls must stay paired to avoid duplicate registrations.
     */
    override fun onResume() {
        super.onResume()
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<AppBarLayout>(R.id.appbar).removeOnOffsetChangedListener(this)
    }

    private var mSource : String? = null
    /**
     * Last detail with errcode 0; null until then. Its collected flag decides whether a tap on the
     * collect button collects or cancels.
     */
    private var mData: ArtlistDetailBean? = null

    companion object {
        /**
         * The extra key "uuid" must match the one read in initDataAndEvent. A null context makes
         * the safe call skip startActivity, so nothing opens.
         */
        @JvmStatic
        fun start(context: Context?, uuid: String) {
            val intent = Intent(context, SingerDetailActivity::class.java).putExtra("uuid",uuid)
            context?.startActivity(intent)
        }
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun layoutResId(): Int {
        return R.layout.layout_singer_detail_activity
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        // Must be read before getArtistDetail runs at the end of this method, since that call
        // sends no request while mUuid is null.
        mUuid = intent.getStringExtra("uuid")

        findViewById<RecyclerView>(R.id.rv_singer_album_list).layoutManager = GridLayoutManager(this,3)
        mAdapter = ItemSingerAlbumAdapter()
        findViewById<RecyclerView>(R.id.rv_singer_album_list).adapter = mAdapter

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {

                // The cast assumes every adapter item is an AlbumsBean, which holds while the list
                // only comes from data.albums in getArtistDetail.
                val item = mAdapter.data[position] as AlbumsBean
                // Opens the album by its source and source_id, handing over the cover ImageView
                // found inside the tapped grid cell.
                AlbumListDetailActivity.start( mContext,item.source,item.source_id,view.findViewById(R.id.iv_album_pic))
            }

        })

        findViewById<ImageView>(R.id.tv_collection).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A tap before the detail has loaded falls through the let and does nothing; after
                // that, collected=true sends a cancel request and false sends a collect request.
                mData?.let {
                    if (it.collected){
                        cancelCollect("artist",it.source,it.source_id)
                    }else{
                        collect("artist",it.source,it.source_id)
                    }
                }
            }

        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        // Runs after the adapter is attached, because its success callback fills the adapter.
        getArtistDetail()

        // initMenu fills the mini-player from the current playback state; initService then
        // registers for later playback broadcasts.
        initMenu()
        initService()
    }

    /**
     * Shows a loading tip and runs the request on the io scheduler with callbacks on the main
     * thread. Only code 0 sets collected to true and switches to the pressed heart. Any other code
     * or an error just hides the loading, so the flag and icon stay as they were.
     */
    private fun collect(type : String,source: String,source_id: String){
        val tip = getString(R.string.text_sumbit_load)
        showLoading(tip)
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .collect(type,source,source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<CollectBean?>> {
                override fun accept(response: BaseResponse<CollectBean?>) {
                    hideLoading()
                    if (response.code == 0) {
                        mData?.collected = true
                        findViewById<ImageView>(R.id.tv_collection).setImageResource(R.mipmap.play_love_press)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    hideLoading()
                }
            })

    }

    /**
     * Mirror of collect: the same loading and thread handling, but code 0 sets collected to false
     * and restores the normal heart icon.
     */
    private fun cancelCollect(type : String,source: String,source_id: String){
        val tip = getString(R.string.text_sumbit_load)
        showLoading(tip)
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .cancelCollect(type,source,source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<CollectBean?>> {
                override fun accept(response: BaseResponse<CollectBean?>) {
                    hideLoading()
                    if (response.code == 0) {
                        mData?.collected = false
                        findViewById<ImageView>(R.id.tv_collection).setImageResource(R.mipmap.play_love_normal)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    hideLoading()
                }
            })

    }

    /**
     * Requests the artist by uuid with the newer response type, which is checked by errcode rather
     * than code. On errcode 0 it stores the result in mData, sets the title and header image, and
     * replaces the album list. On failure it only hides the loading.
     */
    fun getArtistDetail() {

        val uuid = mUuid
        if (uuid != null){
            showLoading()
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .NewartistDetail(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<NewBaseResponse<ArtlistDetailBean>> {
                    override fun accept(response: NewBaseResponse<ArtlistDetailBean>) {
                        hideLoading()
                        if (response.errcode == 0) {
                            val data = response.data
                            mData = data
                            // info is nullable, so a missing info block leaves the title null and
                            // the cover load gets a null URL.
                            findViewById<TextView>(R.id.bar_title).text = data.info?.name
                            Glide.with(this@SingerDetailActivity).load(data.info?.cover_url).into(findViewById<ImageView>(R.id.iv_header_pic))
                            mAdapter.setNewData(data.albums)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        hideLoading()
                    }
                })
        }

    }

    /**
     * Does nothing unless the application has a current audio message. If it has one, it shows the
     * song, singer, quality and cover in the paused look, with the play icon visible and the pause
     * icon hidden.
     */
    private fun initMenu() {
        val message = mHPApplication.curAudioMessage
        if (message != null) {
            val audioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
            findViewById<MaterialTextView>(R.id.songNameTextView).text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(audioInfo, findViewById(R.id.songNameTextView))
            }
            singerNameTextView(audioInfo?.singerName)
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            // Builds a date-time string from the song's playtime and parses it with
            // StringUtil.getStringTime. The parsed value is the base for the progress bar maximum.
            var totalTime =
                StringUtil.getStringTime("1970-01-01 " + message.audioInfo.songsBean.playtime)
            // Adds eight hours, 8*60*60*1000 = 28,800,000 ms, to the parsed value. For example, a
            // parsed 180,000 becomes 28,980,000 as the maximum.
            totalTime += (8 * 60 * 60 * 1000).toLong()
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            // toInt narrows the Long; values up to Int.MAX_VALUE (about 2.1e9) pass unchanged.
            findViewById<ProgressBar>(R.id.seekbar_min).max = totalTime.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).progress = message.getPlayProgress().toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            Glide.with(this@SingerDetailActivity)
                .load(audioInfo?.songsBean?.albumimg)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }
    }

    /**
     * 初始化服务
     */
    private fun initService() {
        // Registered with the application context; mAudioReceiverListener comes from BaseActivity.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext,mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    /**
     * Picks the branch by exact action string; actions that match none of them change nothing.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        // No-music action: resets the name, clears its drawables and the singer text, and disables
        // the seekbar with max, progress and secondary progress all at 0. It also sets the
        // placeholder album image and empties the popup playlist when it is showing.
        if ("com.vellavio.null.music" == action) {
            LogUtils.e("空数据  ")
            findViewById<MaterialTextView>(R.id.songNameTextView).setText(R.string.def_songName)
            findViewById<MaterialTextView>(R.id.songNameTextView).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            singerNameTextView()
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = false
            findViewById<ProgressBar>(R.id.seekbar_min).progress = 0
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            findViewById<ProgressBar>(R.id.seekbar_min).max = 0
            findViewById<ImageView?>(R.id.iv_pic)?.tag = null
            val bit = BitmapFactory.decodeResource(
                resources,
                R.drawable.album_empty
            )
            findViewById<ImageView?>(R.id.iv_pic)?.setImageDrawable(BitmapDrawable(bit))
            if (isPopViewShow && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else if ("com.vellavio.init.music" == action) {
            LogUtils.e("初始化音乐  ")
            val message = mHPApplication.curAudioMessage
            val audioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
            findViewById<MaterialTextView>(R.id.songNameTextView).text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(audioInfo, findViewById(R.id.songNameTextView))
            }
            singerNameTextView(audioInfo?.singerName)
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            var totalTime =
                StringUtil.getStringTime("1970-01-01 " + message?.audioInfo?.songsBean?.playtime)
            totalTime += (8 * 60 * 60 * 1000).toLong()
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            findViewById<ProgressBar>(R.id.seekbar_min).max = totalTime.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).progress =
                message?.getPlayProgress()?.toInt() ?: 0
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE).flashAdpter()
            Glide.with(context)
                .load(audioInfo?.songsBean?.albumimg)
                .into(findViewById<ImageView>(R.id.iv_pic))
            // Refreshes the popup list only when it is showing, has an adapter and there is
            // current audio info.
            if (isPopViewShow && mPopPlayListAdapter != null && audioInfo != null) {
                refreshPopData(audioInfo)
            }
            message?.let { putMediaSession(it) }
        } else if ("com.vellavio.service.play.music" == action) {
            LogUtils.e("播放器开始播放  ")
            val message = mHPApplication.curAudioMessage
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (message != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                findViewById<ProgressBar>(R.id.seekbar_min).progress =
                    message.getPlayProgress().toInt()
            }
            if (message != null) {
                putMediaSession(message)
            }
        } else if ("com.vellavio.service.pause.music" == action) {
            LogUtils.e("暂停完成  ")
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            updatePlaybackState()
        } else if ("com.vellavio.service.resume.music" == action) {
            LogUtils.e("唤醒完成  ")
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            updatePlaybackState()
        } else if ("com.zlm.hp.service.seekto.music" == action) {
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            updatePlaybackState()
        } else if ("com.vellavio.service.playing.music" == action) {
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            val audioMessage = mHPApplication.curAudioMessage
            if (audioMessage != null) {
                findViewById<ProgressBar>(R.id.seekbar_min).progress =
                    audioMessage.getPlayProgress().toInt()
                updateMetaData(audioMessage)
            }
        }
    }

    /**
     * Treats an offset whose absolute value is over 230 as collapsed; for example, -240 gives 240,
     * which takes the first branch. Both branches set the same transparent color, so the status
     * bar looks the same whether the bar is collapsed or expanded.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        if (abs(verticalOffset) >230) {
            // 折叠状态
            setStatusBarColor(resources.getColor(R.color.transparent))

        } else{
            // 展开状态
            setStatusBarColor(resources.getColor(R.color.transparent))

        }
    }
}
