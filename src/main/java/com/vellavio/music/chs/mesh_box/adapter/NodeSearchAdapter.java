/*
 * Lists mesh devices from the supplied MeshDeviceBean list. Each row shows the device name, a
 * colon-separated hex address, an image loaded through Glide and a connect button. The address is
 * built from six entries of the device's meshUUID and formatted by arrayTo0x16String. Tapping
 * connect on a device that is not yet temporarily connected hands its full meshUUID to the
 * listener. The owner sets the list and listener and refreshes the view itself.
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
import com.vellavio.music.chs.mesh_box.bean.MeshDeviceBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class NodeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<MeshDeviceBean> mList = new ArrayList<>();
    private onItemClickListener mClickListener;


    public NodeSearchAdapter(Context context) {
        this.mContext = context;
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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mesh_search_node, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        MeshDeviceBean meshDeviceBean = mList.get(position);
        viewHolder.tvNodeDeviceName.setText("" + meshDeviceBean.getDeviceName());

        // Takes meshUUID entries 2 through 7 as the address, so meshUUID needs at least eight
        // entries; for example, entries 2 to 7 of 0x12, 0xAB, 0x00, 0x3C, 0x7F, 0x01 display as
        // 12:AB:00:3C:7F:01.
        int[] mac = new int[6];
        System.arraycopy(meshDeviceBean.meshUUID, 2, mac, 0, mac.length);
        viewHolder.tvNodeDeviceMac.setText(arrayTo0x16String(mac));

        // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk, so
        // rebinding the same device image can be served from the cache.
        Glide.with(mContext)
                .load(meshDeviceBean.deviceImage)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.ivNodeDevice);

        viewHolder.tvNodeConnect.setText(meshDeviceBean.isTempConnected ? R.string.mesh_search_connected : R.string.mesh_search_connect);

        // Taps while the device is already temporarily connected do nothing; the check reads the
        // bean captured when the row was bound.
        viewHolder.tvNodeConnect.setOnClickListener(v -> {
            if (!meshDeviceBean.isTempConnected) {
                mClickListener.onClickConnect(mList.get(position).meshUUID);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivNodeDevice;
        private final TextView tvNodeDeviceName;
        private final TextView tvNodeDeviceMac;
        private final TextView tvNodeConnect;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNodeDevice = itemView.findViewById(R.id.iv_node_device);
            tvNodeDeviceName = itemView.findViewById(R.id.tv_node_device_name);
            tvNodeDeviceMac = itemView.findViewById(R.id.tv_node_device_mac);
            tvNodeConnect = itemView.findViewById(R.id.tv_node_connect);
        }
    }

    /**
     * Formats each int as at least two uppercase hex digits and joins them with colons, with none
     * after the last. Values above 255 give more digits and negative values give eight, so the
     * output has byte-sized groups only for inputs from 0 to 255. An empty array gives an empty
     * string.
     */
    public String arrayTo0x16String(int[] deviceUUID) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < deviceUUID.length; i++) {
            int oneUUID = deviceUUID[i];
            s.append(String.format("%02X", oneUUID));
            if (i < deviceUUID.length - 1) {
                s.append(":");
            }
        }
        return s.toString();
    }


    /**
     * Callback receiving the meshUUID array of the device to connect.
     */
    public interface onItemClickListener {
        void onClickConnect(int[] deviceUUID);
    }

}
