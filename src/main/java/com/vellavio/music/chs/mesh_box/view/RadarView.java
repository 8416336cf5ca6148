/*
 * Draws three evenly spaced rings and, while searching, a sweep-gradient disc rotated by mAngle.
 * startSearch sets mSearching and posts mTick, which adds 3 degrees, redraws and reposts itself
 * every 16 ms while the flag holds. stopSearch clears the flag, removes the pending tick and
 * redraws without the sweep. Detaching calls stopSearch so that no tick stays queued.
 */
package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar rings with a sweep that turns while a node search runs (startSearch / stopSearch).
 */
public class RadarView extends View {
    /**
     * Roughly 60 frames a second; at 3 degrees per tick a full turn takes 120 ticks, about two
     * seconds.
     */
    private static final long FRAME_MS = 16;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAngle;
    private boolean mSearching;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSearching) {
                mAngle = (mAngle + 3) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mRingPaint.setColor(Color.parseColor("#80007EFF"));
    }

    public void startSearch() {
        // The guard stops a second tick chain from starting and doubling the speed.
        if (!mSearching) {
            mSearching = true;
            post(mTick);
        }
    }

    public void stopSearch() {
        mSearching = false;
        removeCallbacks(mTick);
        invalidate();
    }

    public boolean isSearching() {
        return mSearching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring is inset by its stroke width so it stays inside the view.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            // Rings sit at one, two and three thirds of the radius.
            canvas.drawCircle(cx, cy, radius * i / 3f, mRingPaint);
        }
        if (mSearching && radius > 0) {
            // The gradient fades from transparent to translucent blue going clockwise round the
            // centre, and rotating the canvas by mAngle turns the whole shaded disc.
            mSweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, Color.parseColor("#99007EFF")));
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSearch();
        super.onDetachedFromWindow();
    }
}
