/*
 * Renders device series titles as tabs, showing en_title outside Chinese and modeltype in Chinese.
 * The row whose layout position equals the stored selected index is highlighted during binding,
 * while every other row is drawn plain.
 */
package com.vellavio.music.chs.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TitleAdapter extends BaseQuickAdapter<TopadBean, TitleAdapter.ViewHolder> {

    private Context mcontext;
    private List<TopadBean> aList;
    /**
     * Selected index; it stays 0 until setPosition is called, so the first row starts highlighted.
     */
    private int mPosition;

    public TitleAdapter(Context context, List<TopadBean> titleBeanList) {
        super(R.layout.item_device_typetitle_layout, titleBeanList);
        this.mcontext = context;
        aList = titleBeanList;
    }

    @Override
    protected void convert(ViewHolder holder, TopadBean item) {
        if(!MultiLanguageUtil.getInstance().isZh()) {    // 当前语言不是中文
            //设备系列
            holder.setText(R.id.device_type_name, item.en_title);
        } else {
            //设备系列
            holder.setText(R.id.device_type_name, item.modeltype);
        }



        // The selected row gets black 13sp text with the underline visible; every other row gets
        // grey 12sp text and the line is GONE.
        if (getPosition() == holder.getLayoutPosition()) {
            holder.device_type_name.setTextColor(mcontext.getResources().getColor(R.color.black));
            holder.device_type_name.setTextSize(13);
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            holder.device_type_name.setTextColor(mcontext.getResources().getColor(R.color.color_7C7C7C));
            holder.device_type_name.setTextSize(12);
            holder.view_line.setVisibility(View.GONE);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Only stores the index; a row changes style the next time convert runs for it.
     */
    public void setPosition(int position) {
        mPosition = position;
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.device_type_name)
        TextView device_type_name;
        @BindView(R.id.view_view_textview_with_line)
        View view_line;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
