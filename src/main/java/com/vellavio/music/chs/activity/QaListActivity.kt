/*
 * Shows a paged list of questions and answers fetched through ServiceApi.qaList and lets the user
 * reply to one entry. getQaList requests the page held in curpage and either replaces the adapter
 * data (page 1) or appends to it, advancing curpage only when a full page arrives; the adapter's
 * load-more callback drives the following pages. showInputLyaout records which entry is being
 * answered, the send button passes that entry to sendReply, and a successful reply is appended to
 * that entry locally before the input layer is hidden. Every request is added to one
 * CompositeDisposable that is cleared in onDestroy.
 */
package com.vellavio.music.chs.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.adpter.QaListdapter
import com.vellavio.music.chs.bean.QaListBean
import com.vellavio.music.chs.bean.RepliesBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.AlpineLoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.bravitra.music.user.UserHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_qa_list_layout.*

import java.util.concurrent.atomic.AtomicBoolean

class QaListActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Uuid of the entry the input layer was opened for; it stays null until showInputLyaout runs,
     * so the send button does nothing before then.
     */
    private var mUuid: String? = null
    /**
     * Index into the adapter data of that entry, used by sendReply to find the replies to extend.
     */
    private var mPosition: Int = 0

    /*骨架*/
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    /*评论*/
    private val isShowComment = AtomicBoolean(false)

    /**
     * Next page to request, starting at 1; perpage is both the page size sent to the server and
     * the threshold for deciding that a page was the last one.
     */
    private var curpage = 1
    private var perpage = 20

    private lateinit var mAdapter: QaListdapter

    private val disposables = CompositeDisposable()

    override fun layoutResId(): Int {
        return R.layout.activity_qa_list_layout
    }


    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        list.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = QaListdapter()
        list.adapter = mAdapter

        // setOnScrollChangeListener on View exists only from API 23, so on older devices scrolling
        // does not hide the input layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            list.setOnScrollChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int -> hiddenInputLayout() }
        }


        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, list)
        // Load-more starts once the list is within five items of its end, before the user reaches
        // the footer.
        mAdapter.preLoadNumber = 5

        iv_back.setOnClickListener {
            finish()
        }


        //send
        send.setOnClickListener {
            mUuid?.let {
                sendReply(it, mPosition)
            }
        }
        // Resetting to page 1 makes the response replace the adapter data rather than append to
        // it.
        isFirstLoadData = true
        curpage = 1
        getQaList()
    }


    override fun onResume() {
        super.onResume()
        // The flag lives in the companion object, so it is shared by all instances and outlives
        // this activity; the shown methods only ever set it to true, so this reload runs only
        // while it is still false.
        if (!isFirstLoadData) {
            isFirstLoadData = true
            curpage = 1
            getQaList()
        }
    }

    override fun onDestroy() {
        // Disposing pending requests keeps their callbacks from touching the views of a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, QaListActivity::class.java)
            context.startActivity(starter)
        }

        private var isFirstLoadData = false
    }

    private fun getQaList() {
        showLoading()
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
                .qaList(curpage, perpage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseBeanListResponse ->
                    hideLoading()

                    if (baseBeanListResponse.code == 0) {
                        //成功
                        val data = (baseBeanListResponse.data as QaListBean).data

                        if (curpage == 1) {
                            if (data != null && data.size > 0) {
                                // A short first page means there is nothing more: with perpage 20,
                                // a page of 12 items is shown and load-more is ended, while a page
                                // of 20 items moves curpage to 2.
                                if (data.size < perpage) {
                                    mAdapter.setNewData(data)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    curpage++
                                    mAdapter.setNewData(data)
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                mAdapter.removeAllFooterView()
                                mAdapter.loadMoreEnd(true)
                            }

                            skeletonScreen?.hide()
                        } else {
                            if (data != null && data.size != 0) {
                                //最后一页
                                if (data.size < perpage) {
                                    mAdapter.addData(data)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    mAdapter.addData(data)
                                    curpage++
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        }

                    } else {
                        // A non-zero code and a thrown error both end in loadMoreFail, so the
                        // adapter lets the user retry the same page; only the success path reaches
                        // upEmpty.
                        skeletonScreen?.hide()
                        mAdapter.loadMoreFail()

                    }

                    upEmpty()
                }) { throwable ->
                    hideLoading()
                    //失败
                    skeletonScreen?.hide()
                    mAdapter.loadMoreFail()
                })
    }


    private fun upEmpty() {
        try {
            // Shows the empty view instead of the list when the adapter holds no items.
            if (mAdapter.data.size > 0) {
                empty.visibility = View.GONE

                list.visibility = View.VISIBLE
            } else {
                empty.visibility = View.VISIBLE

                list.visibility = View.GONE
            }
        } catch (e: Exception) {
        }

    }

    private fun sendReply(uuid: String, position: Int) {
        val map = HashMap<String, String>()
        // Blank input is rejected with a toast and no request is sent.
        if(et_comment.text.toString().length == 0){
            ToastUtil.showToast("请输入内容再发送")
            return
        }
        map["text"] = et_comment.text.toString()
        showLoading(getString(R.string.text_sumbit_load))
        disposables.add(RetrofitUtil.obtainApi(ServiceApi::class.java)
                .qaReply(uuid, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseBeanResponse ->
                    hideLoading()

                    //成功
                    if (baseBeanResponse.code == 0) {
                        // Builds a new replies list from the existing one plus the user's reply,
                        // taking the staff value from the last existing reply when there is one.
                        val replies = mAdapter.data[position].replies
                        val repliesBean = replies.lastOrNull()
                        val reply = RepliesBean()
                        val lis: MutableList<RepliesBean> = arrayListOf()

                        lis.addAll(replies)
                        reply.user = UserHelper.getUserinfo()
                        if (repliesBean != null) reply.staff = repliesBean.staff
                        // The text is read here, before hiddenInputLayout clears the field;
                        // reversing these steps would store an empty reply.
                        reply.text = et_comment.text.toString()
                        lis.add(reply)
                        mAdapter.data[position].replies = lis
                        mAdapter.notifyDataSetChanged()
                        hiddenInputLayout()
                    }

                }) { throwable ->
                    //失败
                    hideLoading()
                })
    }


    /**
     * Requests whatever page curpage points to, which getQaList advanced after the previous full
     * page.
     */
    override fun onLoadMoreRequested() {
        getQaList()
    }

    //隐藏
    fun hiddenInputLayout() {
        // Clearing the text means a later send with no new input is rejected by sendReply.
        et_comment.setText("")
        isShowComment.set(false)
        input_layer.visibility = View.GONE
        hideKeyboard(this, et_comment)
    }

    //显示
    fun showInputLyaout(uuid: String, position: Int) {
        mUuid = uuid
        mPosition = position
        isShowComment.set(true)
        input_layer.visibility = View.VISIBLE
        showSoftKeyboard(et_comment)
    }


}
