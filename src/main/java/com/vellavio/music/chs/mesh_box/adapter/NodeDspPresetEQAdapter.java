/*
 * Shows a fixed set of ten preset EQ choices with no backing data list; the row position itself is
 * the preset index. The caller sets the selected preset and refreshes the view, since setPreset
 * does not notify. Each position from 0 to 9 picks its own icon and label, and the row equal to
 * mPreset gets the "on" icon and highlight color. A tap reports the position to
 * onItemClickListener. The adapter reuses the DSP source item layout, so its holder looks up the
 * same two views.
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

public class NodeDspPresetEQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private onItemClickListener mClickListener;
    /**
     * Index of the selected preset, in the same 0 to 9 numbering as the rows; a value outside that
     * range leaves every row off.
     */
    private int mPreset;

    public NodeDspPresetEQAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setPreset(int mPreset) {
        this.mPreset = mPreset;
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

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        // Positions 0 to 9 map in order to flat, pop, rock, news, jazz, electronic, hip hop, light
        // music, country and classical; for example, mPreset 4 lights the jazz row. Because
        // getItemCount returns 10, every bound position reaches one branch, so no background reset
        // is needed here.
        if (position == 0) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_flat_on : R.mipmap.icon_mesh_dsp_flat_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_flat);
        } else if (position == 1) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_pop_on : R.mipmap.icon_mesh_dsp_pop_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_pop);
        } else if (position == 2) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_rock_on : R.mipmap.icon_mesh_dsp_rock_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_rock);
        } else if (position == 3) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_news_on : R.mipmap.icon_mesh_dsp_news_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_news);
        } else if (position == 4) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_jazz_on : R.mipmap.icon_mesh_dsp_jazz_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_jazz);
        } else if (position == 5) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_electron_on : R.mipmap.icon_mesh_dsp_electron_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_electron);
        } else if (position == 6) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_hiphop_on : R.mipmap.icon_mesh_dsp_hiphop_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_hipHop);
        } else if (position == 7) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_lightmusic_on : R.mipmap.icon_mesh_dsp_lightmusic_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_lightMusic);
        } else if (position == 8) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_country_on : R.mipmap.icon_mesh_dsp_country_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_country);
        } else if (position == 9) {
            viewHolder.ivNodeDsp.setBackgroundResource(mPreset == position ? R.mipmap.icon_mesh_dsp_classical_on : R.mipmap.icon_mesh_dsp_classical_off);
            viewHolder.tvNodeDsp.setText(R.string.mesh_dsp_preset_eq_classical);
        }
        // Color uses the same mPreset == position test as the icon, so each bind resets both the
        // icon and the color of a recycled holder.
        viewHolder.tvNodeDsp.setTextColor(mPreset == position ? mContext.getResources().getColor(R.color.color_007EFF) : mContext.getResources().getColor(R.color.gray));

        // The position is sent as the preset value, so tapping the rock row sends 2; the listener
        // must be set before any tap.
        holder.itemView.setOnClickListener(view -> mClickListener.onClick(position));

    }

    @Override
    public int getItemCount() {
        // Fixed at ten. Adding a preset means raising this and adding a branch in
        // onBindViewHolder; otherwise the extra row keeps whatever icon and label its recycled
        // holder had.
        return 10;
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
