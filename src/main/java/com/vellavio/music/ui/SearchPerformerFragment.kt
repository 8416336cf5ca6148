/*
 * Shows paged artist search results in a list that grows as the user scrolls. doSearchWord cancels
 * any request still running, resets paging to page 1 and calls getSearch. getSearch fetches page
 * curpage and either replaces the list (page 1) or appends to it, and the adapter's load-more
 * callback calls getSearch again for the next page. curpage only moves forward when a full page of
 * perpage items arrives, so a shorter page ends paging. After each reply, upEmpty switches between
 * the list and the empty text, and initDataAndEvent must run before any search because mAdapter is
 * set there.
 */
package com.vellavio.music.ui

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.bean.ArtistBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.SearchPerformerAdapter
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchPerformerFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Set in initDataAndEvent; getSearch reads it on every successful reply, so searching before
     * setup throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: SearchPerformerAdapter
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * Next page number to request; it starts at 1 and increases only after a page returns exactly
     * perpage items.
     */
    private var curpage = 1
    /**
     * Page size; a reply with fewer items than this is treated as the last page.
     */
    private var perpage = 20
    private var searchWord: String? = null
    /**
     * Kept so doSearchWord can cancel a request that is still running.
     */
    private var searchDisposable: Disposable? = null
    override fun layoutResId(): Int {
        return R.layout.fragment_singer_music_list
    }

    override fun initDataAndEvent() {
        requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = SearchPerformerAdapter()
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        // Load-more requests come back through onLoadMoreRequested, which makes this fragment
        // drive paging for that recycler view.
        mAdapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.rv_singer_song_list))
        mAdapter.setPreLoadNumber(5)
        // The position indexes the adapter's data directly, and the item's uuid opens the artist
        // detail screen.
        mAdapter.setOnItemClickListener { _, _, i ->
            val bean: ArtistBean = mAdapter.data[i] as ArtistBean
            SingerDetailActivity.start(activity, bean.uuid)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).adapter = mAdapter
    }

    override fun initDataAndEventLazy() {

    }

    fun getSearch() {
        searchDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java)
            .keywordSearchArtist(
                curpage,
                perpage,
                searchWord ?: "",
                "artist"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                skeletonScreen?.hide()
                // Only errcode 0 is used as data; any other code marks the load-more footer as
                // failed and keeps the current rows.
                if (response.errcode == 0) {
                    val lst = response.data
                    // The first page replaces whatever a previous keyword left in the list.
                    if (curpage == 1) {
                        if (lst != null && lst.size > 0) {
                            // With perpage 20, a first page of 12 items is shown and paging ends;
                            // curpage stays 1.
                            if (lst.size < perpage) {
                                mAdapter.setNewData(lst)
                                mAdapter.removeAllFooterView()
                                //加载到底的布局
                                mAdapter.loadMoreEnd(true)
                            } else {
                                // With a full first page of 20, curpage becomes 2 so the next
                                // load-more asks for page 2.
                                curpage++
                                mAdapter.setNewData(lst)
                                //移除之前添加的所有的底部布局
                                mAdapter.removeAllFooterView()
                                //加载更多完成
                                mAdapter.loadMoreComplete()
                            }

                        } else {
                            // An empty or missing first page still replaces the old rows, so
                            // upEmpty can decide whether the empty text shows.
                            mAdapter.setNewData(lst)
                            println("BUG 我是需要建立大口大---")
                        }
                    } else {
                        // Later pages are appended, so rows from earlier pages stay in place.
                        if (lst != null && lst.size != 0) {
                            if (lst.size < perpage) {
                                mAdapter.addData(lst)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                mAdapter.addData(lst)
                                curpage++
                                //加载更多完成
                                mAdapter.loadMoreComplete()
                            }
                        } else {
                            // An empty later page ends paging without changing curpage.
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                } else if (isAdded) {
                    mAdapter.loadMoreFail()
                }
                // No message is passed here, so any text already in the empty view stays as it is.
                upEmpty()
            }, {
                // The failure text only shows when the list holds no items. Otherwise the existing
                // rows stay visible. A reply that comes before the page's view exists skips the
                // adapter.
                if (isAdded) mAdapter.loadMoreFail()
                upEmpty(getString(R.string.text_data_fail))
            })
    }

    /**
     * Shows the list when it has rows, and otherwise shows the empty view. A non-empty str
     * replaces the empty text only in the second case. The method does nothing when the fragment
     * is detached or the layout has no empty view.
     */
    private fun upEmpty(str: String = "") {
        if (!isAdded) {
            return
        }
        if (requireView().findViewById<TextView>(R.id.empty) == null) {
            return
        }
        if (mAdapter.data.size > 0) {
            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).visibility =
                View.VISIBLE
        } else {
            if (!TextUtils.isEmpty(str)) {
                requireView().findViewById<TextView>(R.id.empty).text = str
            }
            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list).visibility =
                View.GONE
        }
    }

    /**
     * Disposing first stops a reply for the old keyword from being mixed into the new results;
     * setting curpage to 1 makes the next reply replace the list.
     */
    fun doSearchWord(search: String?) {
        searchDisposable?.dispose()
        searchWord = search
        curpage = 1
        getSearch()
    }

    override fun onLoadMoreRequested() {
        getSearch()
    }
}
