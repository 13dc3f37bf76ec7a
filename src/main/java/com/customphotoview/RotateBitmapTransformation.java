/*
 * Rotates the whole decoded bitmap about its origin, with filtering on, and returns a new bitmap
 * sized to the rotated bounds. outWidth, outHeight and the pool are not used.
 */
package com.customphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that turns a picture by the given degrees.
 */
public class RotateBitmapTransformation extends BitmapTransformation {

    private final float degrees;

    public RotateBitmapTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // The angle is part of the cache id, so each angle is cached separately; 90 degrees gives
        // rotate90.0.
        return "rotate" + degrees;
    }
}
