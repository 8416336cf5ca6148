/*
 * Draws a knob: a grey 270-degree track, a blue progress arc, a filled disc and a pointer line at
 * the progress angle. Touch angles are mapped back to progress. mMax and mProgress are the shared
 * state. The setters clamp progress into 0..mMax and redraw, onDraw turns progress into a sweep,
 * and progressAt turns a touch angle back into progress. The listener gets a start call on down, a
 * change call on each move that reaches a new value, and a stop call on up or cancel.
 */
package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob (volume): a 270° arc from the lower left to the lower right, 0 to setProgressMax.
 * Turning it by touch reports to the OnProgressChangeListener; setProgress is silent.
 */
public class KnobView_Two extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so 135 is the lower left and 135 + 270 =
     * 405, which is 45, the lower right. This leaves a 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(KnobView_Two view, int progress);

        void onProgressChanged(boolean fromUser, int progress);

        void onStopTrackingTouch(KnobView_Two view, int progress);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;
    private OnProgressChangeListener mListener;

    public KnobView_Two(Context context) {
        this(context, null);
    }

    public KnobView_Two(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(6 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(Color.parseColor("#DDDDDD"));
        // Copies every track setting (style, width, cap) and then changes only the colour.
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(Color.parseColor("#007EFF"));
        mKnobPaint.setColor(Color.parseColor("#F2F2F2"));
        mPointerPaint.setStrokeWidth(3 * density);
        mPointerPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointerPaint.setColor(Color.parseColor("#007EFF"));
    }

    public void setProgressMax(int max) {
        // The minimum of 1 keeps the divisions in onDraw and progressAt away from zero, and
        // progress is re-clamped to the new max.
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

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by a full stroke width leaves room for the round caps as well as half the
        // stroke.
        float radius = Math.min(cx, cy) - mTrackPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // For example, progress 50 of 100 sweeps 135 degrees and ends straight up at 270.
        float sweep = SWEEP_ANGLE * mProgress / mMax;
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        canvas.drawArc(mOval, START_ANGLE, sweep, false, mProgressPaint);
        // The disc is three quarters of the arc radius, and the pointer runs from 40% to 85% of
        // the disc radius along the current angle.
        float knob = radius * 0.75f;
        canvas.drawCircle(cx, cy, knob, mKnobPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawLine(cx + (float) Math.cos(angle) * knob * 0.4f, cy + (float) Math.sin(angle) * knob * 0.4f,
                cx + (float) Math.cos(angle) * knob * 0.85f, cy + (float) Math.sin(angle) * knob * 0.85f, mPointerPaint);
    }

    /** Progress for a touch at (x, y), or -1 in the gap at the bottom. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Measures the touch angle from the arc start into [0, 360); adding 720 keeps the left
        // operand of % positive. A touch straight down gives atan2 90, and (90 - 135 + 720) % 360
        // = 315, which is past 270, so the result is -1.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            return -1;
        }
        // A touch straight up gives angle -90 and fromStart 135, so with max 100 the result is
        // round(0.5 * 100) = 50.
        return (int) Math.round(fromStart / SWEEP_ANGLE * mMax);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob returns false so the touch goes to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press only opens tracking; the value does not jump to the finger until it
                // moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, mProgress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int progress = progressAt(event.getX(), event.getY());
                // Touches in the bottom gap (-1) and moves that land on the current value are
                // ignored, so onProgressChanged is not sent twice for the same value.
                if (progress >= 0 && progress != mProgress) {
                    mProgress = progress;
                    invalidate();
                    if (mListener != null) {
                        mListener.onProgressChanged(true, mProgress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, mProgress);
                }
                return true;
            default:
                return true;
        }
    }
}
