/*
 * Draws a determinate progress bar whose progress is a float clamped to 0..max, set directly or
 * animated over 300ms. onDraw maps that value to an x position between the knob-inset ends of the
 * track and draws the filled part and the knob up to it.
 */
package com.vellavio.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0..max, 100 by default) shown while a device page downloads: a grey rounded track, a
 * filled part up to the progress and a round knob at its end.
 */
public class MHS_Music_SeekBar extends View {
    /**
     * Divisor in onDraw, so setProgressMax keeps it at least 1.
     */
    private int mMax = 100;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private ValueAnimator mAnimator;

    public MHS_Music_SeekBar(Context context) {
        this(context, null);
    }

    public MHS_Music_SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MHS_Music_SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(Color.parseColor("#DDDDDD"));
        mProgressPaint.setColor(Color.parseColor("#328FF2"));
    }

    public int getProgress() {
        // Rounds the float, so it can return intermediate values while an animation runs.
        return Math.round(mProgress);
    }

    /** The value that fills the bar (100 unless set). */
    public void setProgressMax(int max) {
        // Lowering max does not clamp the current progress, so the fill can extend past the track
        // until the next setProgress.
        mMax = Math.max(1, max);
        invalidate();
    }

    /** Sets the progress (clamped to 0..max), sliding to it when animate is true. */
    public void setProgress(int progress, boolean animate) {
        // Clamped before use: with max 100, 150 becomes 100 and -5 becomes 0.
        float target = Math.max(0, Math.min(mMax, progress));
        // Cancelling first stops an older animation from overwriting mProgress after a new value
        // is set.
        if (mAnimator != null) mAnimator.cancel();
        if (animate) {
            // Starts from the current value, which may be partway through an earlier animation, so
            // the bar does not jump.
            mAnimator = ValueAnimator.ofFloat(mProgress, target);
            mAnimator.setDuration(300);
            mAnimator.addUpdateListener(a -> {
                mProgress = (float) a.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 12dp; resolveSize respects an exact or smaller height from the
        // layout.
        int h = Math.round(12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), knob = h / 2f, bar = h / 3f;
        // Both ends are inset by the knob radius so the knob stays fully inside the view at 0 and
        // at max.
        float left = getPaddingLeft() + knob, right = getWidth() - getPaddingRight() - knob;
        float top = (h - bar) / 2f;
        mRect.set(left, top, right, top + bar);
        canvas.drawRoundRect(mRect, bar / 2f, bar / 2f, mTrackPaint);
        // With width 300 and height 30, the knob radius is 15, left 15 and right 285; progress 50
        // of 100 puts x at 150.
        float x = left + (right - left) * mProgress / mMax;
        mRect.set(left, top, x, top + bar);
        canvas.drawRoundRect(mRect, bar / 2f, bar / 2f, mProgressPaint);
        canvas.drawCircle(x, h / 2f, knob, mProgressPaint);
    }
}
