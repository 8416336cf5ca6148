package com.vellavio.music.ui.widgets.gallery;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sizes the cards of a horizontal gallery list: each card is the list's width less room for the
 * neighbours to peek in at both sides, and the first and last cards get an outer margin so that
 * they can be centred too.
 */
public class AdapterMeasureHelper {

    /** Gap between two cards, dp. */
    private int mPagePadding = 15;
    /** Width of a neighbour card left visible at each side, dp. */
    private int mShowLeftCardWidth = 15;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        if (parent.getWidth() == 0) return; // not laid out yet: the card keeps its layout width
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        float density = itemView.getResources().getDisplayMetrics().density;
        lp.width = parent.getWidth() - Math.round(2 * (mPagePadding + mShowLeftCardWidth) * density);
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        float density = itemView.getResources().getDisplayMetrics().density;
        int padding = Math.round(mPagePadding * density);
        int edge = Math.round((mPagePadding + mShowLeftCardWidth) * density);
        int left = position == 0 ? edge : padding / 2;
        int right = position == itemCount - 1 ? edge : padding / 2;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (lp.leftMargin != left || lp.rightMargin != right) {
            lp.setMargins(left, lp.topMargin, right, lp.bottomMargin);
            itemView.setLayoutParams(lp);
        }
    }
}
