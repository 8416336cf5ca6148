/*
 * Binds one downloaded AudioInfo to a row of item_download_music_layout: the name and artist,
 * which of the cd, bit24 and sq images show, and a play indicator. BaseQuickAdapter calls convert
 * for each row it shows and reuses row views, so each property set here has to be set again on
 * every call.
 */
package com.vellavio.music.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.utils.SongFilesUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DownLoadItemMusicAdapter : BaseQuickAdapter<AudioInfo, BaseViewHolder>(R.layout.item_download_music_layout) {
   override fun convert(helper: BaseViewHolder, item: AudioInfo) {
        helper.getView<TextView>(R.id.music_name).text = item.songsBean.name
        helper.getView<TextView>(R.id.music_dec).text = item.songsBean.artist

        val song_files = item.songsBean.song_files
        if (song_files != null && song_files.isNotEmpty()) {
            // getSongType is called with the argument 3, and its result picks the one image hidden
            // below.
            val songType = SongFilesUtils.getSongType(song_files, 3)
            // All three images are made visible first so a reused row does not keep an image
            // hidden from an earlier item. The when then hides one: 2 hides cd, 3 hides bit24, and
            // any other value, such as 1, hides sq.
            helper.getView<ImageView>(R.id.cd).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.bit24).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.sq).visibility = View.VISIBLE
            when(songType){
                2->{
                    helper.getView<ImageView>(R.id.cd).visibility = View.GONE
                }
                3->{
                    helper.getView<ImageView>(R.id.bit24).visibility = View.GONE
                }
                else->{
                    helper.getView<ImageView>(R.id.sq).visibility = View.GONE
                }
            }
        }
        // Both branches set the title color and play_gif visibility, so a reused row never keeps
        // the previous item's playing style.
        if (item.songsBean.isPlay) {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.color_189fee))
            Glide.with(mContext).asGif().load(R.drawable.playgif).into(helper.getView(R.id.play_gif))
            helper.getView<ImageView>(R.id.play_gif).visibility = View.VISIBLE
        } else {
            helper.getView<TextView>(R.id.music_name).setTextColor(mContext.resources.getColor(R.color.black))
            helper.getView<ImageView>(R.id.play_gif).visibility = View.GONE
        }
    }
}
