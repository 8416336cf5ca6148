/*
 * Shows a paged list of coupons of one type, fetched from the service API 20 at a time.
 * initDataAndEvent wires the adapter's load-more callback and requests page 1. Each successful
 * response either replaces or appends the list, advances curpage only when a full page arrives,
 * and tells the adapter whether more pages exist. A matching EventBus string event restarts from
 * page 1; the fragment registers in initDataAndEvent and unregisters in onDestroy.
 */
package com.vellavio.music.home.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.home.adapter.CardVoucherAdapter
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_recyclerview.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 优惠券界面
 */
class CardVoucherFragment() : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    // The type travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(type: Int) : this() { arguments = Bundle().apply { putInt("type", type) } }
    val type: Int get() = requireArguments().getInt("type")
    /**
     * The page the request fetches. Page 1 replaces the list and any later page appends to it.
     */
    private var curpage = 1
    /**
     * Page size sent with every request; a response shorter than this is treated as the last page.
     */
    private var perpage = 20
    lateinit var mAdapter: CardVoucherAdapter

    /**
     * The adapter must exist before the first request, because the response handler writes into
     * mAdapter. Resetting curpage makes that request ask for page 1.
     */
    override fun initDataAndEvent() {
        EventBus.getDefault().register(this)
        rv_data.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        mAdapter = CardVoucherAdapter(type)
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rv_data)
        // Load-more fires once the list is scrolled to within 5 items of its end.
        mAdapter.setPreLoadNumber(5)
        rv_data.adapter = mAdapter
        curpage = 1
        getCardVoucherList()
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. Example
     * with perpage 20: page 1 returning 20 items sets curpage to 2 and keeps load-more enabled. A
     * following page of 7 items is appended and load-more ends, with curpage left at 2.
     */
    fun getCardVoucherList() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .getUserCoupon(type, curpage, perpage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // A non-zero errcode leaves the list and curpage unchanged, and only the
                    // empty-view check runs.
                    if (it.errcode == 0) {
                        val list = it.data
                        if (curpage == 1) {
                            // Clearing first means an empty or null page 1 ends with an empty list
                            // rather than old entries.
                            mAdapter.data.clear()
                            mAdapter.notifyDataSetChanged()
                            if (list != null && list.isNotEmpty()) {
                                if (list.size < perpage) {
                                    mAdapter.setNewData(list)
                                    mAdapter.removeAllFooterView()
                                    // A short first page is the whole result, so load-more ends;
                                    // the true argument hides the end-of-list view.
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    // curpage only advances on a full page, so the next load-more
                                    // asks for the following page.
                                    curpage++
                                    mAdapter.setNewData(list)
                                    mAdapter.removeAllFooterView()
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        } else {
                            if (list != null && list.isNotEmpty()) {
                                if (list.size < perpage) {
                                    mAdapter.addData(list)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    mAdapter.addData(list)
                                    curpage++
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        }
                    }
                    // This runs after every successful response, errcode failures included, so the
                    // empty view follows the adapter's contents.
                    upEmpty()
                }, {
                    // On a request error curpage is unchanged, so the next load-more asks for the
                    // same page again.
                    hideLoading()
                    upEmpty()
                })
    }

    private fun upEmpty() {
        // The callback can arrive after the fragment is detached, and this check stops view access
        // in that case.
        if (!isAdded) {
            return
        }
        if (mAdapter.data.size > 0) {
            empty.visibility = View.GONE
            rv_data.visibility = View.VISIBLE
        } else {
            empty.visibility = View.VISIBLE
            rv_data.visibility = View.GONE
        }
    }

    /**
     * The adapter calls this near the end of the list, when curpage already points at the next
     * page.
     */
    override fun onLoadMoreRequested() {
        getCardVoucherList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: String) {

        // Any other string is ignored.
        if (event == REFRESH) {
            curpage = 1
            getCardVoucherList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_recyclerview
    }

    override fun initDataAndEventLazy() {
    }
}
