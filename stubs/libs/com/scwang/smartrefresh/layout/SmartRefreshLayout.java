// Stand-in for SmartRefreshLayout 1.x: a vertical layout around its content that starts a refresh
// when the content, scrolled to its top, is pulled down (and asks for more when pulled up at its end).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * A ClassicsHeader child, if the layout holds one, is shown only while a pull or a refresh is
 * under way. The other child is the content.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private final int touchSlop;
    private final float triggerDistance;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean refreshing;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private int pullDirection; // 1 down (refresh), -1 up (load more), 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger is fixed at 60dp here, while SmartRefreshLayout triggers once the pull
        // passes the header's height times its trigger rate.
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The header hides at once here, while the library first shows its finished text for a
        // moment.
        refreshing = false;
        showHeader(null);
        return this;
    }

    private ClassicsHeader header() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsHeader) return (ClassicsHeader) getChildAt(i);
        }
        return null;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof ClassicsHeader)) return getChildAt(i);
        }
        return null;
    }

    private void showHeader(String text) {
        ClassicsHeader header = header();
        if (header == null) return;
        header.setVisibility(text == null ? GONE : VISIBLE);
        if (text != null) header.setText(text);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof ClassicsHeader) child.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
                    pullDirection = 1;
                    showHeader(ClassicsHeader.REFRESH_HEADER_PULLING);
                    return true;
                }
                if (-dy > touchSlop && enableLoadMore && (content == null || !content.canScrollVertically(1))) {
                    pullDirection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullDirection == 0) return super.onTouchEvent(ev);
        float distance = (ev.getY() - downY) * pullDirection;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 1) {
                    // Only the header text changes here, while in the library the header and
                    // content also follow the finger.
                    showHeader(distance >= triggerDistance ? ClassicsHeader.REFRESH_HEADER_RELEASE
                            : ClassicsHeader.REFRESH_HEADER_PULLING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int direction = pullDirection;
                pullDirection = 0;
                if (distance < triggerDistance) {
                    showHeader(null);
                } else if (direction == 1) {
                    refreshing = true;
                    showHeader(ClassicsHeader.REFRESH_HEADER_REFRESHING);
                    if (listener != null) listener.onRefresh(this);
                } else if (listener != null) {
                    listener.onLoadMore(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                showHeader(null);
                return true;
            default:
                return true;
        }
    }
}
