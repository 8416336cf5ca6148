/*
 * Shows system messages in two row layouts, chosen by each item's getItemType. Type 1 maps to a
 * text layout. Type 2 maps to a layout with cover image, title, date and unread hint. The
 * constructor registers both types, and convert fills only the views of the matching layout.
 */
package com.vellavio.music.ui.adapter;

import android.widget.ImageView;

import com.vellavio.music.R;
import com.vellavio.music.ui.bean.SystemMessageBean;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SystemMessageAdapter extends BaseMultiItemQuickAdapter<SystemMessageBean, BaseViewHolder> {
    public SystemMessageAdapter(List<SystemMessageBean> data) {
        super(data);
        addItemType(1, R.layout.item_system_message_text);
        addItemType(2, R.layout.item_system_message_text_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessageBean item) {
        switch (item.getItemType()) {
            case 1:
                if (item.data.title != null) {
                    helper.setText(R.id.system_tile, item.data.title);
                }
                break;
            case 2:
                ImageView cover_img = helper.itemView.findViewById(R.id.cover_img);
                Glide.with(mContext).load(item.data.cover_url).into(cover_img);
                helper.setText(R.id.message_tile, item.data.title);
                // Keeps the first ten characters of created_at as the shown date. A 16-character
                // value keeps its first 10, and a value shorter than 10 throws
                // StringIndexOutOfBoundsException.
                helper.setText(R.id.publish_date, item.data.created_at.substring(0, 10));
                // Any non-null read value hides the unread hint, whatever it holds; only null
                // shows it.
                if (item.data.read != null) {
                    helper.setVisible(R.id.tv_message_hit, false);
                } else {
                    helper.setVisible(R.id.tv_message_hit, true);
                }

                break;
        }
    }
}
