/*
 * Binds one post per row: author, text, date, comment and like counts, a VIP badge, a like icon,
 * and a nested grid of images. Each bind builds a new VipPyqImageAdapter for that post's
 * image_urls. Tapping an image opens VipPyqPreviewActivity for that URL. Taps on the like icon,
 * comment count and share view are registered as child clicks, so the screen that owns this
 * adapter handles them through its item-child click listener.
 */
package com.vellavio.music.pyq.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.pyq.bean.PyqItemBean
import com.vellavio.music.pyq.ui.VipPyqPreviewActivity
import com.vellavio.music.ui.widgets.SquareImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipPyqAdapter :
    BaseQuickAdapter<PyqItemBean, BaseViewHolder>(R.layout.item_vip_pqy_layout) {
    override fun convert(helper: BaseViewHolder, item: PyqItemBean) {
        helper.setText(R.id.tv_name, item.user?.name)
        helper.setText(R.id.tv_headline, item.text)
        // Only the first ten characters of audit_at are shown, and only when the string has at
        // least ten, so subSequence(0, 10) stays in range; a null or shorter value leaves the time
        // view unchanged.
        if ((item.audit_at ?: "").length > 9) {
            helper.setText(R.id.tv_time, item.audit_at.subSequence(0, 10))
        }

        helper.setText(R.id.com_cnt, item.word_cnt)

        Glide.with(mContext).load(item.user?.avatar).into(helper.getView<ImageView>(R.id.avator))
        val pics: RecyclerView = helper.getView(R.id.pics)
        // The column count follows the image count: one image gives one column, two give two, and
        // every other count, zero included, gives three.
        if (item.image_urls.size == 1) {
            pics.layoutManager = GridLayoutManager(mContext, 1)
        } else if (item.image_urls.size == 2) {
            pics.layoutManager = GridLayoutManager(mContext, 2)
        } else {
            pics.layoutManager = GridLayoutManager(mContext, 3)
        }

        val icon: ImageView = helper.getView(R.id.icon)
        // vipStatus 2 shows the svip badge and 1 shows the vip badge; a null user or any other
        // status hides the badge and frees its space.
        if (item.user != null && item.user.vipStatus == 2) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(mContext.resources.getDrawable(R.mipmap.icon_svip1))
        } else if (item.user != null && item.user.vipStatus == 1) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(mContext.resources.getDrawable(R.mipmap.icon_vip1))
        } else {
            icon.visibility = View.GONE
        }

        val vipPyqImageAdapter = VipPyqImageAdapter(item.image_urls)
        pics.adapter = vipPyqImageAdapter
        // The clicked cell's pic view is passed to the preview along with its URL and the
        // "pyqImage" key.
        vipPyqImageAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                VipPyqPreviewActivity.start(
                    mContext,
                    vipPyqImageAdapter.data[position],
                    "pyqImage",
                    view.findViewById<SquareImageView>(R.id.pic)
                )
            }
        }
        if (item.liked) {
            helper.getView<ImageView>(R.id.iv_zan).setImageResource(R.mipmap.ic_mb_like)
        } else {
            helper.getView<ImageView>(R.id.iv_zan).setImageResource(R.mipmap.ic_mb_unlike)
        }

        helper.setText(R.id.like_cnt, item.like_cnt)
        helper.addOnClickListener(R.id.iv_zan)
        helper.addOnClickListener(R.id.com_cnt)
        helper.addOnClickListener(R.id.share)
    }
}
