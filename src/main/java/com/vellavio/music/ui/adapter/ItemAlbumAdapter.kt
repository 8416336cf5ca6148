/*
 * Binds AudioInfo rows for an album track list: an index starting at 1, title, artist, a playing
 * highlight, a like icon, and ll_tag, whose visibility follows the adapter's is_hires. When the
 * constructor's type equals "his-res", the colors and the more icon switch to a light-on-dark
 * scheme. The is_hires value applies to every row alike. Taps on the like and more buttons are
 * reported as child clicks, so the hosting screen's child-click listener decides what they do.
 */
package com.vellavio.music.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SongFilesUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 专辑
 */
class ItemAlbumAdapter(
    var is_hires:Int?=0,
    var type:String?="") : BaseQuickAdapter<AudioInfo, BaseViewHolder>(R.layout.item_album_layout) {
    override fun convert(helper: BaseViewHolder, item: AudioInfo) {
        helper.getView<TextView>(R.id.list_index).text = (helper.position+1).toString()
        helper.getView<TextView>(R.id.music_name).text = item.songsBean.name
        helper.getView<TextView>(R.id.music_atr).text = item.songsBean.artist

        val song_files = item.songsBean.song_files
        if (song_files != null && song_files.isNotEmpty()) {
            // getSongType gets 3 for a bought song and 2 when the user's level is exactly "vip".
            // Otherwise it gets 1, which includes the case where getUserinfo returns null.
            if (item.songsBean.bought) {
                SongFilesUtils.getSongType(song_files, 3)
            } else {
                val userinfo = UserHelper.getUserinfo()
                if ("vip" == userinfo?.level) {
                    SongFilesUtils.getSongType(song_files, 2)
                } else {
                    SongFilesUtils.getSongType(song_files, 1)
                }
            }
        }

        if (item.songsBean.isPlay) {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.list_index).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.music_atr).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            // Kotlin's equals on a String? is null-safe, so a null type compares false and takes
            // the white-background branch.
            if (type.equals("his-res")){
                helper.getView<ConstraintLayout>(R.id.coordinator).setBackgroundColor(mContext.resources.getColor(R.color.transparent))
            }else{
                helper.getView<ConstraintLayout>(R.id.coordinator).setBackgroundColor(mContext.resources.getColor(R.color.white))
            }
        } else {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
            helper.getView<TextView>(R.id.music_atr).setTextColor(mContext.resources.getColor(R.color.color_8D8D8D))
            helper.getView<ConstraintLayout>(R.id.coordinator).setBackgroundColor(mContext.resources.getColor(R.color.transparent))
            // When the row is not playing, the text and the more icon follow type: white text with
            // ic_new_more2 for "his-res", and black text with ic_new_more otherwise.
            if (type.equals("his-res")){
                helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.white))
                helper.getView<TextView>(R.id.list_index).setTextColor(mContext.resources.getColor(R.color.white))
                helper.getView<ImageView>(R.id.btn_more).setImageResource(R.mipmap.ic_new_more2)
            }else{
                helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
                helper.getView<TextView>(R.id.list_index).setTextColor(mContext.resources.getColor(R.color.black))
                helper.getView<ImageView>(R.id.btn_more).setImageResource(R.mipmap.ic_new_more)
            }
        }

        if (item.songsBean.collected) {
            helper.getView<ImageView>(R.id.play_like).setImageResource(R.mipmap.play_love_press)
        } else {
            helper.getView<ImageView>(R.id.play_like).setImageResource(R.mipmap.play_love_normal)
        }
        // ll_tag's visibility follows the check is_hires == 1, and a null is_hires compares false.
        helper.setGone(R.id.ll_tag,is_hires == 1)
        // Registering these ids sends taps on them to the adapter's child-click callback, along
        // with this row's position.
        helper.addOnClickListener(R.id.play_like)
        helper.addOnClickListener(R.id.btn_more)
    }

}
