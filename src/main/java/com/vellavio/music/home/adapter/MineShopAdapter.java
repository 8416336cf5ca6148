/*
 * Shows store entries from AlpineBean.StoreBean as rows with a rounded icon and a title.
 * ButterKnife fills the holder's two view fields in its constructor, and convert loads item.icon
 * through Glide and sets item.title for each row.
 */
package com.vellavio.music.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.home.bean.AlpineBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 我的商城
 */
public class MineShopAdapter extends BaseQuickAdapter<AlpineBean.StoreBean, MineShopAdapter.ViewHolder> {
    public MineShopAdapter() {
        super(R.layout.mine_shop_item);
    }

    @Override
    protected void convert(ViewHolder helper, final AlpineBean.StoreBean item) {
        // RoundedCorners(8) rounds the icon's corners with an 8-pixel radius, applied as the
        // bitmap transform of the request.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8));
        Glide.with(mContext).load(item.icon).apply(options).into(helper.iv_shop_pic);
        helper.tv_shop_name.setText(item.title);
    }

    /**
     * The holder must be a public inner class of this adapter, so that the adapter can create it
     * for each row.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_shop_pic)
        ImageView iv_shop_pic;
        @BindView(R.id.tv_shop_name)
        TextView tv_shop_name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
