/*
 * Shows a pageable song list for one of three sources chosen by the "type" argument: collected
 * songs, keyword search results, or play history. getCollectByType picks the endpoint, turns each
 * reply into AudioInfo rows through getDataByCurAudio, and either replaces or appends them, while
 * the adapter's load-more callback asks for the next page. Tapping a row hands the whole list to
 * the application and broadcasts pause, then play. The like button and the bottom dialog send
 * collect, cancel and delete requests and update rows when the replies arrive. An audio broadcast
 * receiver, registered in initDataAndEvent and unregistered in onDestroyView, refreshes the
 * playing marks.
 */
package com.vellavio.music.collect.ui

import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.collect.adapter.ItemCollectMusicAdapter
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.ui.SearchDetailActivity
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.ui.adapter.setSongCollected
import com.apkfuns.logutils.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * @Description:        查看音乐
 */
class CollectMusicFragment() : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    // The type travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /*数据*/
    lateinit var mAdapter: ItemCollectMusicAdapter
    /**
     * Set at the start of initDataAndEvent; onDestroyView, onResume, initService and
     * doAudioReceive all read it, so they need initDataAndEvent to have run first.
     */
    lateinit var mHPApplication: HPApplication
    private val mDatas: ArrayList<AudioInfo> = ArrayList()
    /**
     * Next page to request. Both initDataAndEvent and doSearchWord reset it to 1, and a reply
     * moves it on only while the server's lastPage is larger. With lastPage 3: page 1 sets it to
     * 2, page 2 sets it to 3, and page 3 leaves it at 3 and ends loading.
     */
    private var curpage = 1
    /**
     * Page size sent with every list request.
     */
    private var perpage = 20
    /**
     * Only the search endpoint reads this; null is sent as an empty string.
     */
    private var searchWord: String? = null
    /**
     * Reassigned on every getCollectByType call to the endpoint that matches type.
     */
    private lateinit var observable: Observable<NewBaseResponse<List<SongsBean>>>
    /**
     * Latest list subscription. doSearchWord disposes it so the reply of a superseded search no
     * longer reaches the adapter.
     */
    private var disposable: Disposable? = null
    private var allPage: Int? = 0
    /**
     * Read from the arguments on every access. requireArguments throws when no arguments were set,
     * and the !! throws when the "type" key is absent.
     */
    val type: String get() = requireArguments().getString("type")!!

    /* 播放列表*/
    private var playIndexPosition = -1 //播放index
    /**
     * Holds the uuid of the last tapped song; playItemMusic also copies it to the application's
     * playIndexHashID.
     */
    private var playIndexHash = "-1" //查看播放hash

    /**
     * Kept so that showBottomDialog can refuse to open a second dialog while this one is showing.
     */
    var dialog: MusicBottomDialog? = null

    /**
     * The adapter must exist before getCollectByType runs, because its reply handler writes into
     * mAdapter; the receiver is registered last, through initService.
     */
    override fun initDataAndEvent() {
        mHPApplication = (activity?.application) as HPApplication
        //先实例化Recyclerview，steup一些常用配置
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list)
        recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        //再实例化自定义Adapter
        mAdapter = ItemCollectMusicAdapter(type = type)
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        //设置Adapter加载更多的监听
        mAdapter.setOnLoadMoreListener(this, requireView()?.findViewById(R.id.rv_singer_song_list))
        //剩余5条时提前加载更多
        mAdapter.setPreLoadNumber(5)
        //item点击事件
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, BaseViewHolder>,
                view: View, i: Int
            ) {
                val info = mAdapter.getData()[i] as AudioInfo
                playItemMusic(info)

            }
        })
        // The adapter goes onto the same RecyclerView that the load-more listener was bound to.
        requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list)
            .setAdapter(mAdapter)
        // item button子控件点击事件
        mAdapter.setOnItemChildClickListener(object :
            BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, BaseViewHolder>,
                view: View,
                i: Int
            ) {

                // currentPos is remembered on every child click because deletePlaySongs later
                // removes the row at that index.
                var songsBean = (mAdapter.getData()[i] as AudioInfo).songsBean
                currentPos = i
                when (view.id) {
                    R.id.play_like -> {
                          // A user who is not logged in is sent to the login screen and the
                          // collected flag stays as it is.
                          if(UserHelper.isLogin()){
                              // The collected flag is flipped on the item before the request is
                              // sent. A failed request puts it back.
                              if (songsBean.collected) {
                                  (mAdapter.getData()[i] as AudioInfo).songsBean.collected = false
                                  cancelCollect("song", songsBean.source, songsBean.source_id)
                              } else {
                                  (mAdapter.getData()[i] as AudioInfo).songsBean.collected = true
                                  collect("song", songsBean.source, songsBean.source_id)
                              }
                          }else{

                              startActivity(Intent(activity, OneKeyLoginActivity::class.java))
                          }

                    }

                    // Builds the "more" menu. Every type gets share, add to play list and song
                    // info. History appends delete, and collect puts like at index 0, so a collect
                    // list shows [like, share, add to play list, song info].
                    R.id.tv_more_collect -> {
                        //更多 底部边框
                        var dataList = mutableListOf<BottomDialogBean>()
                        dataList.add(BottomDialogBean(getString(R.string.text_share), R.mipmap.ic_share_black, source = songsBean.source,source_id= songsBean.source_id))
                        dataList.add(BottomDialogBean(getString(R.string.add_play_list), R.mipmap.play_songslist, songBean = songsBean))
                        dataList.add(BottomDialogBean(getString(R.string.text_song_infor), R.mipmap.ic_song_infor, songBean = songsBean))
                        if (type == MyCollectionsListActivity.HISTORY_TYPE) {
                            dataList.add(BottomDialogBean(getString(R.string.text_delete), R.mipmap.ic_delete, songBean = songsBean))
                        } else if (type == MyCollectionsListActivity.COLLECT_TYPE) {
                            dataList.add(0, BottomDialogBean(getString(R.string.text_like), R.mipmap.play_love_press_new, songBean = songsBean))
                        }
                        showBottomDialog(songsBean?.name ?: "", dataList)
                    }
                }
            }
        })
        //请求活动数据
        curpage = 1
        // Loads the first page; later pages come through onLoadMoreRequested.
        getCollectByType()

        //播放音乐全部
        requireView().findViewById<RView>(R.id.play_list).setOnClickListener {
            //点击播放第一首
            (activity as BaseActivity).playItemMusic(mAdapter.getData()[0], (mAdapter.getData()))
        }


        // The three mode buttons pass codes 0, 1 and 3 for modeOne, modeAll and modeRandom.
        // onResume passes the same kind of code, read from getPlayModel, to set the initial state.
        requireView()?.findViewById<ImageView>(R.id.modeOne)?.let {
            it.setOnClickListener {
                (activity as BaseActivity).initPlayModeView(
                    0,
                    requireView()?.findViewById<ImageView>(R.id.modeAll),
                    requireView()?.findViewById<ImageView>(R.id.modeOne),
                    requireView()?.findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        }

        requireView()?.findViewById<ImageView>(R.id.modeAll)?.let {
            it.setOnClickListener {
                (activity as BaseActivity).initPlayModeView(
                    1,
                    requireView()?.findViewById<ImageView>(R.id.modeAll),
                    requireView()?.findViewById<ImageView>(R.id.modeOne),
                    requireView()?.findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        }


        requireView()?.findViewById<ImageView>(R.id.modeRandom)?.let {
            it.setOnClickListener {
                (activity as BaseActivity).initPlayModeView(
                    3,
                    requireView()?.findViewById<ImageView>(R.id.modeAll),
                    requireView()?.findViewById<ImageView>(R.id.modeOne),
                    requireView()?.findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        }


        initMenu()

        // Registers the audio receiver; onDestroyView undoes this.
        initService()


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same application context that initService registered with.
        mAudioBroadcastReceiver.unregisterReceiver(mHPApplication.getApplicationContext())
    }


    /*AudioBroadcastReceiver*/
    lateinit var mAudioBroadcastReceiver: AudioBroadcastReceiver
    /**
     * -1 means no row has been chosen through a child button yet; deletePlaySongs then removes no
     * row.
     */
    var currentPos = -1

    /**
     * Sends source, sourceId and type to the collect endpoint. The caller has already set the flag
     * to true, so success only needs a redraw; failure or an error code resets the flag to false
     * through setSongCollected.
     */
    private fun collect(type: String, source: String, source_id: String,icon: ImageView? =null) {
        val paramMap = mutableMapOf<String, String>()
        paramMap["source"] = source
        paramMap["sourceId"] = source_id
        paramMap["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .Newcollect(paramMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                println("BUG 进来了咯--啊是多少===-》"+it.code)
                // Only code 0 refreshes the list. Any other code puts the locally flipped flag
                // back.
                when(it.code){
                    0 -> {
                        println("BUG 进来了咯--啊是多少====-》》》》-----"+type)
                        when(type){
                            "song" -> mAdapter.notifyDataSetChanged()
                            else  -> {

                            }
                        }
                    }
                    else -> if (type == "song") mAdapter.setSongCollected(source, source_id, false)
                }

            }, {
                hideLoading()
                if (type == "song") mAdapter.setSongCollected(source, source_id, false)
            })
    }

    /**
     * With isRemove false (the like button), success clears the flag on the matching row and
     * failure sets it back to true. With isRemove true (the dialog), success removes the row and
     * failure changes nothing, because that path never flipped a flag.
     */
    private fun cancelCollect(type: String, source: String, source_id: String, isRemove: Boolean =false) {
        val paramMap = mutableMapOf<String, String>()
        paramMap["source"] = source
        paramMap["sourceId"] = source_id
        paramMap["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .NewcancelCollect(paramMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                when(it.code){
                    0 -> {
                     when(type){
                            "song" -> {
                                // Matches on source_id alone and takes the first hit. When nothing
                                // matches, info is null and neither branch changes a row.
                                var info = mAdapter.data.find { item ->
                                    item.songsBean?.source_id == source_id
                                }
                                if(isRemove){
                                    mAdapter.data.remove(info)
                                }else{
                                    info?.songsBean?.collected = false
                                }
                                mAdapter.notifyDataSetChanged()
                            }
                            else  -> {

                            }
                        }
                    }
                    else -> if (type == "song" && !isRemove) mAdapter.setSongCollected(source, source_id, true)
                }

            }, {
                hideLoading()
                if (type == "song" && !isRemove) mAdapter.setSongCollected(source, source_id, true)
            })
    }

    /**
     * Each call builds a new dialog from dataList, unless the current one is still showing.
     */
    private fun showBottomDialog( title: String, dataList: MutableList<BottomDialogBean>) {
        //弹框已显示时不重复弹出
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        dialog = MusicBottomDialog(requireActivity(), dataList, title, MusicBottomDialog.SONG)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
        dialog?.setOnClickBottom(object : MusicBottomDialog.OnClickBottom {
            override fun onItemClick(pos: Int) {
                //代表删除正在播放数据
                when (dataList[pos].text) {
                    getString(R.string.text_delete) -> {
                        val songBean = dataList[pos].songBean
                        val uuid = songBean?.uuid ?: ""

                        deletePlaySongs(uuid)

                    }
                }

            }

            // Dismisses the dialog first, then cancels the collection with isRemove true so the
            // row is dropped on success. The !! throws when the dialog passes a null song.
            override fun onCollectClick(imageView: ImageView,song: SongsBean?) {
        //取消收藏
                dialog?.dismiss()
              cancelCollect("song", song!!.source, song.source_id,true)

            }

        })
    }


    private fun initMenu() {
        if (mHPApplication.getCurAudioMessage() != null) {
            mHPApplication.getCurAudioInfo()
        }
    }


    /*音乐服务*/
    private fun initService() {
        // The receiver is built and registered with the application context, so it is
        // unregistered when this view is destroyed.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(
            mHPApplication.getApplicationContext(),
            mHPApplication
        )
        // The listener has to be attached before registration so that no early broadcast is
        // dropped.
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(mHPApplication.getApplicationContext()) //广播
    }


    /**
     * Forwards only non-null intents to doAudioReceive.
     */
    val mAudioReceiverListener: AudioBroadcastReceiver.AudioReceiverListener =
        object : AudioBroadcastReceiver.AudioReceiverListener {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null) doAudioReceive(context, intent)
            }
        }

    /**
     * 播放音乐
     */
    private fun playItemMusic(curAudioInfo: AudioInfo) {
        (activity as BaseActivity).getMHPApplication()
            .setCurAudioInfos(mAdapter.getData() as MutableList<AudioInfo>?)
        playIndexPosition = 0
        playIndexHash = curAudioInfo.songsBean.uuid
        (activity as BaseActivity).getMHPApplication()
            .playIndexHashID = playIndexHash
        (activity as BaseActivity).getMHPApplication() //刷新底部当前数据
            .curAudioInfo = curAudioInfo

        //暂停音乐service
        val intentPause = Intent("com.vellavio.pause.music")
        // This Android flag lets the broadcast also reach receivers in packages that are in the
        // stopped state.
        intentPause.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        (activity as BaseActivity).sendBroadcast(intentPause)

        //播放音乐service
        val intent = Intent("com.vellavio.play.music")
        // The message starts at progress 0 and carries the tapped song. It is stored in the
        // application and also sent as an extra under "com.vellavio.am.key" with the play
        // broadcast, after the pause broadcast.
        val audioMessage = AudioMessage()
        audioMessage.setPlayProgress(0)
        audioMessage.setAudioInfo(curAudioInfo)
        mHPApplication.setCurAudioMessage(audioMessage)
        intent.putExtra("com.vellavio.am.key", audioMessage)
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        //发送播放广播
        (activity as BaseActivity).sendBroadcast(intent)
    }


     /**
      * Deletes a history entry on the server by uuid. When errcode is 0 and a row was chosen, the
      * row at currentPos is removed, so that index must still point at the song the dialog was
      * opened for.
      */
     fun deletePlaySongs(uuid: String){
          showLoading(getString(R.string.text_sumbit_load))
         val paramMap =   mutableMapOf<String, String>()
         paramMap["uuid"] = uuid
         paramMap["type"] = "song"

        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .deletePlaySongs(paramMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                hideLoading()
                if (it.errcode == 0) {
                    //如果存在的当前数据的话在删除后同时也需要删除数据

                    if(currentPos != -1){
                    mAdapter.remove(currentPos)
                    mAdapter.notifyItemChanged(currentPos)
                    }
                    // Both toasts use the application instance, not this fragment's context.
                    ToastUtil.showToast(HPApplication.getInstance(),  getString(R.string.text_del_sucessful))
                } else {
                    ToastUtil.showToast(HPApplication.getInstance(),  it.msg)
                }
            }, {
                hideLoading()
            })


    }


    /**
     * The init action refreshes the playing marks and the like-update action only redraws. The
     * null action logs, and the play and pause actions are accepted without any change.
     */
    fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.getAction()
        if ("com.vellavio.null.music" == action) {
            LogUtils.e("空数据  ")
        } else if ("com.vellavio.init.music" == action) {
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            // Marks isPlay true only on the row whose uuid equals the current message's song uuid
            // and false on every other row. With no current message, the comparison is against
            // null.
            for (info in mAdapter.data) {
                if(info.songsBean.uuid == curAudioMessage?.audioInfo?.songsBean?.uuid){
                    info.songsBean.isPlay = true
                }else{
                    info.songsBean.isPlay = false
                }
            }
            mAdapter.notifyDataSetChanged()
            println("BUG 不是空数据是否sadada波房3啊--------===="+mAdapter.data.withIndex())

        } else if ("com.vellavio.service.play.music" == action) {
        } else if ("com.vellavio.service.pause.music" == action) {
        } else if ("com.vellavio.like.update.music" == action) {
            mAdapter.notifyDataSetChanged()
        }
    }

    //获取数据
    // 获取用户收藏 播放历史 等
    // COLLECT_TYPE 收藏接口
    fun getCollectByType() {
        // Shows the loading state; both the success handler and the error handler hide it again.
        showLoading()

        // COLLECT_TYPE uses the collection list and SEARCH_TYPE uses keyword search restricted to
        // "song". Every other type, history included, uses the song play history.
        observable = if (type == MyCollectionsListActivity.COLLECT_TYPE) {
            RetrofitUtil.obtainApi(ServiceApi::class.java).getNewCollectByType(curpage,perpage)
        } else if (type == SearchDetailActivity.SEARCH_TYPE) {
            RetrofitUtil.obtainApi(ServiceApi::class.java).keywordSearchPlaylist(curpage,perpage,searchWord ?: "","song")
        } else {
            RetrofitUtil.obtainApi(ServiceApi::class.java).getNewPlayHistorySongs(curpage,perpage,"song")
        }

        disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.errcode == 0) {
                // The server's lastPage decides whether another page is fetched.
                var allPage = it.lastPage
                // The first page replaces the adapter data and removes footers; later pages are
                // appended with addData.
                if (curpage == 1) {
                    if (it.data != null && it.data.size > 0) {
                        // Example: lastPage 1 on the first request makes curpage >= allPage, so
                        // the data is set and loading ends. lastPage 4 instead moves curpage to 2
                        // and leaves load-more open.
                        if (curpage >= allPage) {
                            mAdapter.setNewData(getDataByCurAudio(it))
                            mAdapter.removeAllFooterView()
                            //加载完成
                            mAdapter.loadMoreEnd(true)
                        } else {
                            curpage++
                            mAdapter.setNewData(getDataByCurAudio(it))
                            mAdapter.removeAllFooterView()
                            mAdapter.loadMoreComplete()
                        }
                    } else {
                        // An empty first page clears any old rows, for example from an earlier
                        // search, and ends loading.
                        mAdapter.data.clear()
                        mAdapter.notifyDataSetChanged()
                        mAdapter.loadMoreEnd(true)
                    }
                } else {
                    // An empty later page ends loading without touching the existing rows.
                    if (it.data == null || it.data.size == 0) {
                        mAdapter.loadMoreEnd(true)
                    } else {
                        if (curpage >= allPage) {
                            mAdapter.addData(getDataByCurAudio(it))
                            mAdapter.loadMoreEnd(true)
                        } else {
                            mAdapter.addData(getDataByCurAudio(it))
                            curpage++
                            //设置加载状态为完成
                            mAdapter.loadMoreComplete()
                        }
                    }
                }
                } else if (isAdded) {
                    // A non-zero errcode keeps the rows and marks load-more as failed, but only
                    // while the fragment is attached.
                    mAdapter.loadMoreFail()
                }

                // Runs after every successful reply, whatever the errcode, so the empty view
                // follows the current row count.
                upEmpty()
            }, {
                hideLoading()
                // A reply that comes before the page's view exists skips the adapter.
                if (isAdded) mAdapter.loadMoreFail()
                // The failure text only shows when the list is empty; with rows present, upEmpty
                // keeps the list visible.
                upEmpty(getString(R.string.text_data_fail))
            })
    }

    fun flashAdpter() {
        println("BUG 傻逼了吧")
    }

    //空显示
    private fun upEmpty(str: String = "") {
        // Returns early when the fragment is detached, because requireView would throw.
        if(!isAdded) return
        val size = mAdapter.data?.size
        // With rows present, the list is shown and the title bar is shown as well, except in
        // search mode. With no rows, the empty text is shown and both the list and the title bar
        // are hidden.
        if (size!! > 0) {
            requireView()?.findViewById<TextView>(R.id.empty)?.visibility = View.GONE
            requireView()?.findViewById<RecyclerView>(R.id.rv_singer_song_list)?.visibility = View.VISIBLE
            if (type != SearchDetailActivity.SEARCH_TYPE)
                requireView()?.findViewById<RelativeLayout>(R.id.rl_title)?.visibility = View.VISIBLE
        } else {
            // An empty str leaves whatever text the empty view already had.
            if (!TextUtils.isEmpty(str)) requireView().findViewById<TextView>(R.id.empty).setText(str)
            requireView()?.findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
            requireView()?.findViewById<RecyclerView>(R.id.rv_singer_song_list)?.visibility = View.GONE
            requireView()?.findViewById<RelativeLayout>(R.id.rl_title)?.visibility = View.GONE
        }
    }

    /**
     * 重新构建数据
     */
    private fun getDataByCurAudio(bean: NewBaseResponse<List<SongsBean>>?): ArrayList<AudioInfo> {
        // Wraps each SongsBean in a new AudioInfo. The current song is looked up only when
        // getPlayStatus returns 0 or 3, and a row gets isPlay true when its uuid equals that
        // song's uuid. A null bean yields an empty list.
        if (bean == null) return arrayListOf()
        val playStatus = (activity as BaseActivity).getMHPApplication().getPlayStatus()
        var curAudioInfo: AudioInfo?  = if (playStatus == 0 || playStatus == 3) {
            (activity as BaseActivity).getMHPApplication()?.getCurAudioInfo()
        } else {
            null
        }
        var mDatas = ArrayList<AudioInfo>()
        for (listBean in bean.data) {
            val songListDetailBean = AudioInfo()
            songListDetailBean.songsBean = listBean
            curAudioInfo?.let {
                if (listBean.uuid == it.songsBean.uuid) {
                    songListDetailBean.songsBean.isPlay = true
                }
            }
            mDatas.add(songListDetailBean)
        }
        return mDatas
    }

    /**
     * The list, the empty text, the title bar and the mode buttons are all looked up in this
     * layout.
     */
    override fun layoutResId() = R.layout.fragment_singer_music_list
    override fun initDataAndEventLazy() {
    }



    /**
     * 加载更多
     */
    override fun onLoadMoreRequested() {
        // curpage was already moved forward by the previous reply, so this requests the following
        // page.
        getCollectByType()
    }

    //更新模式
    override fun onResume() {
        // Sets the mode buttons from the application's stored play model each time the page
        // resumes. The last argument is false here, while the button clicks pass true.
        super.onResume()
        (activity as BaseActivity).initPlayModeView(
            mHPApplication.getPlayModel(),
            requireView()?.findViewById(R.id.modeAll),
            requireView()?.findViewById(R.id.modeOne),
            requireView()?.findViewById(R.id.modeRandom),
            false
        )
    }

    /**
     * Disposes the pending request, stores the word and restarts from page 1, so the first-page
     * branch replaces the old results.
     */
    fun doSearchWord(search: String?) {
        disposable?.dispose()
        searchWord = search
        curpage = 1
        getCollectByType()
    }
}
