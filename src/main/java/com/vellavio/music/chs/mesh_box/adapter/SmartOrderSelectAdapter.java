/*
 * Shows a single-choice list of SystemSceneBean entries. The row at positionSelect gets a
 * highlight color and an on icon, and every other row gets black text and an off icon. Taps go to
 * one of two listener calls, chosen by the bean's type. setList and setPositionSelect only store
 * values, so the caller must refresh the adapter afterwards.
 */
package com.vellavio.music.chs.mesh_box.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.bean.SystemSceneBean;

import java.util.ArrayList;
import java.util.List;

public class SmartOrderSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private onItemClickListener mClickListener;
    private List<SystemSceneBean> mList = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int positionSelect = -1;

    public SmartOrderSelectAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<SystemSceneBean> list) {
        mList = list;
    }

    public void setPositionSelect(int positionSelect) {
        this.positionSelect = positionSelect;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_order_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder holder1 = (NormalViewHolder) holder;
        SystemSceneBean bean = mList.get(position);
        // For type 2 with a volume of 0 or more, the number is appended with no separator; a name
        // of "Vol" with volume 30 shows "Vol30", while a volume of -1 shows the name alone.
        if (bean.getType() == 2 && bean.getVolume() > -1) {
            holder1.tvOrderName.setText(bean.getScenesName() + bean.getVolume());
        } else {
            holder1.tvOrderName.setText(bean.getScenesName());
        }
        // Both branches set the color and the icon, so a recycled row never keeps the look of its
        // previous position.
        if (positionSelect == position) {
            holder1.tvOrderName.setTextColor(mContext.getColor(R.color.color_007EFF));
            holder1.ivOrderSelect.setBackgroundResource(R.mipmap.icon_mesh_smart_select_on);
        } else {
            holder1.tvOrderName.setTextColor(mContext.getColor(R.color.black));
            holder1.ivOrderSelect.setBackgroundResource(R.mipmap.icon_mesh_smart_select_off);
        }
        holder1.itemView.setOnClickListener(v -> {
            // Type 1 reports only the position; every other type also passes the bean's volume and
            // scenesName fields.
            if (bean.getType() == 1) {
                mClickListener.onClick(position);
            } else {
                mClickListener.onClickVolume(position, bean.volume, bean.scenesName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface onItemClickListener {
        void onClick(int position);

        void onClickVolume(int position, int volume, String name);
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvOrderName;
        private final ImageView ivOrderSelect;

        public NormalViewHolder(@NonNull View root) {
            super(root);
            tvOrderName = root.findViewById(R.id.tv_order_name);
            ivOrderSelect = root.findViewById(R.id.iv_order_select);
        }
    }
}
