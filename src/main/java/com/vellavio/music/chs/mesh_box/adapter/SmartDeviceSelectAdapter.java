/*
 * Lists the mesh devices to pick from, followed by one extra last row built from the system device
 * entry whose numberSign is 65534. The constructor reads that entry's name and image from
 * MeshUtils.mListSystemDevice once, so that list must be filled before the adapter is created.
 * getItemCount adds one to the list size, and onBindViewHolder treats a position equal to the list
 * size as the extra row. Every tap reports a type, wave id, name and image to the listener, with
 * type 65534 and wave id 0 for the extra row.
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
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.bean.MeshDeviceBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SmartDeviceSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<MeshDeviceBean> mList = new ArrayList<>();
    private String devicePhoneName, devicePhoneImage;
    private onItemClickListener mClickListener;


    public SmartDeviceSelectAdapter(Context context) {
        this.mContext = context;
        // Scans the whole list without stopping, so if several entries carry 65534 the last one
        // wins; if none does, the name and image stay null.
        for (int i = 0; i < MeshUtils.mListSystemDevice.size(); i++) {
            if (65534 == MeshUtils.mListSystemDevice.get(i).numberSign) {
                devicePhoneName = MeshUtils.mListSystemDevice.get(i).name;
                devicePhoneImage = MeshUtils.mListSystemDevice.get(i).image;
            }
        }
    }

    public void setList(List<MeshDeviceBean> list) {
        this.mList = list;
    }

    public void setClickListener(onItemClickListener listener) {
        this.mClickListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mesh_device, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Position equals mList.size() only for the extra last row; an empty list still yields
        // that single row.
        if (position == mList.size()) {
            //add phone
            viewHolder.tvMeshDeviceName.setText(devicePhoneName + " ");
            Glide.with(mContext)
                    .load(devicePhoneImage)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.ivMeshDevice);
            // Hides the offline marker, since the extra row has no onLine flag to check.
            viewHolder.viewUnLine.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> mClickListener.onClickDevice(65534, 0, devicePhoneName, devicePhoneImage));
        } else {
            MeshDeviceBean meshDeviceBean = mList.get(position);
            // Appends the wave id to the name; for example, a device named Node with wave id 3
            // shows as "Node 3".
            viewHolder.tvMeshDeviceName.setText(meshDeviceBean.getDeviceName() + " " + meshDeviceBean.getMeshWaveId());
            Glide.with(mContext)
                    .load(meshDeviceBean.deviceImage)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.ivMeshDevice);
            // Shows the marker view for offline devices and hides it for online ones; both
            // branches set it, so a recycled row keeps no stale visibility.
            viewHolder.viewUnLine.setVisibility(!meshDeviceBean.onLine ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(view -> mClickListener.onClickDevice(meshDeviceBean.getMeshDeviceType(), meshDeviceBean.getMeshWaveId(), meshDeviceBean.getDeviceName(), meshDeviceBean.deviceImage));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the extra last row.
        return mList.size() + 1;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvMeshDeviceName;
        private final ImageView ivMeshDevice;
        private final View viewUnLine;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMeshDeviceName = itemView.findViewById(R.id.tv_mesh_device_name);
            ivMeshDevice = itemView.findViewById(R.id.iv_mesh_device);
            viewUnLine = itemView.findViewById(R.id.view_online);
        }
    }

    /**
     * Callback receiving the tapped device's type, wave id, name and image.
     */
    public interface onItemClickListener {
        void onClickDevice(int type, int waveId, String deviceName, String deviceImage);
    }

}
