/*
 * Fills find_album_list_item rows with HomePlaylistsBean data: a Glide-loaded cover and the
 * playlist name. BaseQuickAdapter creates a ViewHolder per row and ButterKnife binds its views. On
 * each bind, convert either starts a cover load or, without a URL, cancels the old one and shows
 * lost_logo, so reused rows never keep a stale picture.
 */
package com.vellavio.music.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.HomePlaylistsBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FindPlayListAdapter extends BaseQuickAdapter<HomePlaylistsBean,FindPlayListAdapter.ViewHolder> {

    public FindPlayListAdapter() {
        super(R.layout.find_album_list_item);
    }

    @Override
    protected void convert(ViewHolder helper, final HomePlaylistsBean item) {
        // With a null or empty cover_url no load starts; any earlier load is cleared and the
        // placeholder is shown.
        if (!TextUtils.isEmpty(item.cover_url)) {
            // The placeholder covers the wait while the image downloads, and the new request
            // supersedes whatever load was pending on this view.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.lost_logo);
            Glide.with(mContext).load(item.cover_url).apply(options).into(helper.iv_album_pic);
        } else {
            Glide.with(mContext).clear(helper.iv_album_pic);
            helper.iv_album_pic.setImageResource(R.mipmap.lost_logo);
        }
        // The caption comes from name rather than title, and a null name shows as empty text.
        helper.tv_album_list_name.setText(item.name);
    }

    /**
     * Both fields are set by ButterKnife.bind in the constructor.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_album_pic)
        ImageView iv_album_pic;
        @BindView(R.id.tv_album_list_name)
        TextView tv_album_list_name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
