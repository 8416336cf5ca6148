/*
 * Lists DevicesBean entries in item_home_device rows with the device name and product model. Each
 * row's tiaoyin icon gets a click handler that passes this app's package name and the adapter's
 * context to CommonUtil.ReadMainActiviy. BaseQuickAdapter creates the ViewHolder, and ButterKnife
 * binds its fields.
 */
package com.vellavio.music.home.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.bean.DevicesBean;
import com.ap.mt.m08.operation.CommonUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HomeDeviceAdapter extends BaseQuickAdapter<DevicesBean, HomeDeviceAdapter.ViewHolder> {
    public HomeDeviceAdapter(){
        super(R.layout.item_home_device) ;

    }

    @Override
    protected void convert(ViewHolder helper, final DevicesBean item) {
        helper.tv_device_name.setText(item.name);
        // item.product must not be null, or binding throws NullPointerException.
        helper.tv_device_model.setText(item.product.model);

        // A new listener is set on every bind and replaces the previous one on a reused row.
        helper.tiaoyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity; any other context throws
                // ClassCastException when the icon is clicked.
                CommonUtil.ReadMainActiviy("com.vellavio.music",(Activity)mContext);

            }
        });
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.tv_device_name)
        TextView tv_device_name;
        @BindView(R.id.tv_device_model)
        TextView tv_device_model;
        @BindView(R.id.tiaoyin)
        ImageView tiaoyin;

        /**
         * ButterKnife.bind fills the three view fields before convert uses them.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
