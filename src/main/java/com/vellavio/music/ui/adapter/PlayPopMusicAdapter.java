/*
 * Fills the play-list rows with song name, artist and a position number padded to at least two
 * digits, and marks the playing song with a blue name and an animated GIF. The row's item_liant
 * area and delete icon are registered as child-click targets so the adapter's child listener can
 * handle them. The hi-res badge is hidden on every row.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.audio.model.AudioInfo;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

//播放列表的适配器
public class PlayPopMusicAdapter extends BaseQuickAdapter<AudioInfo, PlayPopMusicAdapter.Viewholder> {

    public PlayPopMusicAdapter() {
        super(R.layout.item_pop_music_layout);
    }

    @Override
    protected void convert(Viewholder helper, AudioInfo item) {
        // 歌名
        helper.music_name.setText(item.songsBean.name);
        // 歌手
        helper.music_dec.setText(item.songsBean.artist);
        // 位置
        int pos = helper.getAbsoluteAdapterPosition() + 1;
        // Numbers below 10 get a leading zero: adapter position 0 shows "01", position 9 shows
        // "10".
        if (pos > 9) {
            helper.music_pos.setText(pos + "");
        } else {
            helper.music_pos.setText("0" + pos);
        }
        helper.hires.setVisibility(View.GONE);
        // Both branches set colour and GIF visibility so a recycled row that showed the playing
        // song does not keep that look.
        if (item.songsBean.isPlay) {
            helper.music_name.setTextColor(mContext.getResources().getColor(R.color.color_189fee));
            // asGif decodes playgif as an animated GIF into the image view.
            Glide.with(mContext).asGif().load(R.drawable.playgif).into(helper.play_gif);
            helper.play_gif.setVisibility(View.VISIBLE);
        } else {
            helper.music_name.setTextColor(mContext.getResources().getColor(R.color.black));
            helper.play_gif.setVisibility(View.GONE);
        }
        // Clicks on item_liant and on the delete icon go to the adapter's child-click listener,
        // not the row click listener.
        helper.addOnClickListener(R.id.item_liant, R.id.deleteimg);
    }

    public class Viewholder extends BaseViewHolder {
        @BindView(R.id.play_gif)
        ImageView play_gif;
        @BindView(R.id.hires)
        ImageView hires;
        @BindView(R.id.music_name)
        TextView music_name;
        @BindView(R.id.music_dec)
        TextView music_dec;
        @BindView(R.id.music_pos)
        TextView music_pos;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
