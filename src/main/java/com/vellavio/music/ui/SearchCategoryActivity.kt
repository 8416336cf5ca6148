/*
 * Shows a two-column grid of search categories fetched from the server, with a skeleton
 * placeholder while loading and an empty-state label when the list is empty or the request fails.
 * Tapping a category opens PlayMenuMoreListActivity with that category's name and uuid. Tapping
 * the search box opens SearchActivity instead of taking input. The bottom mini player is filled
 * once from the application's current audio state in initMenu, then kept in step by
 * doAudioReceive, which handles playback broadcasts from the receiver set up in initService.
 * initDataAndEvent builds mAdapter and binds the skeleton before calling getTypeData, because the
 * response handlers use both.
 */
package com.vellavio.music.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.SearchCategoryBean
import com.vellavio.music.chs.activity.PlayMenuMoreListActivity
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.textview.MaterialTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search_category.*

class SearchCategoryActivity : BaseActivity() {
    // Holds the category list. Each successful fetch replaces its data through setNewData, and
    // both the click listener and upEmpty read it back.
    private var mAdapter: BaseQuickAdapter<SearchCategoryBean, BaseViewHolder>? = null

    // Shimmering placeholder shown over recycler_list from setup until the fetch ends, whether the
    // fetch succeeds, fails or is skipped for lack of network.
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun initDataAndEvent() {
        setShowNavigation(true)

        // The box is made unfocusable so a tap never raises the keyboard here; the click listener
        // below hands searching over to SearchActivity.
        findViewById<EditText>(R.id.search_tv).setFocusable(false)

        setStatusBarColor(resources.getColor(R.color.transparent))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<EditText>(R.id.search_tv).setOnClickListener() { startActivity(Intent(this, SearchActivity::class.java)) }

        mAdapter =
            object : BaseQuickAdapter<SearchCategoryBean, BaseViewHolder>(R.layout.item_category) {
                override fun convert(holder: BaseViewHolder, item: SearchCategoryBean) {
                    // Images load through the application context, so the request is not bound to
                    // this activity's lifecycle.
                    Glide.with(applicationContext).load(item.img_path)
                        .into(holder.getView<ImageView>(R.id.itemImageView))

                    val multiLanguageUtil = MultiLanguageUtil.getInstance()

                    // The label is chosen on every bind: name when the language util reports
                    // Chinese, en_name otherwise, so rows that are rebound pick up the current
                    // language.
                    holder.setText(R.id.item_search_category_txt, if (multiLanguageUtil.isZh) item.name else item.en_name)
                }
            }

        // Two columns, so for example six categories fill three rows.
        recycler_list.layoutManager = GridLayoutManager(this@SearchCategoryActivity, 2) as RecyclerView.LayoutManager?
        recycler_list.adapter = mAdapter

        // -添加骨架屏-
        skeletonScreen =
            Skeleton.bind(recycler_list)
                .adapter(mAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(2000)
                .color(R.color.color_c8c9ca)
                .load(R.layout.skeleton_item_category_layout)
                .show()

        mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                i: Int
            ) {
                // Position i indexes the adapter's current data list; the tapped item's name, its
                // uuid under the key attribute, and the fixed type search are the extras the next
                // screen receives.
                val intent = Intent(this@SearchCategoryActivity, PlayMenuMoreListActivity::class.java)
                intent.putExtra("name", mAdapter?.getData()?.get(i)?.name)
                intent.putExtra("attribute", mAdapter?.getData()?.get(i)?.uuid)
                intent.putExtra("type", "search")
                startActivity(intent)
            }

        }

        getTypeData()

        initMenu()

