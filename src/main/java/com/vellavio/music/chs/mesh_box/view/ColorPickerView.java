/*
 * Paints a hue and saturation wheel and turns touches into colours. onSizeChanged builds the
 * shader for the current size, and onDraw fills a circle with it and draws a ring marker at the
 * last touch. onTouchEvent stores the touch point, redraws and passes colorAt's result to the
 * listener. colorAt computes the colour from geometry (angle for hue, distance for saturation)
 * rather than reading pixels, so it matches the painted wheel because both use the same centre and
 * radius().
 */
package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue round the circle, saturation from the white centre to the rim, full brightness.
 * Touching or dragging on it reports the colour under the finger to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;
    /**
     * A value of -1 means there has been no touch yet, so onDraw skips the marker until the first
     * touch.
     */
    private float mMarkX = -1, mMarkY = -1;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mMarkPaint.setColor(Color.DKGRAY);
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    private float radius() {
        // The margin of four marker stroke widths equals the marker ring's own radius, so a marker
        // on the rim is not cut off at the view's edge.
        return Math.min(getWidth(), getHeight()) / 2f - mMarkPaint.getStrokeWidth() * 4;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f, cy = h / 2f;
        // Shader setup is skipped when the view is too small for a positive radius, since
        // RadialGradient rejects a radius that is not positive.
        if (radius() <= 0) {
            return;
        }
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ... 360 degrees; the last one repeats red so the sweep closes
            // without a seam.
            hues[i] = Color.HSVToColor(new float[]{360f * i / 6f, 1f, 1f});
        }
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        // White at the centre, fading to transparent white at radius(), lays a saturation ramp
        // over the hues; CLAMP keeps it transparent beyond the rim.
        Shader radial = new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(0, radius()), mWheelPaint);
        if (mMarkX >= 0) {
            canvas.drawCircle(mMarkX, mMarkY, mMarkPaint.getStrokeWidth() * 4, mMarkPaint);
        }
    }

    /** The colour at (x, y), clamped to the wheel. */
    public int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float r = radius();
        // Saturation is distance divided by radius, capped at 1, so a touch outside the wheel
        // gives the rim colour.
        float saturation = r <= 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / r);
        // atan2 gives (-180, 180]; adding 360 and taking mod 360 maps that to [0, 360), clockwise
        // from three o'clock with y pointing down, like the sweep. A touch straight below the
        // centre gives 90.
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parents from intercepting the drag, then falls through so that a tap also
                // picks a colour.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mMarkX = event.getX();
                mMarkY = event.getY();
                invalidate();
                // The listener is called on every down, move and up, even when the colour has not
                // changed.
                if (mListener != null) {
                    mListener.onColorChanged(colorAt(mMarkX, mMarkY));
                }
                return true;
            default:
                return true;
        }
    }
}
