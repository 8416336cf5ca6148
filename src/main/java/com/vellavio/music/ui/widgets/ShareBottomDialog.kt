/*
 * A bottom-sheet share dialog. It previews an item (rounded image, title, subtitle) and offers a
 * horizontal row of actions. The preview fields come from shareMomentBean when it is set, and from
 * shareBean otherwise. The same url, title, content and image URL then feed both the preview and
 * the share payload. Tapping an action either copies the URL to the clipboard or hands a UMWeb
 * link to ShareAction for the chosen platform.
 */
package com.vellavio.music.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.BaseApp
import com.vellavio.music.bean.ShareBean
import com.vellavio.music.bean.ShareItemBean
import com.vellavio.music.bean.ShareMomentBean
import com.vellavio.music.utils.SizeUtil
import com.vellavio.music.utils.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * Both beans are optional. When neither is given, every preview and share field stays an empty
 * string.
 */
class ShareBottomDialog(
    var mContext: Context,
    var shareBean: ShareBean? = null,
    var shareMomentBean: ShareMomentBean? = null
) : Dialog(mContext, R.style.BottomDialog) {
    /**
     * The adapter is built in onCreate, so it stays null until the dialog is first created.
     */
    var adapter: BaseQuickAdapter<ShareItemBean, BaseViewHolder>? = null

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // Every preview image gets rounded corners, with the radius taken from
        // SizeUtil.dp2px(mContext, 8f).
        var options = RequestOptions.bitmapTransform(RoundedCorners(SizeUtil.dp2px(mContext, 8f)))

        // These start empty, so a missing bean or field shows blank text and shares an empty URL
        // instead of failing.
        var shareUrl = ""
        var imageUrl = ""
        var title = ""
        var content = ""

        // shareMomentBean takes priority, and shareBean is read only when no moment bean is set.
        if (shareMomentBean != null) {
            shareUrl = shareMomentBean?.url ?: ""
            imageUrl = shareMomentBean?.info?.imageUrl ?: ""
            title = shareMomentBean?.info?.text ?: ""
            // username is concatenated without a fallback, so a null username appears as the text
            // null inside the subtitle.
            content = "分享 " + shareMomentBean?.info?.username + "的 动态"
        } else {
            shareUrl = shareBean?.url ?: ""
            imageUrl = shareBean?.info?.cover_url ?: ""
            title = shareBean?.info?.name ?: ""
            content = shareBean?.info?.artists ?: ""
        }

        Glide.with(mContext).asBitmap().load(imageUrl)
            .apply(options).into(findViewById<ImageView>(R.id.iv_pic))
        var tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title
        var tvContent = findViewById<TextView>(R.id.tv_conent)
        tvContent.text = content
        // The list order is the on-screen order, and the click handler indexes this same list by
        // position.
        val dataList = arrayListOf(
            ShareItemBean(
                R.mipmap.ic_share_friend,
                mContext.getString(R.string.text_share_friend),
                SHARE_MEDIA.WEIXIN_CIRCLE
            ),
            ShareItemBean(
                R.mipmap.ic_share_wx,
                mContext.getString(R.string.text_share_wx),
                SHARE_MEDIA.WEIXIN
            ),
            ShareItemBean(R.mipmap.ic_share_copy, context.getString(R.string.text_copy_url))
        )
        adapter = object : BaseQuickAdapter<ShareItemBean, BaseViewHolder>(R.layout.item_share) {
            override fun convert(helper: BaseViewHolder, item: ShareItemBean) {
                helper.setImageResource(R.id.iv_pipci, item.icon)
                helper.setText(R.id.tv_name, item.text)
            }
        }
        // The horizontal layout lays the three actions out side by side in one row.
        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(
            mContext,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
        // The adapter holds exactly dataList, so a clicked position always indexes the matching
        // entry in dataList.
        adapter?.setNewData(dataList)

        adapter?.setOnItemClickListener { adapter, view, position ->
            // An item without a platform copies the link instead of sharing
            if (dataList[position].platform == null) {
                (mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(null, shareUrl))
                ToastUtil.showToast(mContext.applicationContext, context.getString(R.string.text_copy_suf))
            } else {
                // The toast uses the application context, so it is not tied to this dialog's
                // window.
                ToastUtil.showToast(
                    BaseApp.instance.applicationContext,
                    BaseApp.instance.applicationContext.getString(R.string.toast_share)
                )
                // The web payload reuses the title, content and image URL shown in the preview.
                var web = UMWeb(shareUrl)
                web.title = title
                web.description = content
                web.setThumb(UMImage(mContext, imageUrl))
                // ShareAction needs an Activity, so sharing throws ClassCastException when
                // mContext is not an Activity.
                ShareAction(mContext as Activity)
                    .withMedia(web)
                    .setPlatform(dataList[position].platform).share()
            }
        }
    }

    override fun show() {
        val window = window
        if (window != null) {
            // This uses the same full-width, bottom-gravity window setup as SettingDialog.show(),
            // applied before super.show().
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            window.attributes = layoutParams
        }
        super.show()
    }
}
