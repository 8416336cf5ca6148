/*
 * Loads and lists one type of point records, a page at a time. initDataAndEvent builds the list
 * adapter, registers the fragment as its load-more listener and asks for page 1. Later pages come
 * through onLoadMoreRequested. curpage moves forward only after a full page, and a shorter page
 * ends loading. Every response also refreshes the parent activity's totals and switches between
 * the list and the empty view.
 */
package com.vellavio.music.home.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import com.vellavio.music.home.bean.PointDetailData
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.view.View

import kotlinx.android.synthetic.main.fragment_recyclerview.*

class PointDetailFragment() : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener{
    // The type travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(type: Int) : this() { arguments = Bundle().apply { putInt("type", type) } }
    // Read from the arguments on each access. requireArguments throws if the no-argument
    // constructor was used and nothing set arguments.
    val type: Int get() = requireArguments().getInt("type")

    override fun layoutResId(): Int {
        return R.layout.fragment_recyclerview
    }

    private var mAdapter: BaseQuickAdapter<PointDetailData, BaseViewHolder>? = null

    // This is the 1-based page to ask for next. It moves forward only after a full page, so a
    // failed request repeats the same page number.
    private var curpage = 1

    // A response with exactly this many items counts as full, which means more may follow.
    private var perpage = 30

    override fun initDataAndEvent() {


        mAdapter = object : BaseQuickAdapter<PointDetailData, BaseViewHolder>(R.layout.item_point_detail){
            override fun convert(holder: BaseViewHolder, item: PointDetailData) {
                holder.setText(R.id.tv_point_content,item.description)
                holder.setText(R.id.tv_point_time,item.created_at)
                holder.setText(R.id.tv_point,"+"+item.points)
            }
        }
        rv_data.layoutManager = LinearLayoutManager(activity)
        // Scrolling to the end of rv_data calls onLoadMoreRequested.
        mAdapter?.setOnLoadMoreListener(this, rv_data)
        rv_data.adapter = mAdapter
        pointDetail()
    }




    override fun initDataAndEventLazy() {

    }




    fun pointDetail() {
        // The loading indicator is shown for every request, including load-more pages.
        showLoading()
        val mService = RetrofitUtil.obtainApi(ServiceApi::class.java)
        mService
                .pointDetail(type.toString(),perpage,curpage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pointDetail ->
                    hideLoading()
                    // Only errcode 0 is treated as success. Any other code fails the load-more
                    // footer.
                    if(pointDetail.errcode==0) {
                        val data = pointDetail.data
                        (activity as PointDetailActivity).setPoint(pointDetail.remainPoints,pointDetail.userPoints)

                        // A page shorter than perpage is the last one
                        if (curpage == 1) {
                            if (data != null && data.size > 0) {
                                // For example, 12 items with perpage 30 replace the list and end
                                // loading, and curpage stays 1. With 30 items, curpage becomes 2.
                                if (data.size < perpage) {
                                    mAdapter?.setNewData(data)
                                    mAdapter?.removeAllFooterView()
                                    mAdapter?.loadMoreEnd(true)
                                } else {
                                    curpage++
                                    mAdapter?.setNewData( data)
                                    mAdapter?.removeAllFooterView()
                                    mAdapter?.loadMoreComplete()
                                }
                            } else {
                                // An empty first page leaves the list as it was and stops further
                                // loading.
                                mAdapter?.loadMoreEnd(true)
                            }
                        } else {
                            if (data != null && data.size != 0) {
                                // For example, page 2 with 30 items is appended and curpage
                                // becomes 3. If page 3 then brings 5 items, they are appended and
                                // loading ends.
                                if (data.size < perpage) {
                                    mAdapter?.addData(data)
                                    mAdapter?.loadMoreEnd(true)
                                } else {
                                    mAdapter?.addData(data)
                                    curpage++
                                    mAdapter?.loadMoreComplete()
                                }
                            } else {
                                mAdapter?.loadMoreEnd(true)
                            }
                        }
                    } else {
                        // A refused page can be asked for again from the footer.
                        mAdapter?.loadMoreFail()
                    }

                    // The empty view is re-checked after every reply, whatever the outcome.
                    upEmpty()
                }) { throwable ->
                    hideLoading()
                    // On a network or parse error, curpage is unchanged, so a retry from the
                    // footer asks for the same page.
                    mAdapter?.loadMoreFail()
                    upEmpty()

                }

    }

    private fun upEmpty() {
        // A reply can arrive after the fragment is detached. Returning here avoids touching
        // resources and views in that state.
        if (!isAdded)
            return
        if (mAdapter!!.data.size > 0) {
            empty.visibility = View.GONE
            rv_data.visibility = View.VISIBLE
        } else {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
            // minimum dimensions first.
            val drawable = resources.getDrawable(R.mipmap.ic_empty_point)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            empty.setCompoundDrawables(null, drawable, null, null)
            empty.text = getString(R.string.text_empty_point)
            empty.visibility = View.VISIBLE
            rv_data.visibility = View.GONE
        }
    }


    override fun onLoadMoreRequested() {
        // Asks for curpage, which the last full page has already advanced.
        pointDetail()
    }
}
