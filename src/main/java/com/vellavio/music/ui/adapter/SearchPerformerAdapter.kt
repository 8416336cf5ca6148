/*
 * Fills each performer row: Glide loads the cover with no placeholder, the name goes into one text
 * view, and the song count is formatted into another.
 */
package com.vellavio.music.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.bean.ArtistBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchPerformerAdapter : BaseQuickAdapter<ArtistBean, BaseViewHolder>(R.layout.item_search_performer){
    override fun convert(helper: BaseViewHolder, item: ArtistBean) {
        Glide.with(mContext).load(item.cover_url).into(helper.getView<ImageView>(R.id.singer_pic))
        helper.getView<TextView>(R.id.tv_name).text = item.name
        // The text_song_count resource is used as a format pattern, with song_count as its only
        // argument.
        helper.getView<TextView>(R.id.singer_dec).text = String.format(mContext.getString(R.string.text_song_count), item.song_count)
    }
}
