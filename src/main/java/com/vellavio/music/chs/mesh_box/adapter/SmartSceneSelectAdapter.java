/*
 * Shows SmartSceneBean scenes as a read-only pick list that reuses the scene row layout. Each row
 * draws the scene name plus icons for its first condition and first action, with markers when more
 * exist. The live toggle is hidden once per inflated view, and a tap reports only the row position
 * to the listener. setList stores the given list without notifying, so the caller refreshes the
 * adapter afterwards.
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
import com.vellavio.music.chs.mesh_box.bean.SmartSceneBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private onItemClickListener mClickListener;
    /**
     * Starts empty, so getItemCount returns 0 until setList is called.
     */
    private List<SmartSceneBean> mList = new ArrayList<>();

    public SmartSceneSelectAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<SmartSceneBean> list) {
        mList = list;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_smart_scene, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        SmartSceneBean sceneBean = mList.get(position);
        holder1.tvSceneName.setText(sceneBean.scenesName);
        // Requires at least one condition and one action per scene, because get(0) throws on an
        // empty list.
        if (sceneBean.conditionList.get(0).meshDeviceType == 0xFFFC) {
            // Cancels pending Glide work on the recycled view so a late load cannot replace the
            // local icon. A timerType outside 1 to 3 sets no icon and leaves the old drawable in
            // place.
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
        // Shown only when the scene has two or more conditions; the action marker below follows
        // the same rule.
        holder1.ivSceneConditionMore.setVisibility(sceneBean.conditionList.size() > 1 ? View.VISIBLE : View.GONE);
        // The 0xFFFF action code gets the local delay icon after clearing Glide; other codes load
        // deviceImage with centerCrop and full disk caching.
        if (sceneBean.actionList.get(0).meshDeviceType == 0xFFFF) {
            Glide.with(mContext).clear(holder1.ivSceneAction);
            holder1.ivSceneAction.setImageResource(R.mipmap.icon_mesh_smart_delay);
        } else {
            Glide.with(mContext).load(sceneBean.actionList.get(0).deviceImage).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder1.ivSceneAction);
        }
        holder1.ivSceneActionMore.setVisibility(sceneBean.actionList.size() > 1 ? View.VISIBLE : View.GONE);
        // The position is captured when the row is bound and passed unchanged to onClick.
        holder1.itemView.setOnClickListener(v -> {
            mClickListener.onClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface onItemClickListener {
        void onClick(int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSceneName;
        private final ImageView ivSceneCondition;
        private final ImageView ivSceneConditionMore;
        private final ImageView ivSceneAction;
        private final ImageView ivSceneActionMore;
        private final ImageView ivSceneLive;

        public MyViewHolder(@NonNull View root) {
            super(root);
            tvSceneName = root.findViewById(R.id.tv_scene_name);
            ivSceneCondition = root.findViewById(R.id.iv_scene_condition);
            ivSceneConditionMore = root.findViewById(R.id.iv_scene_condition_more);
            ivSceneAction = root.findViewById(R.id.iv_scene_action);
            ivSceneActionMore = root.findViewById(R.id.iv_scene_action_more);
            ivSceneLive = root.findViewById(R.id.iv_scene_live);
            // Nothing in this adapter ever changes this view's visibility again, so hiding it once
            // per inflated view covers every later bind.
            ivSceneLive.setVisibility(View.GONE);
        }
    }
}
