/*
 * Binds AudioInfo rows for the driving-mode list: title, artist, album art loaded through Glide, a
 * position number starting at 1, and a highlighted style for the playing song. Each convert call
 * sets every color and the GIF visibility in both branches, so reused rows lose the previous
 * item's styling.
 */
package com.vellavio.music.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 驾驶模式
 */
class DrivingModeAdapter :BaseQuickAdapter<AudioInfo, BaseViewHolder>(R.layout.item_driving_mode){
    override fun convert(helper: BaseViewHolder, item: AudioInfo) {
        helper.getView<TextView>(R.id.music_name).text = item.songsBean.name
        helper.getView<TextView>(R.id.music_dec).text = item.songsBean.artist
        Glide.with(mContext).load(item.songsBean.albumimg).into(helper.getView(R.id.imageView))

        // adapterPosition counts from 0, so the first row shows 1 and the fifth row shows 5.
        val mPos = helper.adapterPosition + 1
        helper.getView<TextView>(R.id.tv_pos).text = mPos.toString()

        // The playing row gets a white background, blue text and an animated GIF. Any other row
        // gets a transparent background, black or gray text and a hidden GIF, which keeps a reused
        // row from still looking active.
        if (item.songsBean.isPlay) {
            helper.getView<ConstraintLayout>(R.id.constraint).setBackgroundColor(mContext.resources.getColor(R.color.white))
            helper.getView<TextView>(R.id.tv_pos).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            Glide.with(mContext).asGif().load(R.drawable.playgif).into(helper.getView(R.id.play_gif))
            helper.getView<ImageView>(R.id.play_gif).visibility = View.VISIBLE
        }else{
            helper.getView<ConstraintLayout>(R.id.constraint).setBackgroundColor(mContext.resources.getColor(R.color.transparent))
            helper.getView<TextView>(R.id.tv_pos).setTextColor(mContext.resources.getColor(R.color.black))
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_606060))
            helper.getView<ImageView>(R.id.play_gif).visibility = View.GONE
        }
    }

}
