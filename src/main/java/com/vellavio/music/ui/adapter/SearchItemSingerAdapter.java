/*
 * Binds search results to singer rows. Each row shows a picture loaded from item.cover_url with
 * Glide, the artist name and an optional introduction. Terms from linkList are highlighted in one
 * colour in both texts. convert runs for each row shown, and the holder's views come from
 * ButterKnife.bind in its constructor.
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

public class SearchItemSingerAdapter extends BaseQuickAdapter<SearchBean.ListBean, SearchItemSingerAdapter.Viewholder> {
    /**
     * Terms highlighted in both name and intro. The constructor stores the caller's reference to
     * this list.
     */
    private List<String> linkList;

    public SearchItemSingerAdapter(List<SearchBean.ListBean> data, List<String> linkList) {
        super(R.layout.item_search_singer_layout, data);
        this.linkList=linkList;
    }

    @Override
    protected void convert(Viewholder helper, SearchBean.ListBean item) {
        Glide.with(mContext).load(item.cover_url).into(helper.singer_pic);
        SpannableString string = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.artist, linkList);
        helper.singer_name.setText(string);
        // A null intro hides the description line and skips highlighting. The else branch also
        // resets visibility for recycled rows that showed an intro earlier.
        if (item.intro != null) {
            SpannableString string1 = StringUtil.matcherSearchTextByList(mContext.getResources().getColor(R.color.color_189fee), item.intro, linkList);
            helper.singer_dec.setVisibility(View.VISIBLE);
            helper.singer_dec.setText(string1);
        } else {
            helper.singer_dec.setVisibility(View.GONE);
        }

    }

    public class Viewholder extends BaseViewHolder {

        @BindView(R.id.singer_pic)
        ImageView singer_pic;
        @BindView(R.id.singer_name)
        TextView singer_name;
        @BindView(R.id.singer_dec)
        TextView singer_dec;

        public Viewholder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
