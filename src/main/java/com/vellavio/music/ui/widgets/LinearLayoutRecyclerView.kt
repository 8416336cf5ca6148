package com.vellavio.music.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with a linear layout manager that can bring a given row to the top, as the
 * current play list does for the playing song.
 */
class LinearLayoutRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var mLinearLayoutManager: LinearLayoutManager? = null

    fun setLinearLayoutManager(layoutManager: LinearLayoutManager) {
        mLinearLayoutManager = layoutManager
        setLayoutManager(layoutManager)
    }

    /** Scrolls so that row [position] is the first one shown; a position outside the list is ignored. */
    fun moveToPosition(position: Int) {
        val count = adapter?.itemCount ?: 0
        if (position < 0 || position >= count) return
        mLinearLayoutManager?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
    }
}
