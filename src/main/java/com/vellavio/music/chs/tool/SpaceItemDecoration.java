package com.vellavio.music.chs.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid of spanCount columns: horizontal dp between columns and vertical dp between
 * rows; no gap at the outer edges.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;
    private final int mSpanCount;

    public SpaceItemDecoration(int horizontal, int vertical, int spanCount) {
        mHorizontal = horizontal;
        mVertical = vertical;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        float density = view.getResources().getDisplayMetrics().density;
        int h = Math.round(mHorizontal * density), v = Math.round(mVertical * density);
        int column = position % mSpanCount;
        outRect.left = column * h / mSpanCount;
        outRect.right = h - (column + 1) * h / mSpanCount;
        outRect.top = position < mSpanCount ? 0 : v;
    }
}
