/*
 * Binds each AlbumsBean in the list to an item_add_to_list_title row, showing the item's name and
 * a song-count label.
 */
package com.vellavio.music.view.dialog.adapter

import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.bean.AlbumsBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AddToPlayListTitleAdapter(data: List<AlbumsBean>) :
    BaseQuickAdapter<AlbumsBean, BaseViewHolder>(R.layout.item_add_to_list_title, data) {

    override fun convert(holder: BaseViewHolder, item: AlbumsBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.name
        val tvMusicNum = holder.getView<TextView>(R.id.tv_music_num)
        // song_count is interpolated into fixed text, so a count of 12 displays as 共12首音乐.
        tvMusicNum.text = "共${item.song_count}首音乐"
    }
}
