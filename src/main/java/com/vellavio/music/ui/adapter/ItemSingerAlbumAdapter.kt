/*
 * Binds each album entry to a row: Glide loads the cover with a placeholder, and the name goes
 * into the text view.
 */
package com.vellavio.music.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.bean.AlbumsBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ItemSingerAlbumAdapter : BaseQuickAdapter<AlbumsBean, BaseViewHolder>(R.layout.item_singer_album_layout) {
    override fun convert(helper: BaseViewHolder, item: AlbumsBean) {
        val options = RequestOptions().placeholder(R.mipmap.lost_logo)
        Glide.with(mContext).load(item.cover_url).apply(options).into(helper.getView<ImageView>(R.id.iv_album_pic))
        helper.setText(R.id.tvArtist, item.name)
        // A badge image is shown only when the technology value is non-empty. Both branches set
        // visibility, so a recycled row never keeps the badge from an earlier item.
        if (!TextUtils.isEmpty(item.technology)) {
            Glide.with(mContext).load(item.technology).into(helper.getView<ImageView>(R.id.hires))
            helper.setVisible(R.id.hires, true)
        } else {
            helper.setVisible(R.id.hires, false)
        }

    }


}
