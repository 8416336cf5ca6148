/*
 * Lists SmartSceneBean scenes. Each row shows the scene name, icons for its first condition and
 * first action, markers when more than one exists, and a toggle icon driven by goLive. The
 * isEditDelete flag switches rows into selection mode: a check icon replaces the toggle, taps go
 * to onEditSelect instead of onClick, and the trailing add row is dropped. The check state is read
 * from the shared MeshUtils.intCheckDeleteSceneList, so that list and this flag have to agree.
 * Setters store values without notifying, so the caller refreshes the adapter after changing the
 * list or the flags.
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
import com.vellavio.music.chs.mesh_box.bean.SmartSceneBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private onItemClickListener mClickListener;
    private List<SmartSceneBean> mList = new ArrayList<>();

    private final int normalType = 0;
    private final int addType = 1;

    /**
     * Off by default; while it is on, getItemCount ignores isShowAdd.
     */
    private boolean isEditDelete = false;

    private boolean isShowAdd;

    public SmartSceneAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<SmartSceneBean> list) {
        mList = list;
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_scene, parent, false));
        } else {
            return new AddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_scene_add, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            SmartSceneBean sceneBean = mList.get(position);
            holder1.tvSceneName.setText(sceneBean.scenesName);
            // Assumes conditionList and actionList each hold at least one entry, since get(0)
            // throws on an empty list. Only the first entry of each list decides the icons.
            if (sceneBean.conditionList.get(0).meshDeviceType == 0xFFFC) {
                // Clearing cancels any pending Glide load from a previous binding so it cannot
                // overwrite the local icon; timerType values other than 1, 2 or 3 set no icon.
                Glide.with(mContext).clear(holder1.ivSceneCondition);
                int timerType = sceneBean.conditionList.get(0).orderArray[5];
                if (timerType == 1) {
                    holder1.ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_delay_device);
                } else if (timerType == 2) {
                    holder1.ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_daytime);
                } else if (timerType == 3) {
                    holder1.ivSceneCondition.setImageResource(R.mipmap.icon_mesh_smart_night);
                }
            } else {
                Glide.with(mContext).load(sceneBean.conditionList.get(0).deviceImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.ivSceneCondition);
            }
            // The more markers appear only for two or more entries; a single entry hides them.
            holder1.ivSceneConditionMore.setVisibility(sceneBean.conditionList.size() > 1 ? View.VISIBLE : View.GONE);
            // When the first action's type is 0xFFFF, the row gets the local delay icon, again
            // after clearing Glide; any other type loads deviceImage.
            if (sceneBean.actionList.get(0).meshDeviceType == 0xFFFF) {
                Glide.with(mContext).clear(holder1.ivSceneAction);
                holder1.ivSceneAction.setImageResource(R.mipmap.icon_mesh_smart_delay);
            } else {
                Glide.with(mContext).load(sceneBean.actionList.get(0).deviceImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.ivSceneAction);
            }
            holder1.ivSceneActionMore.setVisibility(sceneBean.actionList.size() > 1 ? View.VISIBLE : View.GONE);
            // goLive equal to 1 shows the on icon, and any other value shows the off icon.
            holder1.ivSceneLive.setImageResource(sceneBean.goLive == 1 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);
            if (isEditDelete) {
                holder1.ivEditSelect.setVisibility(View.VISIBLE);
                // Looks up the row's index in the shared list, so the check icon follows positions
                // rather than scene identity.
                holder1.ivEditSelect.setImageResource(MeshUtils.intCheckDeleteSceneList.contains(position) ? R.mipmap.icon_mesh_light_bar_select_on : R.mipmap.icon_mesh_light_bar_select_off);
                holder1.ivSceneLive.setVisibility(View.GONE);
            } else {
                holder1.ivEditSelect.setVisibility(View.GONE);
                holder1.ivSceneLive.setVisibility(View.VISIBLE);
            }
            // isEditDelete is read when the tap happens, not at bind time, so a flag change
            // without rebinding still reroutes taps.
            holder1.itemView.setOnClickListener(v -> {
                if (isEditDelete) {
                    mClickListener.onEditSelect(position);
                } else {
                    mClickListener.onClick(position);
                }
            });
            // The toggle icon has its own listener, so tapping it calls onClickGoLive instead of
            // the row's click handler.
            holder1.ivSceneLive.setOnClickListener(v -> {
                mClickListener.onClickGoLive(position);
            });
            // A long press always reports onLongDelete, in either mode, and returns true so no
            // plain click follows.
            holder1.itemView.setOnLongClickListener(v -> {
                mClickListener.onLongDelete(position);
                return true;
            });
        } else {
            AddViewHolder holder1 = (AddViewHolder) holder;
            holder1.itemView.setOnClickListener(v -> {
                mClickListener.onClickAdd();
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mList.size()) {
            return addType;
        } else {
            return normalType;
        }
    }

    @Override
    public int getItemCount() {
        // In edit mode only scenes are counted, so index mList.size() and its add row never
        // appear.
        if (isEditDelete) {
            return mList.size();
        } else {
            return isShowAdd ? mList.size() + 1 : mList.size();
        }
    }

    public interface onItemClickListener {
        void onClick(int position);

        void onClickAdd();

        void onClickGoLive(int position);

        void onEditSelect(int position);

        void onLongDelete(int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSceneName;
        private final ImageView ivSceneCondition;
        private final ImageView ivSceneConditionMore;
        private final ImageView ivSceneAction;
        private final ImageView ivSceneActionMore;
        private final ImageView ivSceneLive;
        private final ImageView ivEditSelect;

        public MyViewHolder(@NonNull View root) {
            super(root);
            tvSceneName = root.findViewById(R.id.tv_scene_name);
            ivSceneCondition = root.findViewById(R.id.iv_scene_condition);
            ivSceneConditionMore = root.findViewById(R.id.iv_scene_condition_more);
            ivSceneAction = root.findViewById(R.id.iv_scene_action);
            ivSceneActionMore = root.findViewById(R.id.iv_scene_action_more);
            ivSceneLive = root.findViewById(R.id.iv_scene_live);
            ivEditSelect = root.findViewById(R.id.iv_edit_select);
        }
    }

    /**
     * Binds no views; the add row needs only its item view to carry the click listener.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(@NonNull View root) {
            super(root);

        }
    }
}
