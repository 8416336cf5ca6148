/*
 * Displays a list of FindMenuBean covers as image cards in a RecyclerView. Each created item view
 * and each bind are passed to an AdapterMeasureHelper, which gets the parent and view at creation
 * and the position plus item count at binding. The cover is loaded with Glide when a URL is
 * present; otherwise any pending load is cleared and a placeholder shape is shown.
 */
package com.vellavio.music.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.ui.bean.FindMenuBean;
import com.vellavio.music.ui.widgets.gallery.AdapterMeasureHelper;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PlayDetailListAdapter extends RecyclerView.Adapter<PlayDetailListAdapter.ViewHolder> {

    /**
     * Kept by reference; item count and binding read it directly, so it must not be null.
     */
    private List<FindMenuBean> mList;

    private AdapterMeasureHelper mCardAdapterHelper = new AdapterMeasureHelper();
    private Context mContext;

    public PlayDetailListAdapter(Context ctx, List<FindMenuBean> mList) {
        this.mList = mList;
        this.mContext = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_detail, parent, false);
        mCardAdapterHelper.onCreateViewHolder(parent, v);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Called on every bind, before the image is set, with the position and the total count.
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // A null or empty cover URL puts back the layout's placeholder instead of loading one.
        if(!TextUtils.isEmpty(mList.get(position).coverUrl)){
            Glide.with(mContext).load(mList.get(position).coverUrl).into(holder.play_detail_pic);
        } else {
            // Clearing first cancels an earlier request on this recycled view, so it cannot finish
            // later and replace the placeholder.
            Glide.with(mContext).clear(holder.play_detail_pic);
            holder.play_detail_pic.setImageResource(R.drawable.shape_image_placeholder);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the bean at a position; an index outside the list throws IndexOutOfBoundsException.
     */
    public FindMenuBean getItemData(int position) {
        return mList.get(position);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.play_detail_pic)
        ImageView play_detail_pic;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
