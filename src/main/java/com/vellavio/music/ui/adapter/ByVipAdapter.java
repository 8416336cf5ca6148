/*
 * Shows one purchasable VIP package per row: name, current price, a struck-through reference
 * price, an exclusive tag and a selected or unselected card style. The adapter only reads each
 * PackageX; its select flag alone decides the card style, so changing the selection means changing
 * that flag and rebinding the row.
 */
package com.vellavio.music.ui.adapter;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.PackageX;
import com.vellavio.music.utils.DisplayUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ruffian.library.widget.RConstraintLayout;

public class ByVipAdapter extends BaseQuickAdapter<PackageX, ByVipAdapter.ViewHolder> {

    public ByVipAdapter() {
        // Rows inflate item_by_vip; its ids must match the ViewHolder's bindings or ButterKnife
        // fails when the holder is built.
        super(R.layout.item_by_vip);
    }

    @Override
    protected void convert(ViewHolder helper, final PackageX item) {

        //参考价格
        helper.vip_mac_price.setText("￥" + item.getMarket_price());
        //现价
        helper.vip_price.setText("￥" + item.getPrice());
        //套餐名
        helper.vip_time.setText(item.getName());
        //中间横线
        helper.vip_mac_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Both branches set visibility because recycled holders keep whatever a previous item
        // left.
        if (item.is_exclusive()) {
            helper.vip_tag.setVisibility(View.VISIBLE);
        } else {
            helper.vip_tag.setVisibility(View.GONE);
        }
        //选中状态
        if (item.getSelect()){
            helper.cl_vip_check.getHelper().setBackgroundColorNormal(mContext.getResources().getColor(R.color.color_fff1cd));
            helper.checkbox.setSelected(true);
            // A zero border colour and width remove the outline.
            helper.cl_vip_check.getHelper().setBorderColorNormal(0);
            helper.cl_vip_check.getHelper().setBorderWidthNormal(0);
        }else{
            helper.cl_vip_check.getHelper().setBackgroundColorNormal(mContext.getResources().getColor(R.color.white));
            helper.cl_vip_check.getHelper().setBorderColorNormal(mContext.getResources().getColor(R.color.diver));
            helper.cl_vip_check.getHelper().setBorderWidthNormal(DisplayUtil.dpTopx(mContext,0.5f));
            helper.checkbox.setSelected(false);
        }
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.checkbox) Button checkbox;
        @BindView(R.id.vip_tag) TextView vip_tag;
        @BindView(R.id.vip_time) TextView vip_time;
        @BindView(R.id.vip_price) TextView vip_price;
        @BindView(R.id.vip_mac_price) TextView vip_mac_price;
        @BindView(R.id.vip_month_price) TextView vip_month_price;
        @BindView(R.id.cl_vip_check) RConstraintLayout cl_vip_check;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
