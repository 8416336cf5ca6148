// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the load-more footer row and its states.
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The footer row that BaseQuickAdapter shows while more pages can be loaded. A subclass names the
 * layout and the three child views that show "loading", "failed, tap to retry" and "no more".
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndGone() {
        return mLoadMoreEndGone;
    }

    /** Shows the child view of the current state and hides the others. */
    public void convert(BaseViewHolder holder) {
        int status = mLoadMoreStatus;
        show(holder, getLoadingViewId(), status == STATUS_LOADING || status == STATUS_DEFAULT);
        show(holder, getLoadFailViewId(), status == STATUS_FAIL);
        show(holder, getLoadEndViewId(), status == STATUS_END);
    }

    private static void show(BaseViewHolder holder, int id, boolean visible) {
        if (id == 0) return;
        View view = holder.getView(id);
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The footer layout. */
    public abstract int getLayoutId();

    /** The view shown while a page loads. */
    protected abstract int getLoadingViewId();

    /** The view shown after a failed load; tapping the footer then retries. */
    protected abstract int getLoadFailViewId();

    /** The view shown when there is nothing more to load. */
    protected abstract int getLoadEndViewId();
}
