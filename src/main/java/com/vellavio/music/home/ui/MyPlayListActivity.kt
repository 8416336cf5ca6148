/*
 * Shows the user's playlists in one of two modes, chosen by the "source" and "source_id" extras.
 * With neither extra set, tapping a row opens that playlist's detail screen. With either set, the
 * screen acts as a picker: tapping a row, or creating a new playlist, adds the item named by those
 * extras and closes the screen. initDataAndEvent wires the list and calls getPlayList, which
 * fetches pages through Retrofit/RxJava on the io scheduler and fills the adapter on the main
 * thread. The companion flag mReLoad makes onResume refetch from page 1 after the user returns.
 */
package com.vellavio.music.home.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.home.adapter.ItemMyPlayListAdapter
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MyPlayListDetailActivity
import com.vellavio.music.utils.ToastUtil
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class MyPlayListActivity : BaseActivity() {
    /**
     * Shimmer placeholder over the list until the first response arrives; each getPlayList outcome
     * on page 1, and every error, hides it.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    private lateinit var mAdapter: ItemMyPlayListAdapter
    private var mFooterView: View? = null
    /**
     * source and source_id are the picker-mode extras and are passed unchanged to
     * addMyPlaylistSong.
     */
    private var source: String? = null
    private var source_id: String? = null
    /**
     * Next page to request; getPlayList advances it only after a page comes back full.
     */
    private var curpage = 1
    /**
     * Page size, which also serves as the "full page" test: a page shorter than this ends loading.
     */
    private var perpage = 100

    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.transparent))
        source = intent?.getStringExtra("source")
        source_id = intent?.getStringExtra("source_id")
        // The title switches to the add-to-playlist text when either extra is non-empty. This
        // matches the click handler, which opens details only when both are empty.
        if (!TextUtils.isEmpty(source) || !TextUtils.isEmpty(source_id))
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.add_play_list)
        findViewById<RecyclerView>(R.id.rv_my_play_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter = ItemMyPlayListAdapter()
        findViewById<RecyclerView>(R.id.rv_my_play_list).adapter = mAdapter
        // The skeleton wraps the same adapter and shows skeleton_item_my_play rows until
        // skeletonScreen.hide() is called from getPlayList.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.rv_my_play_list))
                .adapter(mAdapter)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(2000)
                .color(R.color.color_c8c9ca)
                .load(R.layout.skeleton_item_my_play)
                .show()
        // Rows are read back from mAdapter.data by position and cast to AlbumsBean, so the adapter
        // must hold only AlbumsBean items.
        mAdapter.setOnItemClickListener { _, _, position ->
            var bean: AlbumsBean = mAdapter.data[position] as AlbumsBean
            // Set before leaving for another screen, so that onResume refetches page 1 on return
            // and picks up changes made elsewhere.
            mReLoad = true
            if (TextUtils.isEmpty(source) && TextUtils.isEmpty(source_id)) {
                val i = Intent(this@MyPlayListActivity, MyPlayListDetailActivity::class.java)
                        .putExtra("uuid", bean.uuid)
                startActivity(i)
            } else {
                // A null uuid or extra is sent as an empty string, not skipped.
                addSongTolist(bean.uuid ?: "", source ?: "", source_id ?:"")
            }
        }
        mAdapter.setOnItemLongClickListener { _, _, position ->
            var bean: AlbumsBean = mAdapter.data[position] as AlbumsBean
            showDeleteDialog(bean)
            // Returning true consumes the long press, so no click is also delivered for it.
            true
        }
        findViewById<TextView>(R.id.add_my_play_list).setOnClickListener {
            // Set before the dialog opens. Once this activity resumes, onResume reloads the list
            // whether or not a playlist was created.
            mReLoad = true
            showCreateSongDialog()
        }
        mFooterView = LayoutInflater.from(this@MyPlayListActivity).inflate(R.layout.lay_bottom, null)
        mAdapter.setPreLoadNumber(5)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Resets paging so the first request is page 1 and takes the replace-data branch in
        // getPlayList.
        curpage = 1
        getPlayList()
    }

    /**
     * Confirmation dialog; only the positive button deletes, and only when the item has a non-null
     * uuid.
     */
    private fun showDeleteDialog(item: AlbumsBean?) {
        val dialog = AlertDialog.Builder(this)
                .setMessage("是否删除歌单" + item?.name).setPositiveButton("确定", DialogInterface.OnClickListener { dialogInterface, i ->
                    item?.uuid?.let {
                        deletePlayList(it);
                    }
                    dialogInterface.dismiss()
                })
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, i -> dialog.dismiss() })
                .create()
        // A touch outside the dialog does not dismiss it, so the user must choose a button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // getButton only returns the buttons after show(), so the colours are applied after the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.color_189fee))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.black))
    }

    private fun deletePlayList(playListId: String) {
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).deleteMyPlaylist(playListId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // On success the list reloads from page 1 instead of removing the row locally,
                    // so it matches the server.
                    if (it.code == 0) {
                        curpage = 1
                        getPlayList()
                    } else ToastUtil.showToast(this@MyPlayListActivity, it.msg)
                }, {
                    hideLoading()
                })
    }

    /**
     * mReLoad lives in the companion object, so it is shared by every instance of this activity,
     * not stored per screen.
     */
    override fun onResume() {
        super.onResume()
        if (mReLoad) {
            curpage = 1
            getPlayList()
            // Cleared right after the fetch starts, so later resumes without a new trigger do not
            // refetch.
            mReLoad = false
        }
    }

    /**
     * Paging example with perpage 100: a first page of 100 rows replaces the data, sets curpage to
     * 2 and calls loadMoreComplete. A later page of 37 rows is appended and ends loading. An empty
     * later page only ends loading.
     */
    private fun getPlayList() {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java).playlistSquare(curpage, perpage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // This response is checked on errcode, while the other calls here check code.
                    if (it.errcode == 0) {
                        val list = it.data
                        if (curpage == 1) {
                            if (list != null && list.size > 0) {
                                if (list.size < perpage) {
                                    mAdapter.setNewData(list)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    // curpage moves past page 1 only when the page came back full,
                                    // since a shorter page means nothing follows.
                                    curpage++
                                    mAdapter.setNewData(list)
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                // An empty first page clears the rows (e.g. after the last playlist is
                                // deleted), drops any footer and ends loading.
                                mAdapter.setNewData(list)
                                mAdapter.removeAllFooterView()
                                mAdapter.loadMoreEnd(true)
                            }
                            skeletonScreen?.hide()
                        } else {
                            // Pages after the first are appended with addData, not replaced, and
                            // the skeleton is not touched because it was hidden on page 1.
                            if (list == null || list.size == 0) {
                                mAdapter.loadMoreEnd(true)
                            } else if (list.size < perpage) {
                                mAdapter.addData(list)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                mAdapter.addData(list)
                                curpage++
                                mAdapter.loadMoreComplete()
                            }

                        }
                    } else {
                        // A non-zero errcode or a thrown error both hide the skeleton and report
                        // loadMoreFail. The rows already shown stay.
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
     * Builds a custom Dialog for the new playlist name, with a live character counter. The dialog
     * is sized to 80% of the screen width.
     */
    fun showCreateSongDialog() {
        val layoutInflater = LayoutInflater.from(this)
        val inputView = layoutInflater.inflate(R.layout.dialog_create_play_list_layout, null)
        // 初始化Dialog并显示
        val dialog = Dialog(this, R.style.AlertDialogStyle)
        dialog.setContentView(inputView)
        val content_edittext = inputView.findViewById<EditText>(R.id.content_edittext)
        val tv_cancel = inputView.findViewById<TextView>(R.id.tv_cancel)
        val tv_sumit = inputView.findViewById<TextView>(R.id.tv_sumit)
        val add_num = inputView.findViewById<TextView>(R.id.add_num)
        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        tv_sumit.setOnClickListener {
            // The raw text goes to createPlayList, which dismisses this dialog only once the
            // request succeeds or fails on the server side.
            createPlayList(content_edittext.text.toString(), dialog)
        }
        content_edittext?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val charSequence = s.trim().toString()
                // The counter shows the trimmed length, so leading and trailing spaces are not
                // counted; "  abc " shows 3/40.
                add_num.text = "${charSequence.length}/40"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        val manager = this.windowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels.toDouble()
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            // For example, on a screen 1080 px wide the dialog is 864 px wide, and its height
            // wraps the content.
            lp.width = (0.8 * width).toInt() // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = lp
        }
        dialog.show()
    }

    private fun createPlayList(inputText: String?, dialog: Dialog?) {
        // An empty or null name shows a toast and sends nothing, which also makes the !! below
        // non-null.
        if (TextUtils.isEmpty(inputText)) {
            ToastUtil.showToast(this@MyPlayListActivity, "请输入歌单名称")
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["name"] = inputText!!
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).createMyPlaylist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: BaseResponse<AlbumsBean> ->
                    hideLoading()
                    dialog?.dismiss()
                    if (t.code == 0) {
                        // In list mode the list reloads with a success toast. In picker mode the
                        // item is added straight to the newly created playlist, which then closes
                        // this screen.
                        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(source_id)) {
                            curpage = 1
                            getPlayList()
                            ToastUtil.showToast(this@MyPlayListActivity.applicationContext, getString(R.string.text_add_playlist_success))
                        } else addSongTolist(t.data.uuid ?: "", source ?: "", source_id ?: "")
                    } else ToastUtil.showToast(this@MyPlayListActivity.applicationContext, t.msg)
                }) { t: Throwable ->
                    hideLoading()
                    t.printStackTrace()
                }
    }

    /**
     * Adds the picked item to playlist uuid and finishes the activity on success. On failure it
     * stays open with the server message or a network toast.
     */
    private fun addSongTolist(uuid:String,source:String,source_id:String){
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).addMyPlaylistSong(uuid,source,source_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: BaseResponse<Any> ->
                    hideLoading()
                    if (t.code == 0) {
                        // The toast uses getMContext() after finish(), not the finishing activity
                        // itself.
                        finish()
                        ToastUtil.showToast(this@MyPlayListActivity.getMContext(), getString(R.string.text_add_sucessful))
                    } else ToastUtil.showToast(this@MyPlayListActivity.getMContext(), t.msg)
                }) { t: Throwable ->
                    hideLoading()
                    t.printStackTrace()
                    ToastUtil.showToast(this@MyPlayListActivity.getMContext(), getString(R.string.text_network_anomaly))
                }
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    /**
     * Both flags return false, so this screen omits the music menu and its bottom margin.
     */
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun layoutResId(): Int {
        return R.layout.activity_my_play_list_layout
    }

    companion object {
        /**
         * Static flag shared by all instances; it is set by item and add clicks and consumed in
         * onResume.
         */
        private var mReLoad = false

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyPlayListActivity::class.java))
        }

        /**
         * Opens the screen in picker mode. Both values are stored as extras and read in
         * initDataAndEvent.
         */
        @JvmStatic
        fun start(context: Context,source:String,source_id:String) {
            val intent =  Intent(context, MyPlayListActivity::class.java)
            intent.putExtra("source",source)
            intent.putExtra("source_id",source_id)
            context.startActivity(intent)
        }
    }
}
