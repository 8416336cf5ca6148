/*
 * Shows a list of DSP devices in a RecyclerView with each device's name, remark, cover image and
 * connect icon, and supports an edit mode in which rows show a delete-selection icon and can be
 * reordered by long-press dragging. The adapter holds the list by reference and changes it in
 * place: drag moves swap its elements, select-all writes isDelete on each item, and a disconnect
 * writes connect_state. Edit and delete changes are sent as string payloads so that only the edit
 * icon is redrawn, while a full bind redoes text, images and listeners. Click and long-click
 * callbacks read the holder's current adapter position when the event happens.
 */
package com.vellavio.music.chs.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.chs.bluetooth.ServiceOfCom;
import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.interfaces.ItemMultipleTouchHelper;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.view.DragItemHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DSPDeviceAdpter extends RecyclerView.Adapter<DSPDeviceAdpter.RecyclerHolder> implements ItemMultipleTouchHelper {
    /**
     * Payload tokens passed through notifyItemChanged; the payload bind recognises only these two,
     * and for either one it refreshes just the edit icon.
     */
    private static final String PAYLOAD_EDIT_FLAG = "payload_edit_flag";
    private static final String PAYLOAD_DELETE_STATE = "payload_delete_state";
    /**
     * Backing list; the constructor and setNewData replace it by reference, and drag moves reorder
     * this same list.
     */
    private List<TopadBean> data = new ArrayList<>();
    /**
     * When true, each row shows the selection icon and a long press can start a drag.
     */
    public boolean isEditMode = false;
    private OnItemClickListener OnItemClickListener;
    private OnItemLongClickListener OnItemLongClickListener;
    private OnDragCompleteListener dragCompleteListener;

    public interface OnDragCompleteListener {
        void onDragComplete(List<TopadBean> updatedList);
    }
    /**
     * Set through setDragHelper; while it is null, a long press only notifies the long-click
     * listener.
     */
    private DragItemHelper mDragHelper;

    public void setOnItemClickListener(OnItemClickListener OnItemClickListener) {
        this.OnItemClickListener = OnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener OnItemLongClickListener) {
        this.OnItemLongClickListener = OnItemLongClickListener;
    }
    public void setDragHelper(DragItemHelper dragHelper) {
        this.mDragHelper = dragHelper;
    }

    public DSPDeviceAdpter(List<TopadBean> data) {
        this.data = data;
    }

    /**
     * Swaps the list reference without notifying; rows rebind from the new list on the next notify
     * or layout pass.
     */
    public void setNewData(List<TopadBean> data) {
        this.data = data;
    }

    public List<TopadBean> getData(){
        return data;
    }

    /**
     * Stores the mode and sends PAYLOAD_EDIT_FLAG to every row, so each row redraws only its edit
     * icon instead of rebinding text and images.
     */
    public void setEditFlag(boolean isEditFlag) {
        isEditMode = isEditFlag;
        for (int i = 0; i < getItemCount(); i++) {
            notifyItemChanged(i, PAYLOAD_EDIT_FLAG);
        }
    }

    /**
     * Sets isDelete on each item but notifies only rows whose value changed; e.g. with three items
     * where only the second differs, a single notifyItemChanged(1) is sent.
     */
    public void setAllDelete(Boolean isDelete) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isDelete != isDelete) {
                data.get(i).isDelete = isDelete;
                notifyItemChanged(i, PAYLOAD_DELETE_STATE);
            }
        }
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dsp_device, parent, false);
        RecyclerHolder holder= new RecyclerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        bindViewHolder(holder, position, null);
    }

    /**
     * An empty payload list means a full bind; otherwise each recognised string payload refreshes
     * the edit icon, and any other payload is ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindViewHolder(holder, position, null);
        }else {
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    String payloadStr = (String) payload;
                    if (PAYLOAD_EDIT_FLAG.equals(payloadStr) || PAYLOAD_DELETE_STATE.equals(payloadStr)) {
                            // 只更新图片的显示性
                        updateEditImage(holder, data.get(position));
                    }
                }
            }
        }
    }

    /**
     * Both onBindViewHolder overloads pass null payloads here, so the full-bind branch below runs
     * on every call from them.
     */
    private void bindViewHolder(RecyclerHolder holder, int position, List<Object> payloads) {
        TopadBean tmp = data.get(position);
        Context context = holder.itemView.getContext();

        if (payloads == null || payloads.isEmpty()) {
            // 填充数据到 ViewHolder
            String dspName = tmp.mac_name;
            String dspRemark = tmp.remark;

            // Outside Chinese, the English name and remark replace the defaults only when
            // non-empty, so a blank en_name leaves mac_name shown.
            if (!MultiLanguageUtil.getInstance().isZh()) {
                // 如果不是中文，则使用英文名称
                if (!TextUtils.isEmpty(tmp.en_name)) {
                    dspName = tmp.en_name;
                }
                if (!TextUtils.isEmpty(tmp.en_remark)) {
                    dspRemark = tmp.en_remark;
                }
            }

            holder.tvDeviceName.setText(dspName);
            holder.tvDeviceType.setText(dspRemark);
            Glide.with(context).load(tmp.cover_url).centerInside().into(holder.imgDevice);
            if (tmp.connect_state) {
                holder.imvConnect.setImageResource(R.mipmap.chs_connect_press);
            } else {
                holder.imvConnect.setImageResource(R.mipmap.chs_disconnect);
            }
            // The connect icon acts only when the device is connected: it resets the matching
            // global state, marks the item disconnected, calls ServiceOfCom.disconnectSet() and
            // rebinds the row; tapping a disconnected device does nothing.
            holder.imvConnect.setOnClickListener(v -> {
                // 获取点击的设备信息
                int currentPosition = holder.getAdapterPosition(); // 获取当前项的位置
                // getAdapterPosition returns NO_POSITION when the holder has no current position,
                // for example after removal, and the tap is dropped in that case.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                TopadBean device = data.get(currentPosition); // 获取当前项的设备信息

                // 切换设备的连接状态
                if (device.connect_state) {
                    // One fixed fuid is tracked through CommonDefine.SensensConnectState; every
                    // other device sets CommonDefine.ConnectState to "NO" instead.
                    if (device.fuid.equals("8765feca-ed9d-11ee-aa8c-52540014e899")) {
                        CommonDefine.SensensConnectState = false;
                    } else {
                        CommonDefine.ConnectState = "NO";
                    }
                    device.connect_state = false; // 设置为断开状态
                    ServiceOfCom.disconnectSet(); // 断开连接
                    notifyItemChanged(currentPosition); // 通过Adapter通知数据源变化
                }

            });
        }
        // These listeners are set on every bind and read the position at click time, so they still
        // point to the right item after rows are dragged.
        holder.lyDevice.setOnClickListener(v -> {
            int clickPosition = holder.getAdapterPosition(); // 获取当前项的位置
            if (clickPosition != RecyclerView.NO_POSITION) {
                if (OnItemClickListener != null) {
                    OnItemClickListener.OnItemClickListener(clickPosition); // 通过接口通知点击事件
                }
            }
        });
        // Returning true consumes the long press, so the normal click listener does not also fire;
        // the drag starts only in edit mode with a helper set.
        holder.lyDevice.setOnLongClickListener(v -> {
            int clickPosition = holder.getAdapterPosition(); // 获取当前项的位置
            if (clickPosition != RecyclerView.NO_POSITION) {
                if (OnItemLongClickListener != null) {
                    OnItemLongClickListener.OnItemLongClickListener(clickPosition); // 通过接口通知长按事件
                }
                if (isEditMode && mDragHelper != null) {
                    mDragHelper.startDrag(holder);
                }
                return true; // 表示已处理事件
            }
            return false; // 表示未处理事件
        });
        // Runs on every bind so that a recycled holder never keeps the previous item's icon state.
        updateEditImage(holder, tmp);
    }

    // 抽取的更新图片显示的方法
    private void updateEditImage(RecyclerHolder holder, TopadBean item) {
        // The icon reflects item.isDelete only in edit mode; outside edit mode the view is GONE
        // and takes no space.
        if (isEditMode) {
            holder.editImage.setVisibility(View.VISIBLE);
            holder.editImage.setImageResource(item.isDelete ? R.mipmap.icon_mesh_light_bar_select_on : R.mipmap.icon_mesh_light_bar_select_off);
        } else {
            holder.editImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Moves one element from fromPosition to toPosition by adjacent swaps, shifting the elements
     * in between by one; e.g. [A,B,C,D] moved from 1 to 3 swaps (1,2) and then (2,3), which gives
     * [A,C,D,B].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // 根据拖拽方向更新数据源
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // 更新 RecyclerView 显示
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Called when a drag ends; the listener receives a new ArrayList of the same items, so later
     * drags do not reorder the list it was given.
     */
    @Override
    public void onItemEnd() {
        if (dragCompleteListener != null) {
            dragCompleteListener.onDragComplete(new ArrayList<>(data)); // 通知拖拽完成，并返回更新后的列表
        }
    }
    public void setOnDragCompleteListener(OnDragCompleteListener listener) {
        this.dragCompleteListener = listener;
    }
    /**
     * Looks up the row's views once per inflated view, so binds do not repeat findViewById.
     */
    public static class RecyclerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout lyDevice;
        TextView tvDeviceName;
        TextView tvDeviceType;
        ImageView imgDevice;
        ImageView imvConnect;
        ImageView editImage;

        public RecyclerHolder(View itemView) {
            super(itemView);
            lyDevice = itemView.findViewById(R.id.id_ly_device);
            tvDeviceName = itemView.findViewById(R.id.tv_dsp_device_name);
            tvDeviceType = itemView.findViewById(R.id.tv_dsp_device_type);
            imgDevice = itemView.findViewById(R.id.img_dsp_device);
            imvConnect = itemView.findViewById(R.id.id_imv_connect);
            editImage = itemView.findViewById(R.id.id_edit);
        }
    }

    public interface OnItemClickListener {
        void OnItemClickListener(int position);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClickListener(int position);
    }
}
