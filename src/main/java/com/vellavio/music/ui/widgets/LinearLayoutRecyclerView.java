package com.vellavio.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with a linear layout manager that can bring an item to the top of the list.
 */
public class LinearLayoutRecyclerView extends RecyclerView {
    private LinearLayoutManager mLinearLayoutManager;

    public LinearLayoutRecyclerView(Context context) {
        super(context);
    }

    public LinearLayoutRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        mLinearLayoutManager = layoutManager;
        setLayoutManager(layoutManager);
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    public void moveToPosition(int position) {
        if (mLinearLayoutManager == null || position < 0) {
            return;
        }
        mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
    }
}
