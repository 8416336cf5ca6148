/*
 * Shows a paged feed in a RecyclerView, with a shimmering skeleton covering it until the first
 * page answers. Pages of 20 come from ServiceApi.getNewPyq, and the adapter's load-more callback
 * appends further pages. A user request also decides whether the send button is visible. Row child
 * clicks open comments, share the item or toggle its like, and the like result is written back
 * into that row. The companion flag isFirstLoadData makes onResume reload page 1 after the send
 * screen is opened, and one CompositeDisposable holds every request until onDestroy.
 */
package com.vellavio.music.pyq.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.UmInitConfig
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.DevicesBean
import com.vellavio.music.bean.UserBean
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pyq.adapter.VipPyqAdapter
import com.vellavio.music.pyq.bean.PyqItemBean
import com.vellavio.music.pyq.bean.PyqLikeBean
import com.vellavio.music.qa.ui.QaSendActivity
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.vellavio.music.user.UserHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VipPyqActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mAdapter: VipPyqAdapter
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    private val disposables = CompositeDisposable()

    /**
     * Next page to request. getPyq advances it only after a full page arrives, so a failed or
     * short response leaves it unchanged and a retry asks for the same page again.
     */
    private var curpage = 1
    private var perpage = 20

    override fun initDataAndEvent() {

        setStatusBarColor(resources.getColor(R.color.transparent))

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = VipPyqAdapter()
        findViewById<RecyclerView>(R.id.list).adapter = mAdapter
        // Ten placeholder rows built from the item layout stay visible until a page-1 response or
        // any failure calls hide.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.list))
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)
            .count(10)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.item_vip_pqy_layout)
            .show()
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                when(view.id){
                    R.id.com_cnt -> {
                        val intent = Intent(this@VipPyqActivity, VipPyqCommentActivity::class.java)
                        // The clicked position indexes mAdapter.data directly, and the item is
                        // read as a PyqItemBean to pass its uuid under the key "uuid".
                        intent.putExtra("uuid", (mAdapter.data[i] as PyqItemBean).uuid)
                        startActivity(intent)
                    }
                    R.id.share -> {
                        UmInitConfig.getInstance().getShareMomentContent(this@VipPyqActivity, "postMoment", (mAdapter.data[i] as PyqItemBean).uuid)
                    }
                    R.id.iv_zan -> {
                        // The position is passed along so the like response can update that exact
                        // row.
                        setPyqLike((mAdapter.data[i] as PyqItemBean).uuid, i)
                    }
                }
            }

        })
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.list))
        // With the library's preload number, load-more fires when scrolling comes within 5 items
        // of the end, not only at the last row.
        mAdapter.setPreLoadNumber(5)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // reload the list on the next resume, after returning from the send page
            isFirstLoadData = false
            val intent = Intent(mContext, QaSendActivity::class.java)
            intent.putExtra(QaSendActivity.SEND_TYPE, QaSendActivity.SEND_VIP_PYQ)
            startActivity(intent)
        }
        // Set before the first request so the onResume that follows creation does not fetch page 1
        // a second time.
        isFirstLoadData = true
        curpage = 1
        getPyq()

        getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // For example, tapping send sets the flag false, and on return this branch resets curpage
        // to 1 and fetches again, so setNewData replaces the list.
        if (!isFirstLoadData) {
            isFirstLoadData = true
            curpage = 1
            getPyq()
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_vip_pyq_layout
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun onDestroy() {
        // Disposing pending requests here keeps their callbacks from touching views after the
        // activity is gone.
        disposables.clear()
        super.onDestroy()
    }

    private fun getUserInfo() {
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getUserInfoMine()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<BaseResponse<UserInfoBean>> { response ->
                if (response.code == 0) {
                    val userInfo: UserBean = response.data.user
                    UserHelper.setUserInfo(userInfo)
                    val userDevices: List<DevicesBean> = response.data.devices
                    UserHelper.setUserDevices(userDevices)

                    // The button shows only when can_post is exactly 1; null or any other value
                    // hides it. A failed request is swallowed, leaving the layout's default
                    // visibility.
                    if (userInfo.can_post != null && userInfo.can_post == 1) {
                        findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_send).visibility = View.GONE
                    }
                }
            }, Consumer<Throwable> { }))
    }

    private fun getPyq(){
        showLoading()


        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getNewPyq(curpage, perpage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: NewBaseResponse<List<PyqItemBean>?> ->
                hideLoading()
                if (response.errcode == 0) {

                    val listBean=response.data

                    // Page-1 trace: 20 items call setNewData, advance curpage to 2 and reopen
                    // load-more. 7 items are shown, loading ends with its end view hidden, and
                    // curpage stays 1.
                    if(curpage==1) {
                        if (listBean != null && listBean.size > 0) {
                            if (listBean.size < perpage) {
                                mAdapter.setNewData(listBean)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                curpage++
                                mAdapter.setNewData(listBean)
                                mAdapter.loadMoreComplete()
                            }
                        } else {
                            // With no items on the first page, footers are removed and load-more
                            // is closed, so no further page is requested.
                            mAdapter.removeAllFooterView()
                            mAdapter.loadMoreEnd(true)
                        }

                        // The skeleton is hidden after either page-1 outcome, but later pages
                        // never touch it.
                        if(skeletonScreen!=null){
                            skeletonScreen!!.hide()
                        }
                    }else{
                        // Later pages follow the same size rule. Empty ends loading. Fewer than
                        // perpage is appended and ends loading. A full page is appended and
                        // curpage advances.
                        if(listBean==null || listBean.size==0){
                            mAdapter.loadMoreEnd(true)
                        }else if(listBean.size < perpage){
                            mAdapter.addData(listBean)
                            mAdapter.loadMoreEnd(true)
                        }else{
                            mAdapter.addData(listBean)
                            curpage++
                            mAdapter.loadMoreComplete()
                        }
                    }
                }else{
                    // A nonzero errcode is handled like a network error: the skeleton is hidden
                    // and load-more is marked failed so the adapter can retry.
                    if(skeletonScreen!=null){
                        skeletonScreen!!.hide()
                    }
                    mAdapter.loadMoreFail()
                }
            }) { throwable: Throwable? ->
                hideLoading()
                if(skeletonScreen!=null){
                    skeletonScreen!!.hide()
                }
                mAdapter.loadMoreFail()
            })
    }

    private fun setPyqLike(uuid: String, position: Int){
        showLoading()
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
            .pyqLike(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: BaseResponse<PyqLikeBean> ->
                hideLoading()
                // The server's liked and like_cnt overwrite the row's values instead of being
                // toggled locally. Any other code, or an error, leaves the row as it was.
                if (response.code == 0) {
                    (mAdapter.data[position] as PyqItemBean).liked=response.data.liked
                    (mAdapter.data[position] as PyqItemBean).like_cnt=response.data.like_cnt
                    // Redraws every visible row, although only one item changed.
                    mAdapter.notifyDataSetChanged()
                }
            }) { throwable: Throwable? ->
                hideLoading()
            })
    }

    /**
     * Reuses getPyq with the current curpage, which the previous response has already advanced
     * when that page was full.
     */
    override fun onLoadMoreRequested() {
        getPyq()
    }

    companion object {
        /**
         * Starts false; initDataAndEvent sets it before its own page-1 request, so the first onResume does not repeat it.
         */
        private var isFirstLoadData = false
        /**
         * Lets Java callers write VipPyqActivity.start(context) without going through Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, VipPyqActivity::class.java)
            context.startActivity(intent)
        }
    }
}
