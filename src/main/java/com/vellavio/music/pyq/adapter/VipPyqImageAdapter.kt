/*
 * Shows a list of image URLs, loading each into an item's pic view with Glide.
 */
package com.vellavio.music.pyq.adapter

import android.widget.ImageView
import com.vellavio.music.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipPyqImageAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_vip_pqy_pic_layout, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        // Each item is a URL string from the list passed to the constructor.
        Glide.with(mContext).load(item).into(helper.getView<ImageView>(R.id.pic))
    }
}
