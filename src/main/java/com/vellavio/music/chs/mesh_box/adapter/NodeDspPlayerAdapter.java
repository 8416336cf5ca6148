/*
 * Shows one row per DSP input source, drawing the currently active source with its "on" icon and
 * highlighted text color. The caller supplies the source list and the active input value, then
 * refreshes the view itself, since neither setter notifies. Each bean's sourceType picks one of
 * six icon and label pairs. A tap reports that sourceType, not the row position, to
 * onItemClickListener.
 */
package com.vellavio.music.chs.mesh_box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.bean.NodeDspSourceBean;

import java.util.ArrayList;
import java.util.List;

public class NodeDspPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Compared against each bean's sourceType, so it uses the same 0 to 5 numbering; a value
     * matching no bean leaves every row in its off state.
     */
    private int mPresentInput; // 当前存在的input
    private List<NodeDspSourceBean> mList = new ArrayList<>();
    private onItemClickListener mClickListener;

    public NodeDspPlayerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setList(List<NodeDspSourceBean> mList) {
        this.mList = mList;
    }

    public void setPresentInput(int presentInput) {
        mPresentInput = presentInput;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mesh_node_dsp_source, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint({"NotifyDataSetChanged", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // Clears the background first so a recycled holder cannot keep an earlier row's icon when
        // sourceType is outside 0 to 5.
        viewHolder.ivNodeDsp.setBackgroundResource(0);
        // sourceType 0 to 5 map to the optical, high-level, Bluetooth, AUX, USB DAC and USB
        // resources. For each, on or off is chosen by equality with mPresentInput; for example,
        // active input 2 lights only the Bluetooth row.
        if (mList.get(position).sourceType == 0) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_optical_on : R.mipmap.icon_mesh_dsp_optical_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_optical);
        } else if (mList.get(position).sourceType == 1) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_hi_on : R.mipmap.icon_mesh_dsp_hi_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_hi_level);
        } else if (mList.get(position).sourceType == 2) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_bluetooth_on : R.mipmap.icon_mesh_dsp_bluetooth_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_bluetooth);
        } else if (mList.get(position).sourceType == 3) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_aux_on : R.mipmap.icon_mesh_dsp_aux_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_aux);
        } else if (mList.get(position).sourceType == 4) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_usbdac_on : R.mipmap.icon_mesh_dsp_usbdac_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_usb_dac);
        } else if (mList.get(position).sourceType == 5) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPresentInput == mList.get(position).sourceType ? R.mipmap.icon_mesh_dsp_usb_on : R.mipmap.icon_mesh_dsp_usb_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_usb);
        }
        // Text color uses the same equality test as the icon, so icon and label switch on
        // together.
        viewHolder.tvNodeDsp.setTextColor(mPresentInput == mList.get(position).sourceType
                ? mContext.getResources().getColor(R.color.color_007EFF)
                : mContext.getResources().getColor(R.color.gray));

        // Reports the source type, so the listener gets 3 for the AUX row wherever that row sits
        // in the list; the listener must be set before any tap.
        holder.itemView.setOnClickListener(view -> mClickListener.onClick(mList.get(position).sourceType));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivNodeDsp;
        private final TextView tvNodeDsp;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNodeDsp = itemView.findViewById(R.id.iv_node_dsp);
            tvNodeDsp = itemView.findViewById(R.id.tv_node_dsp);
        }
    }

    public interface onItemClickListener {
        void onClick(int from);
    }
}
