/*
 * Shows a bottom-anchored dialog that lists icon-and-text actions for a song, album or playlist.
 * Each tapped row is routed by comparing its text to string resources: sharing, song info, driving
 * mode and adding to a playlist are handled here, while liking and all other rows go to the
 * OnClickBottom listener. Adding to a playlist first checks login, then runs a Retrofit request on
 * the io scheduler and handles the result on the main thread, hiding the host activity's loading
 * indicator on both success and error.
 */
package com.vellavio.music.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.UmInitConfig
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.PlayListSquareBean
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.home.ui.MyPlayListActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.DrivingPlayDetailActivity
import com.vellavio.music.ui.SongDetailActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.dialog.AddToPlayListDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * type selects which arguments the share action passes, and dataList supplies both the adapter
 * rows and the bean looked up by click position.
 */
class MusicBottomDialog(context: Context,
                        var dataList : MutableList<BottomDialogBean>,
                        var title: String,
                        var type: String) : Dialog(context, R.style.BottomDialog) {
    /**
     * Built in onCreate, so it stays null until the dialog is first created.
     */
    var adapter : BaseQuickAdapter<BottomDialogBean,BaseViewHolder>? = null
    /**
     * Set through either setOnClick or setOnClickBottom, which write this same field. When it is
     * null, like and generic row taps do nothing beyond the dismiss.
     */
    private var onClick: OnClickBottom?=null
    companion object {
        /**
         * These are values for the type argument; only myPLAYLIST is checked in this class, to
         * choose the share arguments.
         */
        val ALBUM="album"
        val SONG="song"
        val PLAYLIST="playlist"
        val myPLAYLIST="myPlaylist"
    }
    /**
     * Kept as a separate property so the click lambda and the Rx callbacks can reach the
     * constructor's context and test it for BaseActivity.
     */
    var mContext: Context = context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_list_bottom)
        findViewById<TextView>(R.id.tv_cancel)
                .setOnClickListener {
                    dismiss()
                }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        try {
            adapter = object :BaseQuickAdapter<BottomDialogBean,BaseViewHolder>(R.layout.item_dialog_icon_text){
                override fun convert(holder: BaseViewHolder, item: BottomDialogBean) {
                    holder.setImageResource(R.id.iv_icon,item.icon)
                    holder.setText(R.id.tv_text,item.text)
                }

            }
            findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext)
            findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
            adapter?.setNewData(dataList)
            // Rows are matched by label, not position, so an item's text must equal the localized
            // string exactly to reach its branch. Anything unmatched falls through to onItemClick
            // with the position.
            adapter?.setOnItemClickListener{ adapter, view, i ->
                val bottomDialogBean = dataList[i]
                if(bottomDialogBean.text == mContext.getString(R.string.text_share)){
                    // A personal playlist is shared by its uuid. Every other type is shared by
                    // source plus source_id.
                    if(type == myPLAYLIST){
                        UmInitConfig.getInstance().getShareContent(mContext,
                                type,
                                uuid = bottomDialogBean.uuid)
                    }else{
                        UmInitConfig.getInstance().getShareContent(mContext,
                                type,
                                bottomDialogBean.source,
                                bottomDialogBean.source_id)
                    }
                    dismiss()
                }else if(bottomDialogBean.text == mContext.getString(R.string.text_like)){
                    // This branch does not dismiss the dialog. It hands the row's own icon view to
                    // the callback so the listener can update that icon in place.
                    if(onClick != null){
                        onClick!!.onCollectClick(view.findViewById(R.id.iv_icon),bottomDialogBean.songBean)
                    }
                }else if (bottomDialogBean.text == mContext.getString(R.string.text_song_infor)){
                    val intent = Intent(mContext,SongDetailActivity::class.java)
                    // Uses the safe call, so a row with no songBean starts the detail screen with
                    // null extras.
                    intent.putExtra("source",bottomDialogBean.songBean?.source)
                    intent.putExtra("sourceId",bottomDialogBean.songBean?.source_id)
                    mContext.startActivity(intent)
                    dismiss()
                }else if (bottomDialogBean.text == mContext.getString(R.string.add_play_list)){
                    // The !! makes a non-null songBean a precondition for this row; a null bean
                    // throws here.
                    getMyPlayList(bottomDialogBean.songBean!!)
                    dismiss()
                }else if (bottomDialogBean.text == mContext.getString(R.string.text_driving_mode)) {
                    val intent = Intent(mContext, DrivingPlayDetailActivity::class.java)
                    mContext.startActivity(intent)
                    dismiss()
                } else
                {
                    if (onClick != null)
                        onClick!!.onItemClick(i)
                    dismiss()
                }
            }
        }catch (e: Exception){

        }

    }

    /**
     * Window attributes are set before super.show() so the dialog first appears full width, sized
     * to its content and anchored to the bottom edge.
     */
    override fun show() {
        val window = window
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
        super.show()
    }



    fun getOnClick(): OnClickBottom? {
        return onClick
    }

    fun setOnClick(onClick: OnClickBottom?) {
        this.onClick = onClick
    }

    interface OnClickBottom{
        fun onItemClick(pos:Int)
        /**
         * The song defaults to null, so a listener can be called with only the icon view.
         */
        fun onCollectClick(imageView: ImageView, song: SongsBean? = null)
    }

    fun setOnClickBottom(onClick: OnClickBottom) {
        this.onClick = onClick
    }

    /**
     * Kept as a field so that addSongTolist's callbacks can dismiss the picker after the request
     * finishes.
     */
    private var dialog : AddToPlayListDialog? = null
    /**
     * When logged out, this only opens the login screen and makes no request.
     */
    private fun getMyPlayList(songsBean: SongsBean){
        if (!UserHelper.isLogin()){
            //没有登陆
            val intent = Intent(context,OneKeyLoginActivity ::class.java)
            context.startActivity(intent)
        }else{
            if (mContext is BaseActivity){
                (mContext as BaseActivity).showLoading()
            }
            // Asks for page 1 with a size of 100. The response body is not read; only errcode is
            // checked before opening MyPlayListActivity.
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                    .playlistSquare(1, 100)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<NewBaseResponse<MutableList<AlbumsBean>>> {
                        override fun accept(t: NewBaseResponse<MutableList<AlbumsBean>>?) {
                            // Loading is hidden before the result is checked, so it clears whether
                            // errcode is 0 or not.
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).hideLoading()
                            }
                            if (t!!.errcode == 0){
                                // A null source or source_id is passed as an empty string.
                                MyPlayListActivity.start(mContext,songsBean.source?:"",songsBean.source_id?:"")
                            }
                        }
                    }, object : Consumer<Throwable>{
                        // On error, loading is hidden and no message is shown.
                        override fun accept(t: Throwable?) {
                            if (mContext is BaseActivity){
                                (mContext as BaseActivity).hideLoading()
                            }
                        }
                    })
        }

    }

    /**
     * Builds the picker from bean.data.list. Choosing an entry posts the song to that playlist's
     * uuid.
     */
    private fun showAddDialog(bean: BaseResponse<PlayListSquareBean>, songsBean: SongsBean? = null){
        dialog = AddToPlayListDialog(
                mContext,
                bean.data.list,
                object : AddToPlayListDialog.ClickEvent {
                    override fun checkItem(item: AlbumsBean) {
                        addSongTolist(songsBean,item)
                    }
                }
        )
        dialog?.show()
    }

    /**
     * The picker is dismissed on success, on a non-zero code and on error. A success shows the
     * added toast, a non-zero code shows the server's msg, and an error shows nothing.
     */
    private fun addSongTolist(songsBean: SongsBean? = null,item: AlbumsBean){
        RetrofitUtil.obtainApi(ServiceApi::class.java)
        .addMyPlaylistSong(item.uuid,songsBean?.source?:"",
                songsBean?.source_id?:"")
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BaseResponse<Any>>{
                    override fun accept(t: BaseResponse<Any>?) {
                        if (t!!.code == 0){
                            dialog?.dismiss()
                            ToastUtil.showToast(mContext,mContext.getString(R.string.text_add_sucessful))
                        }else{
                            dialog?.dismiss()
                            ToastUtil.showToast(mContext,t.msg)
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dialog?.dismiss()
                    }

                })
    }
}
