/*
 * Lists VIP items as rows of an icon and a title, both read directly from each VipItemBean in
 * convert. The constructor passes only the row layout, with no initial data list. The ViewHolder
 * binds its two views through ButterKnife when it is built.
 */
package com.vellavio.music.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.ui.bean.VipItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VipHaveAdapter extends BaseQuickAdapter<VipItemBean, VipHaveAdapter.ViewHolder> {

    public VipHaveAdapter() {
        super(R.layout.item_vip_have);
    }

    @Override
    protected void convert(ViewHolder helper, final VipItemBean item) {
        helper.vip_icon.setImageDrawable(item.getIcDrawable());
        helper.vip_name.setText(item.getTitle());
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.vip_icon)
        ImageView vip_icon;
        @BindView(R.id.vip_name)
        TextView vip_name;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
