/*
 * Lists the user's play lists, each row showing a name, a cover and a song count. Rows use a
 * custom Viewholder whose name and song_cnt fields are filled by ButterKnife when the holder is
 * created, and convert then writes each AlbumsBean into them.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.AlbumsBean;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 播放列表
 */
public class ItemMyPlayListAdapter extends BaseQuickAdapter<AlbumsBean, ItemMyPlayListAdapter.Viewholder> {

    public ItemMyPlayListAdapter() {
        super(R.layout.item_my_play_list_layout);
    }

    @Override
    protected void convert(Viewholder helper, AlbumsBean item) {
        helper.name.setText(item.name);
        ImageView home_play_op_pic = helper.getView(R.id.home_play_op_pic);
        // The cover view is looked up by id, since it has no bound field; the placeholder also
        // stays when cover_url is null or fails to load.
        Glide.with(mContext).load(item.cover_url).placeholder(R.mipmap.bg_like_songlist).into(home_play_op_pic);
        // A null song_count shows as 0, so "共0首音乐" appears rather than the text "null".
        if (item.song_count != null) {
            helper.song_cnt.setText("共" + item.song_count + "首音乐");
        } else {
            helper.song_cnt.setText("共" + 0 + "首音乐");
        }
    }

    /**
     * This holder's name and song_cnt are package-private, so the generated binding in this
     * package can assign them.
     */
    public class Viewholder extends BaseViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.song_cnt)
        TextView song_cnt;

        public Viewholder(View view) {
            super(view);
            // Binding in the constructor fills the fields before convert first runs, and this
            // holder is never unbound.
            ButterKnife.bind(this, view);
        }
    }
}
