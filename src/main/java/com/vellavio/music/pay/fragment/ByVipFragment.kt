/*
 * Shows the user's "vip" orders in a RecyclerView, fetched page by page from ServiceApi.orderList
 * with load-more on scroll. The first page is requested from initDataAndEvent. Later pages come
 * through onLoadMoreRequested, which reuses curpage. After any successful load, onResume resets to
 * page 1 and fetches again. Page 1 replaces the adapter's rows and later pages append to them, and
 * every response, good or failed, ends in upEmpty choosing between the empty view and the list.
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

class ByVipFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    // Page sent with the next request, starting at 1. It moves forward only after a full page of
    // perpage items, so the request after a short page asks for the same page again.
    private var curpage = 1
    private var perpage = 10
    private var type = "vip"
    private lateinit var mAdapter: OrderLIstAdapter
    // Set to false only by a response with code 0; until then onResume does not reload.
    private var isFirstLoadData = true

    override fun layoutResId(): Int = R.layout.fragment_singer_music_list

    override fun initDataAndEvent() {
        requireView().rv_singer_song_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = OrderLIstAdapter()
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, requireView().rv_singer_song_list)
        // Asks for the next page while five items still remain before the end of the list.
        mAdapter.setPreLoadNumber(5)
        requireView().rv_singer_song_list.adapter = mAdapter
        curpage = 1
        getOrderListByType(type)
    }

    override fun initDataAndEventLazy() {
    }

    // Uses its type parameter, which both callers fill from the field. Example with perpage 10:
    // page 1 brings 10 items, so the rows are replaced, curpage goes to 2 and load-more stays
    // open. Page 2 brings 7 items, which are appended and load-more closes, with curpage still at
    // 2.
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
                        } else {//数据为空
                            // Clears rows from a previous load, such as before the onResume
                            // refresh, when page 1 comes back empty.
                            mAdapter.setNewData(null)
                            //列表已经无法向下滚动时，不显示底部图标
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
                // A thrown error is handled like a non-zero code: only pages after the first mark
                // load-more as failed.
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

    // Skips the view update when the fragment is no longer added, since a response can arrive
    // after that point and requireView would then throw.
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
