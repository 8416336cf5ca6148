/*
 * Shows SongsBean items as singer rows: the cover picture is loaded with Glide, then the name and
 * a formatted song count are set. BaseQuickAdapter inflates item_search_singer_layout for each row
 * and creates a Viewholder, whose constructor binds the view fields that convert later fills.
 */
package com.vellavio.music.collect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.SongsBean;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CollectItemSingerAdapter extends BaseQuickAdapter<SongsBean, CollectItemSingerAdapter.Viewholder> {

    public CollectItemSingerAdapter(){
        super(R.layout.item_search_singer_layout) ;
    }

    @Override
    protected void convert(Viewholder helper, SongsBean item) {
        // Glide replaces any request still pending on this reused image view with the new cover
        // load.
        Glide.with(mContext).load(item.cover_url).into(helper.singer_pic);
        helper.singer_name.setText(item.name);
        // text_song_count is a format string filled with song_count through String.format in the
        // default locale.
        helper.singer_dec.setText(String.format(mContext.getString(R.string.text_song_count), item.song_count));
    }

    /**
     * ButterKnife.bind in the constructor fills all three fields, so they are set before convert
     * reads them.
     */
    public class Viewholder extends BaseViewHolder {
        @BindView(R.id.singer_pic)
        ImageView singer_pic;
        @BindView(R.id.singer_name)
        TextView singer_name;
        @BindView(R.id.singer_dec)
        TextView singer_dec;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
