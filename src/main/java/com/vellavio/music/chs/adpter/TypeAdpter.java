/*
 * A RecyclerView adapter that renders each TopadBean as a titled row holding a nested two-column
 * grid of that bean's mac_list. convert runs per row: it picks the title by language, builds a
 * fresh DeviceAdpter for the row, and relays taps in the grid to the ItemClickListener. The
 * listener gets the tapped grid position and the list of the row that was tapped.
 */
package com.vellavio.music.chs.adpter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TypeAdpter extends BaseQuickAdapter<TopadBean, TypeAdpter.ViewHolder> {

    /**
     * Holds only the nested adapter built by the most recent convert call, so it points at the
     * last bound row.
     */
    DeviceAdpter deviceAdpter;
    public TypeAdpter(List<TopadBean> dspTypeBeanList) {
        super(R.layout.device_list_item, dspTypeBeanList);
    }

    private interface setPosition {
         void setCurrentPosition(int position);
    }
    private setPosition mOnItemClickLister;

    public void setOnItemClickLister(setPosition mOnItemClickLister) {
        this.mOnItemClickLister = mOnItemClickLister;
    }

    /**
     * Read when a tap happens rather than when the row is bound, so a listener set later also
     * applies to rows already on screen.
     */
    private ItemClickListener listener;
    //点击事件接口方法
    public interface ItemClickListener {
        void onItemClick(int position, List<TopadBean> dspTypeBeanList);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.val_title)
        TextView val_title;
        @BindView(R.id.device_list)
        RecyclerView device_list;

        public ViewHolder(View view) {
            super(view);
            // Fills val_title and device_list through the generated binding, which must run before
            // convert touches them.
            ButterKnife.bind(this, view);
        }
    }
    @Override
    protected void convert(ViewHolder helper, final TopadBean item) {

        // Any language other than Chinese shows en_title; Chinese shows modeltype.
        if (!MultiLanguageUtil.getInstance().isZh()) {
            helper.val_title.setText(item.en_title);
        } else {
            helper.val_title.setText(item.modeltype);
        }

        // A new grid manager and adapter are created on every bind, because recycled holders still
        // carry the previous row's adapter.
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        helper.device_list.setLayoutManager(manager);
        deviceAdpter = new DeviceAdpter(item.mac_list);
        helper.device_list.setAdapter(deviceAdpter);
        deviceAdpter.setNewData(item.mac_list);

        deviceAdpter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With no listener set, taps in the grid are ignored.
                if (listener != null) {
                    listener.onItemClick(position, item.mac_list);
                }
            }
        });

    }
}
