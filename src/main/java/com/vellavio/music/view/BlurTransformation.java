/*
 * Glide applies transform to a loaded bitmap, which draws it into a smaller pooled bitmap, blurs
 * that bitmap's pixels in place and returns it. equals, hashCode and updateDiskCacheKey all depend
 * on radius and sampling only, so Glide reuses cached results exactly when both match.
 */
package com.vellavio.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the picture (the blurred cover behind the player screens): the
 * bitmap is scaled down by sampling, then blurred with three box-blur passes of the given radius
 * (close to a Gaussian blur).
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Feeds the hash code and the disk cache key so results from other transformations are not
     * mixed up.
     */
    private static final String ID = "com.vellavio.music.view.BlurTransformation";
    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        // Clamped to at least 1, since sampling is a divisor below and radius sets the blur width.
        mRadius = Math.max(1, radius);
        mSampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division, clamped to 1: a 1080x720 picture with sampling 4 becomes 270x180.
        int width = Math.max(1, toTransform.getWidth() / mSampling);
        int height = Math.max(1, toTransform.getHeight() / mSampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets the full-size source, drawn at the origin, fill the smaller
        // bitmap; the filter flag smooths the downscale.
        canvas.scale(1f / mSampling, 1f / mSampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is shared across three passes: radius 25 becomes 8 per pass, and anything
        // under 6 becomes 1.
        int radius = Math.max(1, mRadius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // Each pass blurs rows and then columns in the same buffer, so every pass builds on
            // the previous one.
            boxBlur(pixels, width, height, radius, true);
            boxBlur(pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns, each channel averaged over 2r+1 pixels. */
    static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        // Horizontal passes walk height rows of width pixels; vertical passes walk width columns
        // of height pixels.
        int lines = horizontal ? height : width, length = horizontal ? width : height;
        // The line is copied because results are written back into pixels while the sliding window
        // still needs the unblurred values.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) line[i] = pixels[horizontal ? l * width + i : i * width + l];
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Positions before the start reuse the first pixel, so the initial window for
                // output 0 covers the edge-padded span -r..r.
                int c = line[Math.min(length - 1, Math.max(0, i))];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            // The divisor stays 2r+1 even at the edges, because clamping repeats edge pixels
            // instead of shrinking the window.
            int n = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? l * width + i : i * width + l] =
                        (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                // Slides the window one step by dropping the pixel at i-r and adding the one at
                // i+r+1, clamped to the line's ends.
                int out = line[Math.max(0, i - r)], in = line[Math.min(length - 1, i + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Matches hashCode and the disk key on radius and sampling, as Glide's caches require.
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius
                && ((BlurTransformation) o).mSampling == mSampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius * 1000 + mSampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // Eight bytes: radius then sampling as big-endian ints.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mRadius).putInt(mSampling).array());
    }
}
