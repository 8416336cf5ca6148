/*
 * Binds songs to music rows whose look depends on the list type given at construction. Every row
 * shows the song's name and artist. The high-resolution badge follows is_hires, which search lists
 * recompute for each song while other lists keep the constructor value. The playing song's row is
 * tinted, the like button appears only in history lists, and its icon follows the collected flag.
 * Taps on the like and more views go to the adapter's child-click listener.
 */
package com.vellavio.music.collect.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.ui.SearchDetailActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ItemCollectMusicAdapter(var is_hires: Int? = 0, var type: String) : BaseQuickAdapter<AudioInfo, BaseViewHolder>(R.layout.item_music_layout) {
    override fun convert(helper: BaseViewHolder, item: AudioInfo) {
        helper.getView<TextView>(R.id.music_name).text = item.songsBean.name
        helper.getView<TextView>(R.id.music_dec).text = item.songsBean.artist
        // In search lists is_hires is reset for every row from the song's source field, and the
        // image field is copied into albumimg so the cover load below uses it.
        if (type == SearchDetailActivity.SEARCH_TYPE) {
            is_hires = if (item.songsBean.source == "sony") {
                1
            } else {
                0
            }
            item.songsBean.albumimg = item.songsBean.image
        }
        Glide.with(mContext).load(item.songsBean.albumimg).into(helper.getView<ImageView>(R.id.music_pic))
        // setGone shows the badge only when is_hires is 1; any other value, including null, hides
        // it.
        helper.setGone(R.id.level, is_hires == 1)

        if (item.songsBean.isPlay) {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
        } else {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_606060))
        }

        if (type == MyCollectionsListActivity.HISTORY_TYPE) {
            helper.getView<ImageView>(R.id.play_like).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.play_like).visibility = View.GONE

        }
        if (item.songsBean.collected) {
            helper.getView<ImageView>(R.id.play_like).setImageResource(R.mipmap.play_love_press)
        } else {
            helper.getView<ImageView>(R.id.play_like).setImageResource(R.mipmap.play_love_normal)
        }
        // Registering both ids lets the owner tell like and more taps apart by view id in the
        // child-click callback.
        helper.addOnClickListener(R.id.play_like)
        helper.addOnClickListener(R.id.tv_more_collect)
    }
}
