/*
 * Shows a paged question-and-answer list and lets the user post a reply to one entry. Pages come
 * from the qaList API on an IO thread and are handled on the main thread, where they either
 * replace or extend the adapter's data; the adapter calls back into onLoadMoreRequested for later
 * pages. The curpage and perpage fields hold the paging state between requests. A reply needs
 * showInputLyaout to run first, because it stores the target uuid and row position that the send
 * button reads; hiddenInputLayout closes the input bar again. All requests sit in one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.vellavio.music.qa.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.qa.adapter.QaListdapter
import com.vellavio.music.qa.bean.RepliesBean
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.InputMethodUtils
import com.vellavio.music.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.activity_qa_list_layout.*

class QaListActivity: BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    companion object {

        /**
         * Lives in the companion object, so every instance in the process shares it; once the
         * first onResume sets it to true, no later resume triggers a reload.
         */
        private var isFirstLoadData = false

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, QaListActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun layoutResId(): Int {
        return R.layout.activity_qa_list_layout
    }

    // The row uuid and adapter position saved by showInputLyaout; the send button does nothing
    // while mUuid is still null.
    private var mUuid: String? = null
    private var mPosition = 0

    private lateinit var mAdapter: QaListdapter

    private val disposables = CompositeDisposable()

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        list.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = QaListdapter()
        list.adapter = mAdapter

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any scroll of the list closes the reply bar. The scroll-change listener exists only
            // on API 23 and later, so older devices keep the bar open while scrolling.
            list.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> hiddenInputLayout() }
        }
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, list)
        // Asks the adapter to request the next page while five items remain below the visible
        // area.
        mAdapter.setPreLoadNumber(5)

        iv_back.setOnClickListener { finish() }

        send.setOnClickListener { mUuid?.let { it1 -> this.sendReply(it1, mPosition) } }

        curpage = 1
        getQaList()
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMarginBottom() = false
    override fun isShowMusicMenu() = false

    override fun onResume() {
        super.onResume()
        if (!isFirstLoadData) {
            isFirstLoadData = true
            curpage = 1
            getQaList()
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    // curpage is the next page to fetch. It only advances after a page comes back full, that is
    // with exactly perpage items.
    private var curpage = 1
    private var perpage = 20
    private fun getQaList() {
        showLoading()
        // The requested page is captured here so the callback checks the page it asked for, even
        // if curpage has changed by the time the response arrives.
        val page = curpage
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java).qaList(page, perpage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data ->
                            hideLoading()
                            if (data.code == 0) {
                                val items = data.data.data
                                // Page 1 replaces the data. With 20 items curpage becomes 2 and
                                // more pages may load; with 7 items the list is complete and
                                // loading stops.
                                if (page == 1) {
                                    if (items != null && items.size > 0) {
                                        if (items.size < perpage) {
                                            mAdapter.setNewData(items)
                                            mAdapter.loadMoreEnd(true)
                                        } else {
                                            curpage = page + 1
                                            mAdapter.setNewData(items)
                                            mAdapter.loadMoreComplete()
                                        }
                                    } else {
                                        // An empty first page removes any footers and ends paging,
                                        // which leaves upEmpty to show the empty view.
                                        mAdapter.removeAllFooterView()
                                        mAdapter.loadMoreEnd(true)
                                    }
                                    skeletonScreen?.hide()
                                } else {
                                    // Later pages append their items. An empty page or one shorter
                                    // than perpage ends paging without advancing curpage.
                                    if (items == null || items.size == 0) {
                                        mAdapter.loadMoreEnd(true)
                                    } else {
                                        if (items.size < perpage) {
                                            mAdapter.addData(items)
                                            mAdapter.loadMoreEnd(true)
                                        } else {
                                            mAdapter.addData(items)
                                            curpage++
                                            mAdapter.loadMoreComplete()
                                        }
                                    }
                                }
                            } else {
                                // A nonzero code is treated like a network error: the skeleton is
                                // hidden and the load-more footer is set to its failed state.
                                skeletonScreen?.hide()
                                mAdapter.loadMoreFail()
                            }
                            // Runs after every successful response, so the choice between the
                            // empty view and the list follows the adapter's current data.
                            upEmpty()
                        },
                        { error ->
                            hideLoading()
                            skeletonScreen?.hide()
                            mAdapter.loadMoreFail()
                        }
                ))

    }

    // Shows the empty view when the adapter has no rows and the list otherwise. Any exception
    // thrown while doing this is caught and ignored.
    private fun upEmpty() {
        try {
            if (mAdapter.data.size > 0) {
                empty.visibility = View.GONE
                list.visibility = View.VISIBLE
            } else {
                empty.visibility = View.VISIBLE
                list.visibility = View.GONE
            }
        } catch (e: Exception) { }
    }

    /**
     * 回复
     */
    private fun sendReply(ide: String, position: Int) {
        val pra = HashMap<String, String>()
        // A blank comment shows a toast and sends nothing.
        if (et_comment.text.toString().isEmpty()) {
            ToastUtil.showToast(this, "请输入内容再发送")
            return
        }
        pra["text"] = et_comment.text.toString()
        showLoading(getString(R.string.text_sumbit_load))
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java).qaReply(ide, pra)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { data ->
                            hideLoading()
                            if (data.code == 0) {
                                // On success the new reply is added on the client side: the row's
                                // replies are copied into a new list and a reply built from the
                                // current user is appended.
                                var mdata1 = mAdapter.data[position].replies
                                val lastone = mdata1[mdata1.size - 1]
                                var newOne = RepliesBean()
                                val newList = mutableListOf<RepliesBean>()
                                newList.addAll(mdata1)
                                newOne.user = UserHelper.getUserinfo()
                                // The new reply takes its staff value from the last existing reply
                                // in the row.
                                newOne.staff = lastone.staff
                                // The text is read here before hiddenInputLayout clears
                                // et_comment; swapping these steps would save an empty reply.
                                newOne.text = et_comment.text.toString()
                                newList.add(newOne)
                                // Replacing the list and calling notifyDataSetChanged redraws
                                // every row to show the appended reply.
                                mAdapter.data[position].replies = newList
                                mAdapter.notifyDataSetChanged()
                                hiddenInputLayout()
                            }
                        },
                        { error ->
                            hideLoading()
                        }  // net error
                ))
    }

    override fun onLoadMoreRequested() { getQaList() }

    // Clears the text, resets the flag, hides the bar and closes the keyboard. Scrolling the list
    // and a successful reply both call it.
    fun hiddenInputLayout(){
        et_comment.setText("")
        isShowComment.set(false)
        input_layer.visibility = View.GONE
        hideKeyboard(this, et_comment as View)
    }

    private val isShowComment = AtomicBoolean(false)
    // Stores the target row for sendReply, then shows the input bar and opens the soft keyboard on
    // the comment field.
    fun showInputLyaout(uuid: String, position: Int) {
        mUuid = uuid
        mPosition = position
        isShowComment.set(true)
        input_layer.visibility = View.VISIBLE
        InputMethodUtils.showSoftKeyboard(et_comment)

    }
}
