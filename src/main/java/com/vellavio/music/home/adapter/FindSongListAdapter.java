/*
 * Shows MyPlaylists entries in find_song_list_item tiles: the cover, the name and a song count. An
 * entry with no uuid instead becomes an "add playlist" tile with fixed artwork and label. Because
 * rows are reused, each branch of convert sets every view it touches, including the count view's
 * visibility.
 */
package com.vellavio.music.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.MyPlaylists;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FindSongListAdapter extends BaseQuickAdapter<MyPlaylists,FindSongListAdapter.ViewHolder> {

    public FindSongListAdapter() {
        super(R.layout.find_song_list_item);
    }

    @Override
    protected void convert(ViewHolder helper, final MyPlaylists item) {
        // A null or empty uuid marks the add tile, and its count view is hidden; the other branch
        // has to make the count visible again for reused rows.
        if(TextUtils.isEmpty(item.getUuid())){
            Glide.with(mContext).load(R.mipmap.bg_add_song_big).into(helper.iv_song_pic) ;
            helper.tv_song_list_name.setText(mContext.getString(R.string.text_add_playlist));
            helper.song_cnt.setVisibility(View.GONE);
        } else {
            helper.tv_song_list_name.setText(item.getName());
            // bg_like_songlist_big shows until the cover loads, and a null cover leaves that
            // placeholder in place.
            Glide.with(mContext).load(item.getCover()).placeholder(R.mipmap.bg_like_songlist_big)
                    .into(helper.iv_song_pic);
            helper.song_cnt.setVisibility(View.VISIBLE); ;
            // The text is the count followed directly by the head string resource with no space,
            // for example 12 followed by that string.
            helper.song_cnt.setText("" + item.getSong_count() + mContext.getString(R.string.head));
        }
    }

    public class ViewHolder extends BaseViewHolder{
        @BindView(R.id.iv_song_pic)
        ImageView iv_song_pic;
        @BindView(R.id.tv_song_list_name)
        TextView tv_song_list_name;
        @BindView(R.id.song_cnt)
        TextView song_cnt ;

        /**
         * ButterKnife fills the three view fields here, before convert runs.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view) ;
        }
    }
}
