/*
 * Rounds bitmap corners for Glide with a radius fixed in pixels when the object is built.
 * transform passes the work to TransformationUtils.roundedCorners. equals, hashCode and
 * updateDiskCacheKey all depend on the ID string plus mRadius, so Glide treats instances with the
 * same pixel radius as the same transformation in its memory and disk caches.
 */
package com.vellavio.music.chs.tool;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the picture's corners by the given dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.vellavio.music.chs.tool.GlideRoundTransform";
    private final int mRadius;

    public GlideRoundTransform(Context context, int dp) {
        // For example, 8 dp on a screen of density 3 gives 24 px.
        mRadius = Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the bitmap keeps its own size.
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The radius is written as 4 big-endian bytes so that each radius gives its own disk cache
        // key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadius).array());
    }
}
