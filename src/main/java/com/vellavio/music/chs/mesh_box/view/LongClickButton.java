/*
 * Repeats a listener callback on the UI thread while the button is held. setStart sets mRepeating
 * and posts mRepeat, which calls the listener and posts itself again after mInterval. Lifting,
 * cancelling or detaching clears the flag and removes the pending post, which ends the loop.
 * setOnLongTouchListener must come first, or the first run finds no listener and stops.
 */
package com.vellavio.music.chs.mesh_box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that repeats an action while it is held: after setStart() (called from a long click) the
 * listener given to setOnLongTouchListener runs every interval milliseconds until the finger lifts.
 */
public class LongClickButton extends AppCompatButton {

    public interface LongTouchListener {
        void onLongTouch();
    }

    private LongTouchListener mListener;
    private long mInterval = 100;
    private boolean mRepeating;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            // The flag check stops the loop even if a run is already queued when the flag is
            // cleared.
            if (mRepeating && mListener != null) {
                mListener.onLongTouch();
                postDelayed(this, mInterval);
            }
        }
    };

    public LongClickButton(Context context) {
        super(context);
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongTouchListener(LongTouchListener listener, long intervalMs) {
        mListener = listener;
        mInterval = intervalMs;
    }

    public void setStart() {
        // The guard keeps a second chain of posts from starting, which would double the rate.
        if (!mRepeating) {
            mRepeating = true;
            post(mRepeat);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mRepeating = false;
            removeCallbacks(mRepeat);
        }
        // The event still reaches super, so ordinary click and long-click handling keep working.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        mRepeating = false;
        removeCallbacks(mRepeat);
        super.onDetachedFromWindow();
    }
}
