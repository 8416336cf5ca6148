/*
 * Shows a paged list of system messages in a RecyclerView, with a shimmering skeleton placeholder
 * until the first page arrives. initDataAndEvent sets up the adapter, the load-more listener and
 * the click handlers, then requests page 1. Each later page is fetched when the adapter calls
 * onLoadMoreRequested, which runs getSystemData again. The shared curpage counter advances only
 * after a full page of perpage items arrives, so a short or empty page ends paging and a failure
 * leaves the same page to be requested again.
 */
package com.vellavio.music.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.SystemMessageDataBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.SystemMessageAdapter
import com.vellavio.music.ui.bean.SystemMessageBean
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_message_activity.*

class MessageActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    override fun layoutResId(): Int {
        return R.layout.layout_message_activity
    }

    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    override fun isShowMusicMenu(): Boolean = false
    override fun isShowMusicMarginBottom(): Boolean = false

    override fun loadData(isRestoreInstance: Boolean) {
    }

    lateinit var mAdapter:SystemMessageAdapter
    private val mSystemList = mutableListOf<SystemMessageBean>()
    // Page number sent with the next request. It starts at 1 and is incremented only in the
    // full-page branches of getSystemData.
    private var curpage:Int = 1
    // Used both as the requested page size and as the threshold that decides whether more pages
    // may exist.
    private var perpage:Int = 20

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        // recyclerview
        mAdapter = SystemMessageAdapter(mSystemList)
        rv_system_message.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_system_message.adapter = mAdapter
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rv_system_message)
        // Makes the adapter request the next page while 5 items are still left before the end of
        // the list, instead of at the very last item.
        mAdapter.setPreLoadNumber(5)

        // The skeleton stands in for the real rows until skeletonScreen.hide() runs, after the
        // first page's response or after any failure.
        skeletonScreen = Skeleton.bind(rv_system_message)
                .adapter(mAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(2000)
                .color(R.color.color_c8c9ca)
                .load(R.layout.skeleton_item_system_layout)
                .show()

        mAdapter.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener{
            // The message is marked read only in memory, by giving it a ReadBean when read is
            // null. notifyDataSetChanged then redraws the list so the change shows.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                //已读
                if((mAdapter.data[position]).data.read == null) (mAdapter.data[position]).data.read = SystemMessageDataBean.ReadBean()
                val data = (mAdapter.data[position]).data
                MyWebViewActivity.start(this@MessageActivity, data.url, data.title)
                mAdapter.notifyDataSetChanged()
            }
        })
        // Resetting to page 1 makes the first response take the setNewData branch, which replaces
        // the list rather than appending to it.
        curpage = 1
        this.iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })
        getSystemData()
    }

    fun getSystemData() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .getSysmsg( curpage, perpage )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( object : Consumer<BaseResponse<SystemMessageDataBean>> {
                    override fun accept(t: BaseResponse<SystemMessageDataBean>) {
                        hideLoading()
                        // Any code other than 0 is treated like a failed request: curpage stays
                        // unchanged, so the next load-more asks for the same page again.
                        if(t.code == 0) {
                            val dataList : MutableList<SystemMessageDataBean.DataBean>?  = t.data.data
                            // Example: if page 1 returns 20 items, curpage becomes 2 and
                            // loadMoreComplete allows another request. If it returns 12 items,
                            // loadMoreEnd(true) stops paging. An empty first page removes the
                            // footers and also ends paging.
                            if(curpage == 1) {
                                if (dataList!=null && dataList.size>0) {
                                    if(dataList.size < perpage) {
                                        mAdapter.setNewData(getSystemList(dataList))
                                        mAdapter.loadMoreEnd(true)
                                    }else {
                                        curpage ++
                                        mAdapter.setNewData(getSystemList(dataList))
                                        mAdapter.loadMoreComplete()
                                    }
                                }
                                else {
                                    mAdapter.removeAllFooterView()
                                    mAdapter.loadMoreEnd(true)
                                }
                                skeletonScreen?.hide()
                            }
                            else {
                                // Later pages are appended with addData and follow the same rule:
                                // a full page of 20 moves to the next page, while fewer or none
                                // ends loading.
                                if (dataList!=null && dataList.size>0) {
                                    if(dataList.size < perpage) {
                                        mAdapter.addData(getSystemList(dataList))
                                        mAdapter.loadMoreEnd(true)
                                    } else {
                                        mAdapter.addData(getSystemList(dataList))
                                        curpage ++
                                        mAdapter.loadMoreComplete()
                                    }
                                }
                                else {
                                    mAdapter.loadMoreEnd(true)
                                }
                            }
                        } else {
                            skeletonScreen?.hide()
                            mAdapter.loadMoreFail()
                        }
                    }
                } ,  object : Consumer<Throwable> {
                    // Network or parsing errors are handled like a non-zero code, with the loading
                    // indicator and skeleton hidden as well.
                    override fun accept(t: Throwable?) {
                        hideLoading()
                        skeletonScreen?.hide()
                        mAdapter.loadMoreFail()
                    }
                })
    }

    // Wraps each DataBean in a new SystemMessageBean and keeps the server's order. An empty input
    // gives an empty list.
    private fun getSystemList(dataList: List<SystemMessageDataBean.DataBean>): MutableList<SystemMessageBean> {
        var systemList = ArrayList<SystemMessageBean>()
        dataList.forEach {
            var item: SystemMessageBean = SystemMessageBean()
            item.data = it
            systemList.add(item)
        }
        return systemList
    }


    // Called by the adapter when the list scrolls near its end. It fetches whatever page curpage
    // currently holds.
    override fun onLoadMoreRequested() {
        getSystemData()
    }
}
