/*
 * Shows the node's input sources, one row per NodeDspSourceBean. The row whose sourceType equals
 * mPresentInput gets a highlighted icon and blue label, and the other rows get grey ones. The
 * owner supplies the list, the present input and a click listener through the setters, then
 * refreshes the RecyclerView itself, because none of the setters notify it. onBindViewHolder maps
 * sourceType codes 0 to 6 to labels and codes 0 to 4 to on or off icons. A tap reports the row's
 * sourceType back to the listener.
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

public class NodeDspSourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Holds the caller's list by reference; later changes to that list appear only after the
     * caller notifies the adapter.
     */
    private List<NodeDspSourceBean> mList = new ArrayList<>();
    private onItemClickListener mClickListener;
    /**
     * Source type code that is currently active; each row's sourceType is compared with it to
     * choose highlighted or grey styling.
     */
    private int mPresentInput;


    public NodeDspSourceAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<NodeDspSourceBean> list) {
        this.mList = list;
    }

    public void setPresentInput(int presentInput) {
        this.mPresentInput = presentInput;
    }

    public void setClickListener(onItemClickListener listener) {
        this.mClickListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mesh_node_dsp_source, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // Clears any icon left by a recycled holder, so a row whose sourceType is outside 0 to 4,
        // such as 5 or 6, ends up with no icon rather than another row's image.
        viewHolder.ivNodeDsp.setBackgroundResource(0);
        // Example: with mPresentInput 2, the row whose sourceType is 2 gets the Bluetooth on icon
        // and blue text, while a row of type 0 gets the optical off icon and grey text.
        if (mPresentInput == mList.get(position).sourceType) {
            if (mList.get(position).sourceType == 0) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_optical_on);
            } else if (mList.get(position).sourceType == 1) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_hi_on);
            } else if (mList.get(position).sourceType == 2) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_bluetooth_on);
            } else if (mList.get(position).sourceType == 3) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_aux_on);
            } else if (mList.get(position).sourceType == 4) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_coaxial_on);
            }
            viewHolder.tvNodeDsp.setTextColor(mContext.getResources().getColor(R.color.color_007EFF));
        } else {
            if (mList.get(position).sourceType == 0) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_optical_off);
            } else if (mList.get(position).sourceType == 1) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_hi_off);
            } else if (mList.get(position).sourceType == 2) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_bluetooth_off);
            } else if (mList.get(position).sourceType == 3) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_aux_off);
            } else if (mList.get(position).sourceType == 4) {
                viewHolder.ivNodeDsp.setBackgroundResource(R.mipmap.icon_mesh_dsp_coaxial_off);
            }
            viewHolder.tvNodeDsp.setTextColor(mContext.getResources().getColor(R.color.gray));
        }

        // Labels cover codes 0 to 6, a wider range than the icon mapping; a code above 6 keeps
        // whatever text the recycled view last showed.
        if (mList.get(position).sourceType == 0) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_optical);
        } else if (mList.get(position).sourceType == 1) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_hi_level);
        } else if (mList.get(position).sourceType == 2) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_bluetooth);
        } else if (mList.get(position).sourceType == 3) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_aux);
        } else if (mList.get(position).sourceType == 4) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_coaxial);
        } else if (mList.get(position).sourceType == 5) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_usb);
        } else if (mList.get(position).sourceType == 6) {
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_usb_dac);
        }

        // Reports the row's sourceType rather than its position; a listener must be set before any
        // tap, since it is called without a check.
        holder.itemView.setOnClickListener(view -> mClickListener.onClick(mList.get(position).sourceType));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the icon and label views of one inflated row so binding does not search the view tree
     * again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivNodeDsp;
        private final TextView tvNodeDsp;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNodeDsp = itemView.findViewById(R.id.iv_node_dsp);
            tvNodeDsp = itemView.findViewById(R.id.tv_node_dsp);
        }
    }

    /**
     * Callback receiving the sourceType code of the tapped row.
     */
    public interface onItemClickListener {
        void onClick(int dspType);
    }


}
