/*
 * Binds each collected album to a search-album row. Glide loads the album's cover URL into the
 * image view, and the album's name and artists are shown as text.
 */
package com.vellavio.music.collect.adapter

import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.bean.CollectAlbum
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CollectItemAlbumAdapter : BaseQuickAdapter<CollectAlbum, BaseViewHolder>(R.layout.item_search_album_layout) {
    override fun convert(helper: BaseViewHolder, item: CollectAlbum) {
        Glide.with(mContext).load(item.cover_url).into(helper.getView<ImageView>(R.id.album_pic))
        helper.getView<TextView>(R.id.album_name).text = item.name
        helper.getView<TextView>(R.id.album_dec).text = item.artists
    }
}
