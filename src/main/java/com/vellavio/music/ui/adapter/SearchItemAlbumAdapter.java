/*
 * Renders album search results: a Glide-loaded cover plus title and artist text, each turned into
 * a SpannableString by StringUtil with one colour and the list of search terms given at
 * construction. The hi-res badge is always hidden.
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

public class SearchItemAlbumAdapter extends BaseQuickAdapter<SearchBean.ListBean, SearchItemAlbumAdapter.Viewholder> {
    /**
     * Search terms used on every title and artist conversion; held by reference, so later changes
     * to the list affect later binds.
     */
    private List<String> linkList;

    public SearchItemAlbumAdapter(List<SearchBean.ListBean> data, List<String> linkList) {
        // The result list becomes the adapter's initial data.
        super(R.layout.item_search_album_layout, data);
        this.linkList = linkList;
    }

    @Override
    protected void convert(Viewholder helper, SearchBean.ListBean item) {
        Glide.with(mContext).load(item.cover_url).into(helper.album_pic);
        // The same colour and term list are applied to the title here and the artist below.
        SpannableString title = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.title, linkList);
        helper.album_name.setText(title);
        SpannableString artist = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.artist, linkList);
        helper.album_dec.setText(artist);
        // Hidden on every bind, so no result shows the badge.
        helper.hires.setVisibility(View.GONE);
    }

    public class Viewholder extends BaseViewHolder {
        @BindView(R.id.album_pic)
        ImageView album_pic;
        @BindView(R.id.hires)
        ImageView hires;
        @BindView(R.id.album_name)
        TextView album_name;
        @BindView(R.id.album_dec)
        TextView album_dec;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
