package com.vellavio.music.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.interfaces.ItemMultipleTouchHelper;

/**
 * ItemTouchHelper callback for reordering a list by dragging. A drag is started by the adapter
 * (startDrag, on a long press in edit mode), not by ItemTouchHelper itself; swiping is off. Each
 * step is reported through onItemMove and the drop through onItemEnd.
 */
public class DragItemHelper extends ItemTouchHelper.Callback {
    private final ItemMultipleTouchHelper mCallback;
    private ItemTouchHelper mItemTouchHelper;

    public DragItemHelper(ItemMultipleTouchHelper callback) {
        mCallback = callback;
    }

    public void attachToItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }

    public void startDrag(RecyclerView.ViewHolder holder) {
        if (mItemTouchHelper != null) {
            mItemTouchHelper.startDrag(holder);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        mCallback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mCallback.onItemEnd();
    }
}
