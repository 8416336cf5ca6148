/*
 * Search screen that shows saved search history and server hot keywords as tappable tags, and
 * opens SearchDetailActivity for the entered query. initDataAndEvent wires the listeners, then
 * initHistoryData rebuilds the history tags from a JSON string list stored under "search_history",
 * and initHotData fetches hot keywords with RxJava. Each user action that changes historyList
 * (clear all, delete one, search) writes the list back as JSON under that same key. doSearch is
 * the single exit that stores the query, starts the detail screen and finishes this one.
 */
package com.vellavio.music.ui

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import cn.lankton.flowlayout.FlowLayout

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.HotSearchBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.FixSizeLinkedList
import com.vellavio.music.utils.ScreenUtils
import com.vellavio.music.utils.SharedPreferencesUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SearchActivity : BaseActivity() {

    /**
     * Pixel budget for the history tags, set once in initDataAndEvent and read by initHistoryData.
     */
    private var maxWidth = 0
    /**
     * Running total of estimated tag widths, added to inside initHistoryData's loop.
     */
    private var historyCurrentWidth = 0

    override fun layoutResId(): Int = R.layout.layout_search_activity

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.transparent))
        val mWm = windowManager
        // For example, a 1080-pixel-wide display where 60dp is 180px gives maxWidth = 2160 - 180 =
        // 1980.
        val mDis = mWm.defaultDisplay
        // History tags may fill up to two rows of the screen width
        maxWidth = mDis.width * 2 - ScreenUtils.dp2px(this, 60f)
        // Returns true for every editor action, so the event is always consumed, but only the
        // search action runs doSearch.
        findViewById<EditText>(R.id.search_tv).setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                doSearch()
            }
            true
        }

        // The clear-all button empties the list, saves the empty JSON array and hides the whole
        // history group.
        findViewById<ImageView>(R.id.iv_delete_history).setOnClickListener {
            historyList.clear()
            SharedPreferencesUtil.getsInstance().put("search_history", Gson().toJson(historyList))
            findViewById<Group>(R.id.group_history).visibility = View.GONE
        }

        initHistoryData()
        initHotData()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.search_tv).requestFocus()
        showSoftKeyboard(this)
    }


    /**
     * Replaced only on a response with code 0 and non-empty data, so a failed or empty response
     * leaves the previous keywords in place.
     */
    var mHotList: MutableList<HotSearchBean> = mutableListOf()
    private fun initHotData() {
        showLoading()
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        // The request runs on the io scheduler and is delivered on the main thread; both success
        // and error hide the loading indicator.
        api.hotSearch()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    val list = it.data
                    if (!list.isEmpty()) {
                        mHotList.clear()
                        mHotList.addAll(it.data)
                        initHotView()
                    }
                }
            }, {
                hideLoading()
            })
    }

    /**
     * Rebuilds the hot tags from mHotList using the history item layout with its delete icon
     * hidden; tapping a tag puts its keyword in the search box and runs doSearch.
     */
    private fun initHotView() {
        findViewById<FlowLayout>(R.id.fl_search_hot).removeAllViews()
        for (i in mHotList) {
            val itemView = LayoutInflater.from(this)
                .inflate(
                    R.layout.item_history_search,
                    findViewById<FlowLayout>(R.id.fl_search_history),
                    false
                )
            itemView.findViewById<TextView>(R.id.tvHotSearch).text = i.keyword
            itemView.findViewById<ImageView>(R.id.iv_delete_history).visibility = View.GONE
            itemView.setOnClickListener {
                findViewById<EditText>(R.id.search_tv).setText(
                    itemView.findViewById<TextView>(R.id.tvHotSearch).text.toString()
                )
                doSearch()
            }
            findViewById<FlowLayout>(R.id.fl_search_hot).addView(itemView)
        }

    }

    /**
     * doSearch appends queries at the end, so the newest entry is last.
     */
    private var historyList: FixSizeLinkedList<String> = FixSizeLinkedList(9)
    private fun initHistoryData() {
        findViewById<FlowLayout>(R.id.fl_search_history).removeAllViews()
        historyList.clear()
        val str = SharedPreferencesUtil.getsInstance().getString("search_history", "")
        if (!TextUtils.isEmpty(str)) {
            findViewById<Group>(R.id.group_history).visibility = View.VISIBLE
            val mHistory: List<String> =
                Gson().fromJson(str, object : TypeToken<List<String>>() {}.type)
            historyList.addAll(mHistory)

            if (historyList.size > 0) {
                // Reversed so the newest search is shown first.
                val mList: List<String> = historyList.reversed()
                for (i in mList) {
                    val itemView = LayoutInflater.from(this)
                        .inflate(
                            R.layout.item_history_search,
                            findViewById<FlowLayout>(R.id.fl_search_history),
                            false
                        )
                    itemView.findViewById<TextView>(R.id.tvHotSearch).text = i
                    // Estimates the tag width from at most the first 8 characters plus 50dp. A
                    // 10-character keyword is measured as its first 8, and an 8-character one
                    // whole.
                    historyCurrentWidth += (getTextContentWidth(
                        itemView.findViewById(R.id.tvHotSearch),
                        if (i.length > 7) i.substring(
                            0,
                            8
                        ) else i
                    ) + ScreenUtils.dp2px(this, 50f))
                    // Stops at the first tag past the budget; later entries stay in historyList
                    // and storage but get no view.
                    if (historyCurrentWidth > maxWidth) {
                        break
                    }
                    itemView.findViewById<ImageView>(R.id.iv_delete_history)
                        .setOnClickListener {
                            // Removes by value, saves the shortened list, hides the section if it
                            // is now empty and drops only this tag's view.
                            historyList.remove(i)
                            if (historyList.size == 0) { //删完后隐藏历史区域
                                findViewById<Group>(R.id.group_history).visibility = View.GONE
                            }
                            SharedPreferencesUtil.getsInstance()
                                .put("search_history", Gson().toJson(historyList))

                            findViewById<FlowLayout>(R.id.fl_search_history).removeView(itemView)
                        }
                    itemView.setOnClickListener {
                        findViewById<EditText>(R.id.search_tv).setText(i)
                        doSearch()
                    }
                    itemView.tag = i
                    findViewById<FlowLayout>(R.id.fl_search_history).addView(itemView)
                }

            }

        } else {
            findViewById<Group>(R.id.group_history).visibility = View.GONE
        }
    }


    /**
     * Measures the text's bounding rectangle with the TextView's own paint, so the result covers
     * the glyphs only and not the view's padding.
     */
    private fun getTextContentWidth(textView: TextView, str: String): Int {
        val rect = android.graphics.Rect()
        textView.paint.getTextBounds(str, 0, str.length, rect)
        return rect.width()
    }

    /**
     * Whitespace-only input counts as non-empty here, since TextUtils.isEmpty does not trim.
     */
    private fun doSearch() {
        val currentFocus = currentFocus
        if (currentFocus != null) {
            val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(currentFocus.windowToken, 0) // 隐藏
        }
        val search = findViewById<EditText>(R.id.search_tv).text.toString()
        if (!TextUtils.isEmpty(search)) {
            // Removing before adding moves a repeated query to the end instead of storing it
            // twice.
            historyList.remove(search)
            historyList.add(search)
            SharedPreferencesUtil.getsInstance().put("search_history", Gson().toJson(historyList))
            SearchDetailActivity.start(this, search)
            finish()
        } else {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the keyboard while the window still exists, before the superclass tears down the
     * activity.
     */
    override fun onDestroy() {
        hideSoftKeyboard(this)
        super.onDestroy()
    }

    /**
     * 关闭输入法
     */
    fun hideSoftKeyboard(context: Activity) {
        // peekDecorView returns null if no decor view has been created yet; in that case nothing
        // is hidden.
        val view = context.window.peekDecorView()
        if (view != null) {
            val inputmanger =
                (context.getSystemService(INPUT_METHOD_SERVICE)) as InputMethodManager
            inputmanger.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 显示输入法
     */
    fun showSoftKeyboard(context: Activity) {
        // Works on this activity's own window rather than the passed context, asking the system to
        // keep the keyboard open when the window gets focus.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

}
