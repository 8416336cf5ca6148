/*
 * Shows one post, identified by the "uuid" intent extra, with its author, text, images, like state
 * and comments, and lets the user like it and add comments. initDataAndEvent wires the views and
 * starts getCom, which fills the header, the image grid and the comment list from one response.
 * addCom and getCom share the comments list: getCom replaces its contents, while addCom appends a
 * locally built entry after the server accepts the comment. Every request runs on the io scheduler
 * and delivers its result on the main thread, so the callbacks touch views directly.
 */
package com.vellavio.music.pyq.ui

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.Comment
import com.vellavio.music.bean.UserInfo
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.pyq.adapter.CommentAdapter
import com.vellavio.music.pyq.adapter.VipPyqImageAdapter
import com.vellavio.music.ui.widgets.SquareImageView
import com.vellavio.music.user.UserHelper
import com.ap.mt.m08.util.ToastUtil
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VipPyqCommentActivity : BaseActivity() {
    /**
     * Assigned in initDataAndEvent before getCom is called, which matters because getCom's
     * callbacks use it.
     */
    private lateinit var mAdapter: CommentAdapter
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * The same list instance is passed to setNewData on every refresh, so the adapter always shows
     * this list's current contents.
     */
    var comments: MutableList<Comment> = ArrayList()
    override fun layoutResId(): Int = R.layout.activity_vip_pyq_comment

    /**
     * Used by getCurrentMinDate to format a time at minute precision, as year-month-day
     * hour:minute.
     */
    private val NOMAL_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    override fun initDataAndEvent() {
        // May be null when the extra is missing; each use below falls back to "" and still sends
        // the request.
        val uuid = intent?.getStringExtra("uuid")
        setStatusBarColor(getResources().getColor(R.color.color_f5f5f5))

        val rv_list = findViewById<RecyclerView>(R.id.rv_list)
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView, which
        // addCom scrolls to the bottom.
        rv_list.isNestedScrollingEnabled = false
        rv_list.layoutManager = LinearLayoutManager(this)
        mAdapter = CommentAdapter()
        rv_list.adapter = mAdapter

        // Called only after mAdapter is set, since the success callback writes into it.
        getCom(uuid ?: "")

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            setPyqLike(uuid ?: "")
        }

        // Submits only for an UNSPECIFIED or SEARCH action that comes with a KeyEvent, such as a
        // hardware Enter; returning false lets the default editor handling run as well.
        findViewById<REditText>(R.id.et_comment).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (event != null) {
                    val comment = findViewById<REditText>(R.id.et_comment).text.toString().trim()
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtil.showShortToast(this.applicationContext, getString(R.string.text_no_comment))
                    } else {
                        addCom(uuid ?: "", comment)
                    }
                }
            }
            false
        }
        // Uses the same check as the editor action: trimmed text that is empty only shows a toast
        // and sends nothing.
        findViewById<RTextView>(R.id.tv_release).setOnClickListener {
            val comment = findViewById<REditText>(R.id.et_comment).text.toString().trim()
            if (TextUtils.isEmpty(comment)) {
                ToastUtil.showShortToast(this.applicationContext, getString(R.string.text_no_comment))
            } else {
                addCom(uuid ?: "", comment)
            }
        }
    }

    private fun getCom(uuid: String) {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).getCom(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.errcode == 0) {
                    val tv_name = findViewById<TextView>(R.id.tv_name)
                    tv_name.text = it.data.userInfo?.name
                    // The date shows only when audit_at has at least 10 characters, so
                    // subSequence(0, 10) stays in range; a 19-character timestamp keeps its first
                    // 10 characters.
                    if ((it?.data?.audit_at ?: "").length > 9) {
                        val tv_time = findViewById<TextView>(R.id.tv_time)
                        tv_time.text = it.data.audit_at!!.subSequence(0, 10)
                    }
                    val tv_text = findViewById<TextView>(R.id.tv_text)
                    tv_text.text = it.data.text
                    Glide.with(mContext).load(it.data.userInfo?.avatar)
                        .into(findViewById<ImageView>(R.id.iv_header))
                    val tv_co_num = findViewById<TextView>(R.id.tv_co_num)
                    tv_co_num.text = it.data.like_cnt.toString()


                    // vipStatus 2 shows the svip icon and 1 the vip icon; any other value, or null
                    // user info, hides the badge.
                    if (it.data.userInfo?.vipStatus == 2) {
                        findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_vip).setImageDrawable(mContext.resources.getDrawable( R.mipmap.icon_svip1))
                    } else if(it.data.userInfo?.vipStatus==1){
                        findViewById<ImageView>(R.id.iv_vip).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_vip).setImageDrawable(mContext.resources.getDrawable(R.mipmap.icon_vip1))

                    }else{
                        findViewById<ImageView>(R.id.iv_vip).visibility = View.GONE
                    }
                    // Selects the filled or empty heart from the liked flag in the response.
                    if (it?.data?.liked!!) {
                        findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.ic_mb_like)
                    } else {
                        findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.ic_mb_unlike)
                    }
                    // Column count: one image gives 1 column and two give 2; any other count,
                    // including zero, gives 3, so four images fill one row of three and a row of
                    // one.
                    if (it.data.image_url.size == 1) {
                        findViewById<RecyclerView>(R.id.pic_list).layoutManager =
                            GridLayoutManager(mContext, 1)
                    } else if (it.data.image_url.size == 2) {
                        findViewById<RecyclerView>(R.id.pic_list).layoutManager =
                            GridLayoutManager(mContext, 2)
                    } else {
                        findViewById<RecyclerView>(R.id.pic_list).layoutManager =
                            GridLayoutManager(mContext, 3)
                    }
                    val adapter = VipPyqImageAdapter(it.data.image_url)

                    findViewById<RecyclerView>(R.id.pic_list).adapter = adapter

                    // Opens the preview with the tapped URL and that cell's SquareImageView.
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val url = adapter.data[position] as String
                        val imageView: SquareImageView = view.findViewById(R.id.pic)
                        VipPyqPreviewActivity.start(
                            mContext,
                            url,
                            "pyqImage",
                            imageView
                        )
                    }

                    // Clearing first keeps a repeated load from duplicating comments.
                    comments.clear()
                    comments.addAll(it.data.comments)
                    mAdapter.setNewData(comments)
                } else {
                    // On a non-zero errcode the header views keep their previous content; only the
                    // skeleton and the list's load-more state change.
                    skeletonScreen?.hide()
                    mAdapter.loadMoreFail()
                }
            }, {
                hideLoading()
                skeletonScreen?.hide()
                mAdapter.loadMoreFail()
            })
    }

    /**
     * Sends the post id and text as a map with the keys "postId" and "comments".
     */
    private fun addCom(postId: String, content: String) {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["postId"] = postId
        hashMap["comments"] = content
        RetrofitUtil.obtainApi(ServiceApi::class.java).addCom(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.errcode == 0) {
                    // The new comment is built from the cached user info and stamped with the
                    // current minute, so the list is not refetched.
                    val userinfo = UserHelper.getUserinfo()
                    val userInfo = UserInfo()
                    userInfo.name = userinfo?.name
                    userInfo.avatar = userinfo?.avatar_url
                    userInfo.created_at = getCurrentMinDate()
                    val comment = Comment(content, userInfo)
                    findViewById<REditText>(R.id.et_comment).setText("")
                    // Appends to the shared list, then passes it again so the adapter redraws with
                    // the new entry.
                    comments.add(comment)
                    mAdapter.setNewData(comments)
                    // post waits until the new row has been laid out, so fullScroll reaches the
                    // real bottom.
                    findViewById<NestedScrollView>(R.id.nsv)?.post {
                        findViewById<NestedScrollView>(R.id.nsv)?.fullScroll(View.FOCUS_DOWN)
                    }
                    ToastUtil.showShortToast(
                        this.applicationContext,
                        getString(R.string.text_comment_successful)
                    )
                } else {
                    // On a non-zero errcode the server's msg is shown and the input text is kept.
                    ToastUtil.showShortToast(this.applicationContext, it.msg)
                }
            }, {
                // On a request failure the exception message is shown, or the exception's toString
                // if there is no message.
                ToastUtil.showShortToast(this.applicationContext, it.message ?: it.toString())
            })
    }

    /**
     * Formats the current time with NOMAL_FORMAT, so seconds are dropped.
     */
    fun getCurrentMinDate(): String {
        val currentTime = Date(System.currentTimeMillis())
        return NOMAL_FORMAT.format(currentTime)
    }

    /**
     * The icon follows the liked value the server returns; the icon is not flipped locally. A
     * non-zero code or an error, whose handler is empty, leaves it unchanged.
     */
    private fun setPyqLike(uuid: String) {
        RetrofitUtil.obtainApi(ServiceApi::class.java).pyqLike(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This response is checked through its code field, while the other two responses
                // use errcode.
                if (it.code == 0) {
                    if (it.data.liked) {
                        findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.ic_mb_like)
                    } else {
                        findViewById<ImageView>(R.id.iv_like).setImageResource(R.mipmap.ic_mb_unlike)
                    }
                }
            }, {})
    }

    /**
     * Empty, because all loading starts from initDataAndEvent.
     */
    override fun loadData(isRestoreInstance: Boolean) {

    }


    /**
     * Both overrides return false, hiding the music menu and its bottom margin on this screen.
     */
    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false
}
