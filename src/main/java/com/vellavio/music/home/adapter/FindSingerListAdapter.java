/*
 * Shows ContentsBean entries as singer tiles in find_singer_list_item: a Glide-loaded picture and
 * the entry title. BaseQuickAdapter makes a ViewHolder per row, ButterKnife binds its views, and
 * convert writes each item into them.
 */
package com.vellavio.music.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.collect.bean.ContentsBean;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FindSingerListAdapter extends BaseQuickAdapter<ContentsBean,FindSingerListAdapter.ViewHolder> {

    public FindSingerListAdapter() {
        super(R.layout.find_singer_list_item);
    }

    @Override
    protected void convert(ViewHolder helper, final ContentsBean item) {
        // A null or empty cover_url cancels any earlier load and clears the image view.
        if (!TextUtils.isEmpty(item.cover_url)) {
            // No placeholder is set, so nothing is shown in the image view until the picture
            // arrives.
            Glide.with(mContext).load(item.cover_url).into(helper.iv_singer_pic);
        } else {
            Glide.with(mContext).load((String) null).into(helper.iv_singer_pic);
        }
        // A null title leaves the name view blank.
        helper.tv_singer_list_name.setText(item.title);
    }

    /**
     * The constructor binds both fields through ButterKnife, so they are ready before the first
     * convert.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_singer_pic)
        ImageView iv_singer_pic;
        @BindView(R.id.tv_singer_list_name)
        TextView tv_singer_list_name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }
}
