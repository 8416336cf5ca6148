/*
 * Draws lyric rows 36dp apart, with the current row at the vertical centre in the larger white
 * paint. seekLrcToTime moves the current row from the playback time. A touch drag shifts all rows
 * by mDragOffset and stops that following; on release, the row nearest the centre becomes current
 * and goes to the listener. With no rows, only mLoadingTipText is drawn.
 */
package com.vellavio.music.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellavio.music.lrc.impl.ILrcViewListener;
import com.vellavio.music.lrc.impl.LrcRow;

import java.util.List;

/**
 * 歌词视图：当前行居中高亮，随播放进度 (seekLrcToTime) 滚动；
 * 上下拖动歌词，松手时把居中的那一行交给 ILrcViewListener.onLrcSought；
 * 没有歌词时居中显示 loadingTipText
 */
public class LrcView extends View {
    private List<LrcRow> mRows;
    /**
     * -1 until the first row's time is reached; drawing and centerRow treat it as row 0.
     */
    private int mCurRow = -1;
    /** 拖动时的垂直偏移 (px)，正值表示向上看更早的行 */
    private float mDragOffset;
    private float mLastY;
    /**
     * Set on the first MOVE, not on DOWN, so a tap neither changes the row nor calls the listener.
     */
    private boolean mDragging;
    private String mLoadingTipText = "";
    private ILrcViewListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * density);
        mPaint.setColor(Color.parseColor("#B3FFFFFF"));
        mHighlightPaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setTextSize(17 * density);
        mHighlightPaint.setColor(Color.WHITE);
        mRowHeight = 36 * density;
    }

    public void setListener(ILrcViewListener listener) {
        mListener = listener;
    }

    public String getLoadingTipText() {
        return mLoadingTipText;
    }

    public void setLoadingTipText(String text) {
        mLoadingTipText = text == null ? "" : text;
        invalidate();
    }

    /** 设置歌词行 (按时间排序)；null 清空，改为显示提示文字 */
    public void setLrc(List<LrcRow> rows) {
        mRows = rows;
        mCurRow = -1;
        mDragOffset = 0;
        invalidate();
    }

    /** 定位到 time (ms) 所在的行：开始时间不晚于 time 的最后一行；拖动中不跟随 */
    public void seekLrcToTime(long time) {
        if (mRows == null || mRows.isEmpty() || mDragging) {
            return;
        }
        int row = -1;
        // Rows are sorted, so the loop stops at the first later start. Starts 0, 5000 and 9000
        // with time 7000 give row 1; a time before the first start leaves -1.
        for (int i = 0; i < mRows.size() && mRows.get(i).startTime <= time; i++) {
            row = i;
        }
        if (row != mCurRow) {
            mCurRow = row;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        if (mRows == null || mRows.isEmpty()) {
            canvas.drawText(mLoadingTipText, centerX, centerY, mHighlightPaint);
            return;
        }
        // top is the baseline of row 0. At height 600, mCurRow 3, 108px rows and no drag, top =
        // 300 - 324 = -24, which puts row 3 at 300.
        float top = centerY - Math.max(mCurRow, 0) * mRowHeight + mDragOffset;
        int center = centerRow();
        for (int i = 0; i < mRows.size(); i++) {
            float y = top + i * mRowHeight;
            // Rows more than one row height beyond either edge are not drawn.
            if (y < -mRowHeight || y > getHeight() + mRowHeight) continue;
            boolean highlight = mDragging ? i == center : i == mCurRow;
            canvas.drawText(mRows.get(i).content, centerX, y, highlight ? mHighlightPaint : mPaint);
        }
    }

    /** 当前居中的行 (拖动时随偏移变化) */
    private int centerRow() {
        // A downward drag (positive offset) moves the centre to earlier rows. mCurRow 5 and offset
        // 250 with 108px rows give round(5 - 2.31) = 3, which is then clamped to 0..size-1.
        int row = Math.round(Math.max(mCurRow, 0) - mDragOffset / mRowHeight);
        return Math.max(0, Math.min(mRows.size() - 1, row));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRows == null || mRows.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Returning true on DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragOffset += event.getY() - mLastY;
                mLastY = event.getY();
                mDragging = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Read before the offset is cleared, since centerRow depends on it.
                    int row = centerRow();
                    mDragging = false;
                    mDragOffset = 0;
                    mCurRow = row;
                    invalidate();
                    // A CANCEL keeps the snapped row but reports nothing; only a real release
                    // reaches the listener.
                    if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        mListener.onLrcSought(row, mRows.get(row));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
