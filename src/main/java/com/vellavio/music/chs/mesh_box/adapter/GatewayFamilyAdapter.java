/*
 * Shows a gateway's family members in a RecyclerView, optionally followed by one trailing "add"
 * row. The caller supplies the member list, the current user's uuid and whether the add row is
 * wanted, then refreshes the view itself, because none of the setters notify the adapter.
 * getItemCount decides whether the extra row exists, and getItemViewType marks the index equal to
 * the list size as that row. onCreateViewHolder and onBindViewHolder then pick the matching holder
 * and layout. Taps go out through onItemClickListener: member rows report their position, and the
 * add row calls onClickAdd.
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
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class GatewayFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private List<SystemGatewayBean.FamilyBean> mList = new ArrayList<>();
    private onItemClickListener mClickListener;
    private final int normalType = 0, addType = 1;
    private boolean isShowAdd;
    private String userUuid;

    public GatewayFamilyAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so changes made to that list show
     * up on the next bind.
     */
    public void setList(List<SystemGatewayBean.FamilyBean> mList) {
        this.mList = mList;
    }

    public void setShowAdd(boolean showAdd) {
        isShowAdd = showAdd;
    }

    /**
     * Must be set before any member row is bound, because onBindViewHolder calls equals on this
     * value.
     */
    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public void setClickListener(onItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_gateway_family, parent, false));
        }
        return new AddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mesh_gateway_family_add, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            SystemGatewayBean.FamilyBean bean = mList.get(position);
            Glide.with(mContext).load(bean.userAvatar).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivFamilyAvatar);
            // The row whose uuid matches the current user gets the "me" string appended in
            // parentheses, so nickname X is shown as "X(" + that string + ")".
            if (userUuid.equals(bean.uuid)) {
                viewHolder.tvFamilyName.setText(bean.nickname + "(" + mContext.getString(R.string.mesh_gateway_me) + ")");
            } else {
                viewHolder.tvFamilyName.setText(bean.nickname);
            }
            viewHolder.tvFamilyManager.setVisibility(bean.isAdmin ? View.VISIBLE : View.GONE);
            // The listener must be set before rows are tapped; the lambda passes the position this
            // row was bound at.
            viewHolder.itemView.setOnClickListener(view -> mClickListener.onClick(position));
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder viewHolder = (AddViewHolder) holder;
            viewHolder.itemView.setOnClickListener(view -> mClickListener.onClickAdd());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three members, index 3 is the add row; it is reached only when isShowAdd makes
        // getItemCount return 4.
        if (position == mList.size()) {
            return addType;
        }
        return normalType;
    }

    @Override
    public int getItemCount() {
        if (isShowAdd) {
            return mList.size() + 1;
        }
        return mList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivFamilyAvatar;
        private final TextView tvFamilyName, tvFamilyManager;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFamilyAvatar = itemView.findViewById(R.id.iv_family_avatar);
            tvFamilyName = itemView.findViewById(R.id.tv_family_name);
            tvFamilyManager = itemView.findViewById(R.id.tv_family_manager);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public interface onItemClickListener {
        void onClick(int position);

        void onClickAdd();
    }
}
