/*
 * Lists the user's orders of type "song" page by page from ServiceApi.orderList, in a RecyclerView
 * that loads more rows as it scrolls. initDataAndEvent builds the adapter and requests page 1. The
 * adapter then calls onLoadMoreRequested near the bottom of the list, which fetches whatever page
 * curpage holds, and onResume starts again at page 1 once a load has succeeded. Each response
 * either replaces the rows (page 1) or appends to them, then upEmpty swaps between the empty view
 * and the list.
 */
package com.vellavio.music.pay.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pay.adapter.OrderLIstAdapter
import com.vellavio.music.pay.bean.ByListResponseBean
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_singer_music_list.view.*

class ByMusicFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    // Next page to request, counted from 1; it advances only when a response fills a whole page of
    // perpage items, so a short or empty page leaves it on the same page.
    private var curpage = 1
    private var perpage = 10
    private var type = "song"
    private lateinit var mAdapter: OrderLIstAdapter
    // Turns false only after a response with code 0, so onResume refreshes only once a load has
    // succeeded.
    private var isFirstLoadData = true


    override fun layoutResId(): Int = R.layout.fragment_singer_music_list

    override fun initDataAndEvent() {
        requireView().rv_singer_song_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = OrderLIstAdapter()
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, requireView().rv_singer_song_list)
        // Lets the adapter ask for the next page while five items are still left before the end of
        // the list, not only at the last row.
        mAdapter.setPreLoadNumber(5)
        requireView().rv_singer_song_list.adapter = mAdapter
        curpage = 1
        getOrderListByType(type)
    }

    override fun initDataAndEventLazy() {
    }

    // Sends the type argument, not the field, though both callers pass the field. Example with
    // perpage 10: page 1 returns 10 items, so the rows are replaced, curpage becomes 2 and
    // load-more stays on. Page 2 then returns 4 items, which are appended, load-more ends and
    // curpage stays at 2.
    fun getOrderListByType(type: String) {
        showLoading()
        RetrofitUtil
            .obtainApi(ServiceApi::class.java)
            .orderList(curpage, perpage, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: BaseResponse<ByListResponseBean> ->
                hideLoading()
                if (t.code == 0) {//请求成功
                    val data = t.data.data
                    if (curpage == 1) {
                        if (data != null && data.isNotEmpty()) {
                            //当前获取到的数据小于分页数量，设置为没有更多数据
                            if (data.size < perpage) {
                                mAdapter.setNewData(data)
                                mAdapter.removeAllFooterView()
                                //列表已经无法向下滚动时，不显示底部图标
                                mAdapter.loadMoreEnd(true)
                            } else {
                                //当前页加1
                                curpage += 1
                                mAdapter.setNewData(data)
                                mAdapter.removeAllFooterView()
                                mAdapter.loadMoreComplete()
                            }
                        } else {
                            // An empty first page clears any rows left from an earlier load, such
                            // as before the refresh in onResume.
                            mAdapter.setNewData(null)
                            mAdapter.loadMoreEnd(true)
                        }
                    } else {
                        if (data != null && data.isNotEmpty()) {
                            if (data.size < perpage) {
                                mAdapter.addData(data)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                mAdapter.addData(data)
                                //当前页加1
                                curpage += 1
                                mAdapter.loadMoreComplete()
                            }
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    isFirstLoadData = false
                } else if (curpage > 1) {
                    mAdapter.loadMoreFail()
                }
                upEmpty()
            }, {
                hideLoading()
                // Same split as for a bad code: a failed page 1 changes no rows, and only later
                // pages mark load-more as failed.
                if (curpage > 1) mAdapter.loadMoreFail()
                //异常错误
                upEmpty()
            })
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoadData) { //非第一次进入
            curpage = 1
            getOrderListByType(type)
        }
    }

    override fun onLoadMoreRequested() {
        getOrderListByType(type)
    }

    // Stops early when the fragment is no longer added, since a late response could arrive when
    // requireView would throw.
    private fun upEmpty() {
        if (!isAdded) {
            return
        }
        if (mAdapter.data.size > 0) {
            requireView().empty.visibility = View.GONE
            requireView().rv_singer_song_list.visibility = View.VISIBLE
        } else {
            requireView().empty.visibility = View.VISIBLE
            requireView().rv_singer_song_list.visibility = View.GONE
        }
    }
}
