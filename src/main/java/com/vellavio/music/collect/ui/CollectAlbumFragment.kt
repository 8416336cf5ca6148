/*
 * Shows a paged album list of collections, search results or play history, choosing the endpoint
 * from the type kept in the fragment arguments. initDataAndEvent builds the adapter and fetches
 * page one. Scrolling near the end calls onLoadMoreRequested, which fetches the page held in
 * curpage, and doSearchWord restarts at page one with a new keyword. Page one replaces the list
 * and later pages are appended; curpage moves forward while pages remain. After each response
 * upEmpty switches between the list and the empty label, and tapping an album opens its detail
 * screen.
 */
package com.vellavio.music.collect.ui

import android.os.Bundle
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.CollectAlbum
import com.vellavio.music.collect.adapter.CollectItemAlbumAdapter
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.ui.SearchDetailActivity
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_singer_music_list.*

@SuppressLint("ValidFragment")
class CollectAlbumFragment() : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    // The type travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    val type: String get() = requireArguments().getString("type")!!
    lateinit var mAdapter: CollectItemAlbumAdapter
    private lateinit var observable: Observable<NewBaseResponse<List<CollectAlbum>>>
    private var searchWord: String? = null
    // Next page to request, starting at 1; it only advances after a successful page that is not
    // the last.
    private var curpage = 1
    private var perpage = 20
    private var isFirstLoadData = true
    // Subscription of the latest request, kept so doSearchWord can cancel it before starting a new
    // query.
    private var disposable: Disposable? = null

    override fun layoutResId(): Int = R.layout.fragment_singer_music_list

    override fun initDataAndEventLazy() {
    }

    override fun initDataAndEvent() {
        rv_singer_song_list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        mAdapter = CollectItemAlbumAdapter()
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rv_singer_song_list)
        // Load-more fires once the list scrolls to within five items of its end.
        mAdapter.setPreLoadNumber(5)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Opens the album detail by its source and source id and passes the tapped cover
                // view; nothing happens if the fragment has no activity.
                val mCollectAlbum = mAdapter.data[i] as CollectAlbum
                System.out.println("BUG 进入之类来饿了----")
                activity?.let { AlbumListDetailActivity.start(it, mCollectAlbum.source, mCollectAlbum.source_id, view.findViewById<ImageView>(R.id.album_pic)) }
            }
        })
        rv_singer_song_list.adapter = mAdapter
        curpage = 1
        getCollectByType()
    }


    fun getCollectByType() {
        showLoading()
        // Any type other than collect or search falls through to the play-history endpoint; search
        // sends an empty keyword when none was set.
        if (type == MyCollectionsListActivity.COLLECT_TYPE) {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).getNewCollectByAlbum(curpage, perpage)
        } else if (type == SearchDetailActivity.SEARCH_TYPE) {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).keywordSearchAlbum(curpage, perpage, searchWord ?: "", "album")
        } else {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).getNewPlayHistoryAlbum(curpage, perpage, "album")
        }
        disposable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                {

                    hideLoading()
                    if (it.errcode == 0) {
                        mAdapter.notifyDataSetChanged()
                        // Page one replaces the adapter data and drops footers, while later pages
                        // are appended. For example, with lastPage 3, page 1 sets curpage to 2 and
                        // page 2 sets it to 3; page 3 then meets curpage >= lastPage and ends
                        // loading.
                        if (curpage == 1) {
                            val playList = it.data
                            if (playList != null && playList.isNotEmpty()) {
                                if (curpage >= it.lastPage) {
                                    mAdapter.setNewData(it.data)
                                    mAdapter.removeAllFooterView()
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    curpage++
                                    mAdapter.setNewData(it.data)
                                    mAdapter.removeAllFooterView()
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                // An empty first page clears the old rows, so a search with no
                                // hits shows the empty label instead of stale albums.
                                mAdapter.data.clear()
                                mAdapter.notifyDataSetChanged()
                                mAdapter.loadMoreEnd(true)
                                System.out.println("BUG 我是需要建立大口大---")
                            }
                        } else {
                            val list = it.data
                            // An empty later page ends loading without changing curpage.
                            if (list == null || list.size == 0) {
                                mAdapter.loadMoreEnd(true)
                            } else {
                                if (curpage >= it.lastPage) {
                                    mAdapter.addData(it.data)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    mAdapter.addData(it.data)
                                    curpage++
                                    mAdapter.loadMoreComplete()
                                }
                            }
                        }
                        isFirstLoadData = false
                    } else if (curpage > 1) {
                        mAdapter.loadMoreFail()
                    }
                    upEmpty()
                }, {
            // Network or parse failures stop the spinner and mark a pending load-more as failed.
            // If no rows exist, the failure text is shown.
            hideLoading()
            if (curpage > 1) mAdapter.loadMoreFail()
            upEmpty(getString(R.string.text_data_fail))
        }
        )
    }

    /**
     * 空字段
     */
    private fun upEmpty(str: String = "") {
        // Results can arrive after the fragment is detached, so the views are only touched while
        // it is added.
        if (!isAdded) return
        if (empty != null) {
            if (mAdapter.data.size > 0) {
                empty.visibility = View.GONE
                rv_singer_song_list.visibility = View.VISIBLE
            } else {
                // An empty str keeps the label's current text.
                if (!TextUtils.isEmpty(str)) empty.text = str
                empty.visibility = View.VISIBLE
                rv_singer_song_list.visibility = View.GONE
            }
        }
    }

    override fun onLoadMoreRequested() {
        getCollectByType()
    }

    fun doSearchWord(search: String?) {
        searchWord = search
        // Cancelling the pending request stops an older query's response from being applied after
        // the page reset.
        disposable?.dispose()
        curpage = 1
        getCollectByType()
    }


}
