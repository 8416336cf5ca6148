/*
 * Binds search results of type SearchBean.ListBean to rows that show the track title and artist,
 * with every term from linkList highlighted in one colour. convert runs for each row shown. Both
 * strings pass through StringUtil.matcherSearchTextByList with the same colour and term list. An
 * animated marker appears only when the item's isPlay flag is set. The nested holder gets its
 * views through ButterKnife.bind when it is built.
 */
package com.vellavio.music.ui.adapter;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.SearchBean;
import com.vellavio.music.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchItemMusicAdapter extends BaseQuickAdapter<SearchBean.ListBean, SearchItemMusicAdapter.Viewholder> {
    /**
     * Terms to highlight. The constructor stores the caller's reference, so changes the caller
     * makes to this list affect rows bound later.
     */
    private List<String> linkList;

    public SearchItemMusicAdapter(List<SearchBean.ListBean> data, List<String> linkList) {
        super(R.layout.item_search_music_layout, data);
        this.linkList=linkList;
    }

    @Override
    protected void convert(Viewholder helper, SearchBean.ListBean item) {
        SpannableString string = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.title, linkList);
        helper.music_name.setText(string);
        SpannableString string1 = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.artist, linkList);
        helper.music_dec.setText(string1);
        if (item.isPlay) {
            Glide.with(mContext).asGif().load(R.drawable.playgif).into(helper.play_gif);
            helper.play_gif.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so this branch must hide the marker; otherwise a row that once
            // showed a playing item would keep showing the GIF.
            helper.play_gif.setVisibility(View.GONE);
        }
    }

    public class Viewholder extends BaseViewHolder {

        @BindView(R.id.sq)
        ImageView sq;
        @BindView(R.id.cd)
        ImageView cd;
        @BindView(R.id.bit24)
        ImageView bit24;
        @BindView(R.id.play_gif)
        ImageView play_gif;
        @BindView(R.id.music_name)
        TextView music_name;
        @BindView(R.id.music_dec)
        TextView music_dec;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