        initService()
    }

    private fun getTypeData() {
        // With no network the request is not attempted. The skeleton is removed and upEmpty is
        // given the failure text, which appears only if the adapter holds no items.
        if (!NetUtil.isNetworkAvailable(applicationContext)) {
            if (skeletonScreen != null) {
                skeletonScreen?.hide()
            }

            upEmpty(getString(R.string.text_data_fail))
            return
        }
        // The loading indicator runs alongside the skeleton; the success and error callbacks both
        // clear it.
        showLoading()
        // The request runs on the io scheduler and delivers its results on the main thread, so
        // both handlers can touch views directly.
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .typeSearch()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // 关闭骨架屏
                if (skeletonScreen != null) {
                    skeletonScreen?.hide()
                }
                hideLoading()

                // Only errcode 0 replaces the data; any other code keeps the previous list.
                if (it.errcode == 0) {
                    if (skeletonScreen != null) {
                        skeletonScreen?.hide()
                    }

                    mAdapter?.setNewData(it.data)
                }
                // Called without a message, so after a non-zero errcode with no data the empty
                // view keeps whatever text it already had.
                upEmpty()
            }, {
                // Request or parse errors end here; the failure text shows only when the list is
                // still empty.
                skeletonScreen?.hide()
                hideLoading()
                upEmpty(getString(R.string.text_data_fail))
            })
    }

    override fun layoutResId(): Int = R.layout.activity_search_category

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    // Loading is done by getTypeData, which initDataAndEvent calls.
    override fun loadData(isRestoreInstance: Boolean) {
    }

    // Fills the mini player once from the application's current audio message; with no message the
    // views stay as inflated. The play icon is shown, the paused look, until a play or resume
    // broadcast swaps it.
    private fun initMenu() {
        val audioMessage = mHPApplication.curAudioMessage
        if (audioMessage != null) {
            val audioInfo: AudioInfo? = mHPApplication.curAudioInfo
            // Kotlin's toString on a null uuid yields the text null, so a missing song or uuid is
            // stored as that string rather than as null.
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
            findViewById<MaterialTextView>(R.id.songNameTextView).text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(audioInfo, songNameTextView)
            }
            singerNameTextView(audioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE

            // the play time is parsed as a UTC+8 date; the 8 hour offset turns it into a duration
            val playTime =
                StringUtil.getStringTime("1970-01-01 " + audioMessage.audioInfo.songsBean.playtime) + (8 * 60 * 60 * 1000)

            seekbar_min.isEnabled = true
            // Worked case: if the parse of a 00:03:30 playtime yields -28,590,000 ms, adding
            // 28,800,000 gives 210,000, so the seek bar's max is 210,000.
            seekbar_min.max = playTime.toInt()

            seekbar_min.progress = audioMessage.playProgress.toInt()
            seekbar_min.secondaryProgress = 0

            Glide.with(this@SearchCategoryActivity).load(audioInfo?.songsBean?.albumimg).into(findViewById<ImageView>(R.id.iv_pic))
        }
    }

    private fun initService() {
        // A new receiver is created on each call. It is registered with the application context
        // and reports through the inherited mAudioReceiverListener.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // Each branch updates the mini-player views for one broadcast action; any other action is
    // ignored.
    override fun doAudioReceive(context: Context, intent: Intent) {

        when (intent.action) {
            "com.vellavio.null.music" -> {
                // Nothing is current: title, singer, icons, seek bar (disabled, max 0) and album
                // art are reset, and the popup play list is emptied if it is open.
                LogUtils.e("空数据  ")
                findViewById<MaterialTextView>(R.id.songNameTextView).setText(R.string.def_songName)
                findViewById<MaterialTextView>(R.id.songNameTextView).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )

                singerNameTextView()

                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                seekbar_min.isEnabled = false
                seekbar_min.progress = 0
                seekbar_min.secondaryProgress = 0
                seekbar_min.max = 0

                findViewById<ImageView>(R.id.iv_pic)?.setTag(null)

                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
                findViewById<ImageView>(R.id.iv_pic)?.setImageDrawable(BitmapDrawable(bitmap))

                if (isPopViewShow && mPopPlayListAdapter != null) {
                    mPopPlayListAdapter?.setNewData(ArrayList())
                }
            }

            "com.vellavio.init.music" -> {
                LogUtils.e("初始化音乐  ")
                // Repeats initMenu's steps but tolerates a null message: progress falls back to 0
                // and the media-session update is skipped.
                val audioMessage = mHPApplication.curAudioMessage
                val audioInfo: AudioInfo? = mHPApplication.curAudioInfo
                mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
                findViewById<MaterialTextView>(R.id.songNameTextView).text = audioInfo?.songName
                if (audioInfo != null) {
                    setPlayQuality(audioInfo, songNameTextView)
                }
                singerNameTextView(audioInfo?.singerName)
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                val playTime =
                    StringUtil.getStringTime("1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime) + (8 * 60 * 60 * 1000)
                seekbar_min.isEnabled = true
                seekbar_min.max = playTime.toInt()
                seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
                seekbar_min.secondaryProgress = 0

                CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE).flashAdpter()

                Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(findViewById<ImageView>(R.id.iv_pic))

                // The popup list is refreshed only while it is showing and has an adapter.
                if (isPopViewShow && mPopPlayListAdapter != null) {
                    if (audioInfo != null) {
                        refreshPopData(audioInfo)
                    }
                }
                //更新系统信息
                if (audioMessage != null) {
                    putMediaSession(audioMessage)
                }
            }

            "com.vellavio.service.play.music" -> {
                LogUtils.e("播放器开始播放  ")
                // Playback started, so the pause control is shown; progress is resynced from the
                // current message before the media session is updated.
                val audioMessage = mHPApplication.curAudioMessage
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                LogUtils.e("播放器开始播放- 设置progress ")
                if(audioMessage != null) {
                    LogUtils.e("播放器开始播放- 设置progress ")
                    seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
                }
                //更新系统信息
                if (audioMessage != null) {
                    putMediaSession(audioMessage)
                }
            }
            "com.vellavio.service.pause.music" -> {
                // Pause, resume and seek only swap the icons and update the playback state; they
                // leave the seek bar alone.
                LogUtils.e("暂停完成  ")
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                //更新播放信息
                updatePlaybackState()
            }
            "com.vellavio.service.resume.music" -> {
                LogUtils.e("唤醒完成  ")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                //更新播放信息
                updatePlaybackState()
            }
            "com.zlm.hp.service.seekto.music" -> {
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                //更新播放信息
                updatePlaybackState()
            }
            "com.vellavio.service.playing.music" -> {
                // Sent during playback: moves the seek bar and refreshes the metadata, or does
                // nothing to them when no message is current.
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                val audioMessage = mHPApplication.curAudioMessage
                if (audioMessage != null) {
                    seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
                    //更新系统信息
                    updateMetaData(audioMessage)

                }
            }

        }

    }

    // Shows the list when the adapter holds any item, otherwise the empty label. str replaces the
    // label text only when it is non-empty, and the method returns early if the empty view is
    // absent.
    private fun upEmpty(str: String = "") {
        if (empty == null) {
            return
        }

        // A null adapter counts as an empty list.
        val list = mAdapter?.data ?: ArrayList()

        if (list.size > 0) {
            empty.visibility = View.GONE
            recycler_list.visibility = View.VISIBLE
        } else {
            if (!TextUtils.isEmpty(str)) {
                empty.text = str
            }
            empty.visibility = View.VISIBLE
            recycler_list.visibility = View.GONE
        }
    }
}
