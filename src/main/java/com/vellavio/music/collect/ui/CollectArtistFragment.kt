/*
 * Shows a paged list whose source is picked by the "type" argument: collected items, a playlist
 * keyword search, or play history filtered to playlists. initDataAndEvent builds the list and
 * adapter and asks for page 1. The adapter's load-more callback calls getCollectByType again for
 * each later page. doSearchWord restarts from page 1 with a new keyword. curpage is the shared
 * page cursor and moves forward only after a successful page that is not the last, so a retry asks
 * for the same page. After each response, upEmpty switches between the list and the empty text.
 */
package com.vellavio.music.collect.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.collect.adapter.CollectItemSingerAdapter
import com.vellavio.music.config.ContentConfig
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.ui.PlayListDetailActivity
import com.vellavio.music.ui.SearchDetailActivity
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CollectArtistFragment() : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener{
    // The type travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /**
     * Throws if the arguments or the "type" key are missing, so the fragment must be built through
     * the one-argument constructor.
     */
    val type: String get() = requireArguments().getString("type")!!
    /**
     * Set only in initDataAndEvent; the response callbacks use it, so it must be initialized
     * before any request completes.
     */
    lateinit var mAdapter: CollectItemSingerAdapter
    /**
     * Rebuilt on every call of getCollectByType for the current type, page and keyword.
     */
    private var observable: Observable<NewBaseResponse<List<SongsBean>>>? = null
    /**
     * Null until doSearchWord runs; the search request then sends an empty string.
     */
    private   var searchWord:String? = null
    /**
     * The next 1-based page to request; with lastPage 3 it goes 1, 2, 3 and then stays at 3 once
     * paging has ended.
     */
    private var curpage = 1
    /**
     * Page size sent with every request.
     */
    private val perpage = 20

    private var isFirstLoadData = true
    /**
     * Subscription of the latest request; only doSearchWord disposes it.
     */
    private var disposable: Disposable? = null
    override fun layoutResId(): Int {
        return R.layout.fragment_singer_music_list
    }

    /**
     * 初始化列表、条目点击事件并加载第一页
     */
    override fun initDataAndEvent() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        mAdapter = CollectItemSingerAdapter()
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        // Makes the adapter call onLoadMoreRequested when the list nears its end.
        mAdapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.rv_singer_song_list))
        mAdapter.preLoadNumber = 5
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes the adapter's data directly, so every row must be a SongsBean.
                val songsBean = mAdapter.data[position] as SongsBean
                // The click is ignored if the fragment is detached and has no activity.
                activity?.let {
                    PlayListDetailActivity.start(it, songsBean.source, songsBean.source_id, "", view.findViewById(R.id.singer_pic))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).adapter = mAdapter
        // Resets the cursor so that running the setup again reloads from the first page.
        curpage = 1
        getCollectByType()
    }

    /**
     * COLLECT_TYPE：收藏歌单
     * SEARCH_TYPE：搜索歌单
     * 其他：最近播放
     */
    fun getCollectByType() {
        showLoading()
        // Any type other than the collect and search values falls through to play history.
        if (type == MyCollectionsListActivity.COLLECT_TYPE) {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).getNewCollectByPlay(curpage,perpage)
        } else if(type == SearchDetailActivity.SEARCH_TYPE){
            // A null keyword is sent as an empty string.
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).keywordSearchPlaylist(curpage,perpage,searchWord?:"",ContentConfig.PLAYLIST)
        }else {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).getNewPlayHistorySongs(curpage,perpage, ContentConfig.PLAYLIST)
        }
        // The request runs on the io scheduler and results come back on the main thread, where the
        // adapter and views may be changed.
        disposable = observable!!.subscribeOn(Schedulers.io( )).    observeOn(AndroidSchedulers.mainThread( )).
            subscribe({
            hideLoading()
            // A nonzero errcode on page 1 changes no data and only refreshes the empty view.
            if (it.errcode == 0 ) {
                val data = it.data
                val lastPage =it.lastPage
                // Page 1 replaces the adapter's rows, and later pages append to them.
                if (curpage == 1){
                    if (data != null && data.size > 0){
                        // For example, with lastPage 1 the first page is the whole result, so
                        // paging stops at once.
                        if (curpage>= lastPage){
                            mAdapter.setNewData(data)
                            mAdapter.removeAllFooterView()
                            mAdapter.loadMoreEnd(true)
                        }else{
                            // Advanced before the next request, so the next load-more asks for
                            // page 2.
                            curpage++
                            mAdapter.setNewData(data)
                            mAdapter.removeAllFooterView()
                            mAdapter.loadMoreComplete()
                        }
                    }else{
                        // An empty first page clears old rows, such as those of a previous search,
                        // so upEmpty shows the empty text.
                        mAdapter.data.clear()
                        mAdapter.notifyDataSetChanged()
                        mAdapter.loadMoreEnd(true)
                    }

                }else{
                    // An empty later page ends paging and leaves curpage unchanged.
                    if (data == null || data.size == 0) {
                        mAdapter.loadMoreEnd(true)
                    }else{
                        // For example, with curpage 3 and lastPage 3, the page is appended and
                        // load-more stops.
                        if (curpage>= lastPage){
                            mAdapter.addData(data)
                            mAdapter.loadMoreEnd(true)
                        }else{
                            mAdapter.addData(data)
                            curpage++
                            mAdapter.loadMoreComplete()
                        }
                    }
                }

                isFirstLoadData = false
            } else if (curpage > 1) {
                mAdapter.loadMoreFail()
            }
            // Runs after every successful response, so the empty text tracks whether the adapter
            // now holds rows.
            upEmpty()
        }, {
                // Network or parsing errors: the failure text is shown only if the list is empty.
                hideLoading()
                mAdapter.loadMoreFail()
                upEmpty(getString(R.string.text_data_fail))
        })
    }

    /**
     * The text is replaced only when str is non-empty, so the default keeps whatever the empty
     * view already shows.
     */
    private fun upEmpty(str: String = "") {
        // Returns early when the fragment is not attached, because requireView would fail then.
        if (!isAdded) {//未附加到Activity时不更新视图
            return
        }

        try{
            if (mAdapter.getData().size > 0) {
                requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).visibility = View.VISIBLE
            } else {
                if (!TextUtils.isEmpty(str)) {
                    requireView().findViewById<TextView>(R.id.empty).text = str
                }
                requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).visibility = View.GONE
            }
        }catch (e:Exception){
        }
    }


    override fun initDataAndEventLazy() {

    }
    /**
     * curpage already points at the next page because a successful load advanced it.
     */
    override fun onLoadMoreRequested() {
        getCollectByType()
    }
    fun doSearchWord(search: String?) {
        this.searchWord = search
        // Cancels the pending request so an old response cannot overwrite results for the new
        // keyword.
        disposable?.dispose()
        curpage = 1
        getCollectByType()
    }
}
