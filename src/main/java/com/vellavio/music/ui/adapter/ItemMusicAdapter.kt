/*
 * Binds AudioInfo rows for a general song list: title, artist, album art, the cd, bit24 and sq
 * images, a playing highlight, and like and more controls. When the constructor's type equals
 * "his-res", the title of a row that is not playing turns white. If albumimg is empty, album_img
 * is used instead and written back into the item, so binding changes the bean itself. Like and
 * more taps are reported as child clicks to whatever listener the host sets on the adapter.
 */
package com.vellavio.music.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SongFilesUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ItemMusicAdapter (var type:String?="") : BaseQuickAdapter<AudioInfo, BaseViewHolder>(R.layout.item_music_layout) {
    override fun convert(helper: BaseViewHolder, item: AudioInfo) {
        helper.getView<TextView>(R.id.music_name).text = item.songsBean.name
        helper.getView<TextView>(R.id.music_dec).text = item.songsBean.artist

        // When albumimg is null or empty, it is replaced by album_img, or by an empty string if
        // album_img is null. Later binds of the same item then skip this step when album_img was
        // not empty.
        if (TextUtils.isEmpty(item.songsBean.albumimg)) {
            item.songsBean.albumimg = item.songsBean?.album_img ?: ""
        }
        Glide.with(mContext).load(item.songsBean.albumimg).into(helper.getView(R.id.imageView))

        val song_files = item.songsBean.song_files
        if (song_files != null && song_files.isNotEmpty()) {
            var songType=0
            // songType starts at 0. getSongType then sets it, called with 3 when the song is
            // bought, 2 when the user's level is exactly "vip", and 1 otherwise. A null user
            // counts as not "vip".
            if (item.songsBean.bought) {
               songType = SongFilesUtils.getSongType(song_files, 3)
            } else {
                val userinfo = UserHelper.getUserinfo()
               songType = if ("vip" == userinfo?.level) {
                    SongFilesUtils.getSongType(song_files, 2)
                } else {
                    SongFilesUtils.getSongType(song_files, 1)
                }
            }
            when(songType){
                2->{
                    helper.getView<ImageView>(R.id.sq).visibility = View.GONE
                    helper.getView<ImageView>(R.id.cd).visibility = View.GONE
                    helper.getView<ImageView>(R.id.bit24).visibility = View.GONE
                }
                3->{
                    helper.getView<ImageView>(R.id.sq).visibility = View.GONE
                    helper.getView<ImageView>(R.id.cd).visibility = View.GONE
                    helper.getView<ImageView>(R.id.bit24).visibility = View.GONE
                }
                else->{
                    helper.getView<ImageView>(R.id.sq).visibility = View.GONE
                    helper.getView<ImageView>(R.id.cd).visibility = View.GONE
                    helper.getView<ImageView>(R.id.bit24).visibility = View.GONE
                }
            }
        }

        // The playing row turns the title and artist blue. Any other row gets a white title for
        // "his-res" or a black one otherwise, plus a gray artist line, so every bind overwrites a
        // reused row's colors.
        if (item.songsBean.isPlay) {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_007EFF))
        } else {
            if (type.equals("his-res")){
                helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.white))
            }else{
                helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
            }

            helper.getView<TextView>(R.id.music_dec).setTextColor(mContext.resources.getColor(R.color.color_606060))
        }

        val play_love = helper.getView<ImageView>(R.id.play_like)
        val tv_more_collect = helper.getView<ImageView>(R.id.tv_more_collect)
        // isfFree is compared to true, so both null and false show the like and more buttons, and
        // only true hides them.
        if (item.isfFree == true){
            play_love.visibility = View.GONE
            tv_more_collect.visibility = View.GONE
        }else{
            play_love.visibility = View.VISIBLE
            tv_more_collect.visibility = View.VISIBLE
        }

        if (item.songsBean.collected) {
            play_love.setImageResource(R.mipmap.play_love_press)
        } else {
            play_love.setImageResource(R.mipmap.play_love_normal)
        }
        helper.addOnClickListener(R.id.play_like)
        helper.addOnClickListener(R.id.tv_more_collect)

    }

}
