/*
 * List adapter for orders that inflates item_order_list_layout for each row. For each ByListData
 * it writes the subject, status name and amount into the holder. The holder's views are bound by
 * ButterKnife in its constructor, so convert can use its fields directly.
 */
package com.vellavio.music.pay.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.pay.bean.ByListData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class OrderLIstAdapter extends BaseQuickAdapter<ByListData, OrderLIstAdapter.Viewholder> {

    public OrderLIstAdapter() {
        super(R.layout.item_order_list_layout);
    }

    @Override
    protected void convert(Viewholder helper, ByListData item) {
        helper.name.setText(item.getSubject());
        helper.status_name.setText(item.getStatus_name());
        helper.price.setText(item.getAmount());
    }


    public class Viewholder extends BaseViewHolder {


        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.status_name)
        TextView status_name;
        @BindView(R.id.price)
        TextView price;

        public Viewholder(View view) {
            super(view);
            // Runs the generated binding, which looks up the three TextViews by id.
            ButterKnife.bind(this, view);
        }


    }
}
