/*
 * Creates each row in code as a full-width TextView with 14dp padding and 16sp text, then binds it
 * from the string list. The listener can be set or replaced at any time, because the row handlers
 * read the field on each event. A null list shows no rows.
 */
package com.vellavio.music.ui.user;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of ListNoCancelDialog: one centred text a row, in itemTextColor (0 keeps the theme's
 * text colour). Clicks and long clicks are reported with the row's position.
 */
public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.ViewHolder> {
    private final List<String> mDatas;
    private final int mItemTextColor;
    private final Context mContext;
    /**
     * Null until set. Clicks made before then are ignored, but long clicks are still consumed.
     */
    private OnItemClickLister mOnItemClickLister;

    public interface OnItemClickLister {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public DialogListAdapter(List<String> datas, int itemTextColor, Context context) {
        mDatas = datas;
        mItemTextColor = itemTextColor;
        mContext = context;
    }

    public void setOnItemClickLister(OnItemClickLister lister) {
        mOnItemClickLister = lister;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // 14dp in pixels, rounded: 42px at density 3.
        int padding = Math.round(14 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Any non-zero value is applied as an ARGB colour; 0 leaves the TextView's default colour.
        if (mItemTextColor != 0) {
            textView.setTextColor(mItemTextColor);
        }
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(mDatas.get(position));
        // Handlers are set on every bind because holders are reused. getAdapterPosition is read at
        // click time, so a row that moved since binding reports its current index; it can be -1
        // (NO_POSITION) while the list is updating.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickLister != null) {
                mOnItemClickLister.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemClickLister != null) {
                mOnItemClickLister.onItemLongClick(v, holder.getAdapterPosition());
            }
            // true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
