/*
 * Draws a download progress marker on a transparent surface placed on top of its window: a rounded
 * label showing the percentage, a pointer triangle beneath it and a ring of two circles.
 * setProgress stores the value and shifts the whole view sideways by that share of its measured
 * width, while a thread started in surfaceCreated redraws the marker in a loop until
 * surfaceDestroyed clears the shared volatile flag.
 */
package com.vellavio.music.apk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DownProgressView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Written on the UI thread and read by the draw thread as its loop condition, so it must stay
     * volatile.
     */
    private volatile boolean canDraw = false;


    /**
     * Left offset of every drawn shape; nothing reassigns it, so movement comes only from setX in
     * setProgress.
     */
    private int oldX = 0;

    private String textBackgroundColor = "#E7E7E7";
    private String textColor = "#888888";

    private String cirOutColor = "#6BCEFF";
    private String cirInColor = "#FFFFFF";

    private int progress = 0;

    private int squareWidth = 70;
    private int squareHeight = 40;
    private int triangleWidth = 5;
    private int circleOutRdius = 30;
    private int circleInRdius = 15;

    Paint _paintTextBg;
    Paint _paintText;
    Paint _paintIn;
    Paint _paintOut;

    private int mTextSize = 20;

    public DownProgressView(Context context) {
        super(context);
        init();
    }


    public DownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Shared by all constructors: registers for surface callbacks and sets up the default paints
     * before any surface exists.
     */
    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        _paintTextBg = new Paint();
        _paintTextBg.setColor(Color.parseColor(textBackgroundColor));
        _paintText = new Paint();
        _paintText.setColor(Color.parseColor(textColor));
        _paintText.setTextSize(mTextSize);
        _paintText.setTextAlign(Paint.Align.CENTER);
        _paintIn = new Paint();
        _paintIn.setColor(Color.parseColor(cirInColor));
        _paintIn.setAntiAlias(true);
        _paintOut = new Paint();
        _paintOut.setColor(Color.parseColor(cirOutColor));
        _paintOut.setAntiAlias(true);
    }

    public void setColorParams(String bgc, String textc, String cirOutc, String cirInc) {
        textBackgroundColor = bgc;
        textColor = textc;
        cirOutColor = cirOutc;
        cirInColor = cirInc;
        _paintTextBg.setColor(Color.parseColor(textBackgroundColor));
        _paintText.setColor(Color.parseColor(textColor));
        _paintOut.setColor(Color.parseColor(cirOutColor));
        _paintIn.setColor(Color.parseColor(cirInColor));
    }


    /**
     * Fields only; the running draw loop picks the new sizes up on its next pass.
     */
    public void setSize(int _squareWidth, int _squareHeight, int _triangleWidth, int _circleOutRdius, int _circleInRdius) {
        squareWidth = dp2px(_squareWidth);
        squareHeight = dp2px(_squareHeight);
        triangleWidth = dp2px(_triangleWidth);
        circleOutRdius = dp2px(_circleOutRdius);
        circleInRdius = dp2px(_circleInRdius);
    }

    public void setTextSize(int size) {
        mTextSize = dp2px(size);
        _paintText.setTextSize(mTextSize);
    }


    /**
     * Values above 100 are dropped, negatives are not. Example: 40 on a view 500 px wide gives x =
     * 0.4 × 500 = 200; before layout the width is 0 and x is 0.
     */
    public void setProgress(int pro) {
        if (pro > 100) return;

        progress = pro;
        int x = (int) ((pro / 100f) * getMeasuredWidth());
        this.setX(x);
        canDraw = true;
    }


    /**
     * 15 dp at density 2.0 gives 30 + 0.5 = 30.5, truncated to 30.
     */
    public int dp2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    // Draws the percentage label, its pointer triangle and the marker circles onto the surface
    private void drawProgress() {
        Log.e("AAAAA", Thread.currentThread().getName());

        // lockCanvas can return null when no surface is available; the resulting exceptions are
        // caught and only printed.
        Canvas lockCanvas = surfaceHolder.lockCanvas();
        try {
            lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            RectF square = new RectF();
            square.top = 0;
            square.right = oldX + squareWidth;
            square.bottom = squareHeight;
            square.left = oldX;
            lockCanvas.drawRoundRect(square, dp2px(2f), dp2px(2f), _paintTextBg);
            Paint.FontMetrics fontMetrics = _paintText.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            // Shifts the baseline so the text's vertical middle meets the label's center.
            float offY = fontTotalHeight / 2 - fontMetrics.bottom;
            float newY = square.centerY() + offY;
            lockCanvas.drawText(progress + "%", oldX + squareWidth / 2, newY, _paintText);
            Log.e("AAAAA", "" + progress);
            Path path = new Path();
            // Integer halves of triangleWidth span its base along the label bottom; the tip sits
            // triangleWidth/1.5 lower.
            path.moveTo(oldX + squareWidth / 2 - triangleWidth / 2, squareHeight);
            path.lineTo(oldX + squareWidth / 2 + triangleWidth / 2, square.bottom);
            path.lineTo(oldX + squareWidth / 2, squareHeight + triangleWidth / 1.5f);
            path.lineTo(oldX + squareWidth / 2 - triangleWidth / 2, squareHeight);
            path.close();
            lockCanvas.drawPath(path, _paintTextBg);
            // Same center, outer drawn first, so the inner circle covers its middle and leaves a
            // ring.
            lockCanvas.drawCircle(oldX + squareWidth / 2, squareHeight + dp2px(15), circleOutRdius, _paintOut);
            lockCanvas.drawCircle(oldX + squareWidth / 2, squareHeight + dp2px(15), circleInRdius, _paintIn);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                surfaceHolder.unlockCanvasAndPost(lockCanvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Thread surfaceThread;
    private SurfaceHolder surfaceHolder;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        canDraw = true;
        //开启一个子线程绘制图形
        surfaceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (canDraw) {
                    drawProgress();
                }
            }
        });
        surfaceThread.start();

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only ends the loop at its next check; the thread is not joined.
        canDraw = false;
    }

}
