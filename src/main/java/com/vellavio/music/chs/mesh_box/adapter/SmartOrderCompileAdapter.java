/*
 * Renders an editable list of SmartOrderBean entries, optionally followed by one add row, and
 * reports taps, long presses and add taps to a single listener. Each bean's meshDeviceType picks
 * how its row is drawn. Three fixed codes get local icons and text built from orderArray, and
 * every other value loads the bean's deviceImage through Glide. The caller supplies the list, the
 * isAction and isShowAdd flags and the listener through setters. None of those setters refresh the
 * view, so the caller must notify the adapter after changing them.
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
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SmartOrderCompileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private onItemClickListener mClickListener;
    /**
     * Holds the exact reference passed to setList, not a copy, so changes to the caller's list
     * appear on the next bind.
     */
    private List<SmartOrderBean> mList = new ArrayList<>();
    /**
     * View type codes; getItemViewType returns addType only for the index one past the last bean.
     */
    private int normalType = 0;
    private int addType = 1;
    /**
     * Chooses the add row's label: the action text when true, the trigger-condition text when
     * false.
     */
    private boolean isAction;
    /**
     * When true, getItemCount reports one extra row after the beans, which becomes the add row.
     */
    private boolean isShowAdd;

    public SmartOrderCompileAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<SmartOrderBean> list) {
        mList = list;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    public void setShowAdd(boolean showAdd) {
        isShowAdd = showAdd;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            return new NormalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_order, parent, false));
        } else {
            return new AddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_order_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder holder1 = (NormalViewHolder) holder;
            SmartOrderBean orderBean = mList.get(position);
            // Cancels any Glide load still pending for this recycled view before the branches run,
            // so a late image cannot replace a local icon set below.
            Glide.with(mContext).clear(holder1.deviceImage);
            // For this code the label is the selection string, then orderArray[3] with the minute
            // suffix and orderArray[4] with the second suffix, each only when positive; for
            // example 2 and 0 give the prefix, then "2" and the minute suffix, with no seconds
            // part.
            if (orderBean.meshDeviceType == 0xFFFF) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(mContext.getString(R.string.mesh_delay_selection));
                if (orderBean.orderArray[3] > 0) {
                    stringBuilder.append(orderBean.orderArray[3]).append(mContext.getString(R.string.mesh_delay_minute));
                }
                if (orderBean.orderArray[4] > 0) {
                    stringBuilder.append(orderBean.orderArray[4]).append(mContext.getString(R.string.mesh_delay_second));
                }
                holder1.orderName.setText(stringBuilder.toString());
                holder1.deviceImage.setImageResource(R.mipmap.icon_mesh_smart_delay);
                holder1.deviceName.setVisibility(View.GONE);
            } else if (orderBean.meshDeviceType == 0xFFFD) {
                // orderArray[3] goes through MeshUtils.returnSmartName, and the result is wrapped
                // in curly quotes after the bean's own orderName.
                int smartCount = orderBean.orderArray[3];
                holder1.deviceImage.setImageResource(R.mipmap.icon_mesh_smart_smart_device);
                holder1.orderName.setText(orderBean.orderName + "“" + MeshUtils.returnSmartName(smartCount) + "”");
                holder1.deviceName.setVisibility(View.GONE);
            } else if (orderBean.meshDeviceType == 0xFFFC) {
                // orderArray[5] picks one of three icons for the values 1, 2 or 3; any other value
                // sets no icon, so the view keeps whatever drawable it had when recycled.
                int timerType = orderBean.orderArray[5];
                if (timerType == 1) {
                    holder1.deviceImage.setImageResource(R.mipmap.icon_mesh_smart_delay_device);
                } else if (timerType == 2) {
                    holder1.deviceImage.setImageResource(R.mipmap.icon_mesh_smart_daytime);
                } else if (timerType == 3) {
                    holder1.deviceImage.setImageResource(R.mipmap.icon_mesh_smart_night);
                }
                // orderArray[3] and [4] are formatted by MeshUtils.timerFormatString, and
                // orderArray[1] equal to 0x10 selects the once label, any other value the
                // every-day label.
                holder1.orderName.setText(MeshUtils.timerFormatString(orderBean.orderArray[3], orderBean.orderArray[4]));
                if (orderBean.orderArray[1] == 0x10) {
                    holder1.deviceName.setText(R.string.mesh_smart_timer_once);
                } else {
                    holder1.deviceName.setText(R.string.mesh_smart_timer_every_day);
                }
                holder1.deviceName.setVisibility(View.VISIBLE);
            } else {
                // Every remaining type is a device row: the image loads from deviceImage, and the
                // second line joins deviceName and meshWaveId with one space.
                Glide.with(mContext).load(orderBean.deviceImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.deviceImage);
                holder1.orderName.setText(orderBean.orderName);
                holder1.deviceName.setText(orderBean.deviceName + " " + orderBean.meshWaveId);
                holder1.deviceName.setVisibility(View.VISIBLE);
            }
            // The lambdas capture the position at bind time. A tap forwards it to onClickCompiler,
            // and a long press forwards it to onClickRemove, returning true so no plain click
            // follows.
            holder1.itemView.setOnClickListener(v -> {
                mClickListener.onClickCompiler(position);
            });
            holder1.itemView.setOnLongClickListener(v -> {
                mClickListener.onClickRemove(position);
                return true;
            });
        } else {
            AddViewHolder holder1 = (AddViewHolder) holder;
            // One add row layout serves both kinds of list; only its label changes with isAction.
            holder1.tvSmartOrderAdd.setText(isAction ? R.string.mesh_add_an_action : R.string.mesh_add_a_trigger_condition);
            holder1.itemView.setOnClickListener(v -> {
                mClickListener.onClickAdd();
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Index mList.size() exists only when isShowAdd makes getItemCount one larger, so the add
        // row is reachable only then.
        if (position == mList.size()) {
            return addType;
        } else {
            return normalType;
        }
    }

    @Override
    public int getItemCount() {
        if (isShowAdd) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    public interface onItemClickListener {
        void onClickCompiler(int position);

        void onClickRemove(int position);

        void onClickAdd();
    }

    /**
     * Looks up the three views once per inflated row, so binding never has to search the layout
     * again.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        private final ImageView deviceImage;
        private final TextView orderName;
        private final TextView deviceName;

        public NormalViewHolder(@NonNull View root) {
            super(root);
            deviceImage = root.findViewById(R.id.iv_order_device);
            orderName = root.findViewById(R.id.tv_smart_order);
            deviceName = root.findViewById(R.id.tv_smart_device);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSmartOrderAdd;

        public AddViewHolder(@NonNull View root) {
            super(root);
            tvSmartOrderAdd = root.findViewById(R.id.tv_smart_order_add);
        }
    }
}
