/*
 * Lists mesh devices in a RecyclerView and, in normal mode, appends two action rows: "add device"
 * and "create smart scene". The caller sets the device list, edit-delete mode and whether to show
 * the action rows, then refreshes the view itself, since the setters do not notify. In edit-delete
 * mode only device rows appear, and each shows a select mark read from
 * MeshUtils.intCheckDeleteList, a shared collection of positions that this adapter only reads.
 * Outside edit mode a tap is routed by device type to one of the listener's callbacks, and a long
 * press asks to delete the node.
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

public class MeshDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<MeshDeviceBean> mList = new ArrayList<>();
    private onItemClickListener mClickListener;
    /**
     * isEditDelete hides the action rows and turns taps into selection reports; isShowAdd adds the
     * two action rows only outside that mode.
     */
    private boolean isEditDelete = false, isShowAdd;
    private final int normalType = 0, addType = 1;

    public MeshDeviceAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<MeshDeviceBean> mList) {
        this.mList = mList;
    }

    public void setEditDelete(boolean editDelete) {
        isEditDelete = editDelete;
    }

    public void setShowAdd(boolean showAdd) {
        isShowAdd = showAdd;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_device, parent, false));
        }
        return new AddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_device_add, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            MeshDeviceBean bean = mList.get(position);
            viewHolder.tvMeshDeviceName.setText(bean.getDeviceName() + " " + bean.getMeshWaveId() + " " + bean.getSignal());
            Glide.with(mContext).load(bean.deviceImage).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivMeshDevice);
            viewHolder.viewUnLine.setVisibility(bean.onLine ? View.GONE : View.VISIBLE);
            // Devices with wave id 1 never show the select mark, and the handlers below make them
            // neither selectable nor long-press deletable.
            if (bean.getMeshWaveId() == 1) {
                viewHolder.ivEditSelect.setVisibility(View.GONE);
            } else {
                viewHolder.ivEditSelect.setVisibility(isEditDelete ? View.VISIBLE : View.GONE);
                // The mark is on when this row's position is contained in
                // MeshUtils.intCheckDeleteList; only positions are compared, not device identity.
                viewHolder.ivEditSelect.setImageResource(MeshUtils.intCheckDeleteList.contains(position) ?
                        R.mipmap.icon_mesh_light_bar_select_on : R.mipmap.icon_mesh_light_bar_select_off);
            }
            // The type shifted right by 10 bits: 0x0401 gives 1 and 0x0801 gives 2, while 0x1401
            // gives 5. Only the values 1 and 2 are used below, as a fallback after the exact type
            // checks.
            int s = bean.getMeshDeviceType() >> 10;
            viewHolder.itemView.setOnClickListener(view -> {
                // In edit mode a tap only reports the position through onEditSelect, and no device
                // callback fires.
                if (isEditDelete) {
                    if (bean.getMeshWaveId() != 1) {
                        mClickListener.onEditSelect(position);
                    }
                } else {
                    // Exact types are tested first, so a type equal to one of the four constants
                    // is never routed by the shifted value; a type matching none of the six
                    // branches does nothing on tap.
                    if (bean.getMeshDeviceType() == 0x1401) {//5121
                        mClickListener.onClickLightBar(bean.getMeshUUID(), bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.onLine, bean.getDeviceName());
                    } else if (bean.getMeshDeviceType() == 0x1402) {//5122
                        mClickListener.onClickAmbientLighting(bean.getMeshUUID(), bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.onLine, bean.getDeviceName());
                    } else if (bean.getMeshDeviceType() == 0x1001) {//4097
                        mClickListener.onClickButton(bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.getDeviceName());
                    } else if (bean.getMeshDeviceType() == 0x0C01) {//3073
                        mClickListener.onClickAroma(bean.getMeshUUID(), bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.onLine, bean.getDeviceName(), bean.getDeviceImage());
                    } else if (s == 1) {
                        mClickListener.onClickDSP(bean.getMeshUUID(), bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.onLine, bean.getDeviceName());
                    } else if (s == 2) {
                        mClickListener.onClickPlayer(bean.getMeshUUID(), bean.getMeshDeviceType(), bean.getMeshWaveId(), bean.onLine, bean.getDeviceName());
                    }
                }
            });
            // The long press is consumed by returning true, even for wave id 1, so no click
            // follows a long press on any device row.
            viewHolder.itemView.setOnLongClickListener(view -> {
                if (bean.getMeshWaveId() != 1) {
                    mClickListener.onLongDeleteNode(position);
                }
                return true;
            });
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            // Action rows sit after the devices. Index size is "add device" and reports type 1,
            // and index size + 1 is "create smart scene" and reports type 2; with 4 devices these
            // are rows 4 and 5.
            if (position == mList.size()) {
                viewHolder.tvAddType.setText(R.string.mesh_menu_add_device);
                viewHolder.itemView.setOnClickListener(view -> mClickListener.onClickAdd(1));
            } else {
                viewHolder.tvAddType.setText(R.string.mesh_creating_smart_scenes);
                viewHolder.itemView.setOnClickListener(view -> mClickListener.onClickAdd(2));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every index past the device list is an action row; in edit mode getItemCount keeps such
        // indexes out of range.
        if (position < mList.size()) {
            return normalType;
        }
        return addType;
    }

    @Override
    public int getItemCount() {
        if (isEditDelete) {
            return mList.size();
        }
        // With 4 devices this returns 4 in edit mode, 6 when the action rows are shown, and
        // otherwise 4.
        return isShowAdd ? mList.size() + 2 : mList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvMeshDeviceName;
        private final TextView tvGatewayHint;
        private final ImageView ivMeshDevice, ivEditSelect;
        private final View viewUnLine;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMeshDeviceName = itemView.findViewById(R.id.tv_mesh_device_name);
            ivMeshDevice = itemView.findViewById(R.id.iv_mesh_device);
            tvGatewayHint = itemView.findViewById(R.id.tv_gateway_hint);
            viewUnLine = itemView.findViewById(R.id.view_online);
            ivEditSelect = itemView.findViewById(R.id.iv_edit_select);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvAddType;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAddType = itemView.findViewById(R.id.tv_add_type);
        }
    }

    /**
     * onClickAdd receives 1 for add device or 2 for smart scene; the device callbacks receive the
     * bean's fields rather than the bean itself.
     */
    public interface onItemClickListener {
        void onClickAdd(int type);

        void onClickAmbientLighting(int[] meshUUID, int meshDeviceType, int meshWaveId, boolean onLine, String deviceName);

        void onClickAroma(int[] meshUUID, int meshDeviceType, int meshWaveId, boolean onLine, String deviceName, String deviceImage);

        void onClickButton(int meshDeviceType, int meshWaveId, String deviceName);

        void onClickDSP(int[] meshUUID, int meshDeviceType, int meshWaveId, boolean onLine, String deviceName);

        void onClickLightBar(int[] meshUUID, int meshDeviceType, int meshWaveId, boolean onLine, String deviceName);

        void onClickPlayer(int[] meshUUID, int meshDeviceType, int meshWaveId, boolean onLine, String deviceName);

        @SuppressLint("NotifyDataSetChanged")
        void onEditSelect(int position);

        @SuppressLint("NotifyDataSetChanged")
        void onLongDeleteNode(int position);
    }
}
