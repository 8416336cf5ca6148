/*
 * Draws a horizontal bar: a grey track, a filled part and thumb (blue, or grey when touch is off)
 * and the number above the thumb. mMax and mProgress drive both onDraw, which maps progress to an
 * x between left() and right(), and onTouchEvent, which maps a touch x back to a clamped progress.
 * The setters clamp and redraw without notifying; the listener hears only changes made by touch,
 * with fromUser true.
 */
package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar that shows its value above the thumb. setTouch(false) makes it read-only (the
 * node is switched off). The listener hears the user's changes only; setProgress is silent.
 */
public class MHS_Num_SeekBar extends View {

    public interface OnMHS_NumSeekBarChangeListener {
        void onProgressChanged(MHS_Num_SeekBar seekBar, int progress, boolean fromUser);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mMax = 100;
    private int mProgress;
    private boolean mTouch = true;
    private OnMHS_NumSeekBarChangeListener mListener;

    public MHS_Num_SeekBar(Context context) {
        this(context, null);
    }

    public MHS_Num_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(Color.parseColor("#DDDDDD"));
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(4 * mDensity);
        mProgressPaint.setColor(Color.parseColor("#007EFF"));
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(4 * mDensity);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        // The minimum of 1 keeps the division in onDraw valid, and the current value is
        // re-clamped; for example, progress 80 becomes 50 after setMax(50).
        mMax = Math.max(1, max);
        setProgress(mProgress);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setTouch(boolean touch) {
        mTouch = touch;
        // The grey fill shows the read-only state, and onTouchEvent checks mTouch to refuse input.
        mProgressPaint.setColor(Color.parseColor(touch ? "#007EFF" : "#999999"));
        invalidate();
    }

    public void setOnMHS_NumSeekBarChangeListener(OnMHS_NumSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 40 dp unless the parent's spec sets it; width takes whatever the spec
        // gives.
        int height = resolveSize((int) (40 * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float left() {
        // The 10 dp inset on each side leaves room for the 8 dp thumb at either end.
        return getPaddingLeft() + 10 * mDensity;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 10 * mDensity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits at 70% of the height so the value text fits above the thumb.
        float y = getHeight() * 0.7f;
        // For example, left 10, right 310 and progress 25 of 100 give x = 10 + 300 * 25 / 100 =
        // 85.
        float x = left() + (right() - left()) * mProgress / mMax;
        canvas.drawLine(left(), y, right(), y, mTrackPaint);
        canvas.drawLine(left(), y, x, y, mProgressPaint);
        canvas.drawCircle(x, y, 8 * mDensity, mProgressPaint);
        // The text baseline is 12 dp above the track, just clear of the 8 dp thumb.
        canvas.drawText(String.valueOf(mProgress), x, y - 12 * mDensity, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouch || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents from taking the drag, then falls through so that a tap also sets
                // the value.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = right() - left();
                // For example, width 300, a touch 160 px right of left() and max 100 give
                // round(53.3) = 53. Touches past either end are clamped to 0 or max on the next
                // line.
                int progress = width <= 0 ? 0 : Math.round((event.getX() - left()) / width * mMax);
                progress = Math.max(0, Math.min(mMax, progress));
                // The listener hears only real changes, not repeated moves over the same value.
                if (progress != mProgress) {
                    mProgress = progress;
                    invalidate();
                    if (mListener != null) {
                        mListener.onProgressChanged(this, mProgress, true);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
