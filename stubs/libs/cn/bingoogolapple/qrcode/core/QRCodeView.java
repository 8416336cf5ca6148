// Stand-in for BGAQRCode: the scan view. It shows the camera preview while the camera is on and,
// while spotting, decodes preview frames until a code is found; results go to the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * A device without a usable camera (none, no permission, or in use) makes startCamera report
 * onScanQRCodeOpenCameraError.
 */
public abstract class QRCodeView extends RelativeLayout implements SurfaceHolder.Callback {

    private static final String TAG = "QRCodeView";

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Delegate mDelegate;
    private Camera camera;
    private final SurfaceView preview;
    private boolean surfaceReady;
    private boolean spotting;
    private boolean decoding;
    private final Runnable nextFrame = this::requestFrame;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the preview goes into this view here, while BGAQRCode also lays its scan box frame
        // over the preview.
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            // This stub opens camera 0, while BGAQRCode by default searches the cameras for the
            // back-facing one.
            if (Camera.getNumberOfCameras() > 0) camera = Camera.open(0);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera cannot be opened", e);
            camera = null;
        }
        if (camera == null) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        startPreview();
    }

    public void stopCamera() {
        stopSpot();
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Decodes preview frames of the started camera until a code is found or stopSpot. */
    public void startSpot() {
        spotting = true;
        requestFrame();
    }

    public void stopSpot() {
        spotting = false;
        mainHandler.removeCallbacks(nextFrame);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the picture file off the main thread; a found code goes to onScanQRCodeSuccess. */
    public void decodeQRCode(final String picturePath) {
        new Thread(() -> {
            String result = decodePicture(picturePath);
            if (result != null) mainHandler.post(() -> deliver(result));
        }, "QRCodeView-decode").start();
    }

    protected abstract String decodePicture(String picturePath);

    /** The code in a preview frame (NV21), or null. Runs off the main thread. */
    protected abstract String decodeFrame(byte[] data, int width, int height);

    private void deliver(String result) {
        if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera preview failed", e);
        }
        requestFrame();
    }

    private void requestFrame() {
        if (!spotting || decoding || camera == null || !surfaceReady) return;
        camera.setOneShotPreviewCallback((data, cam) -> {
            if (!spotting || data == null) return;
            Camera.Size size;
            try {
                size = cam.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                return;
            }
            final int width = size.width, height = size.height;
            decoding = true;
            new Thread(() -> {
                String result = decodeFrame(data, width, height);
                mainHandler.post(() -> {
                    decoding = false;
                    if (!spotting) return;
                    if (result != null) {
                        deliver(result);
                    } else {
                        mainHandler.postDelayed(nextFrame, 200);
                    }
                });
            }, "QRCodeView-frame").start();
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        /**
         * This stub never calls onCameraAmbientBrightnessChanged, while BGAQRCode reports from the
         * preview frames whether the scene has turned dark.
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
