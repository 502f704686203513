/*
 * A Glide bitmap transformation that scales the source to cover the target size and centres it
 * horizontally. The image is anchored at the top, so any extra height is cut from the bottom.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Scales an image to cover width x height and crops what overflows, keeping its top. */
public class CropTransformation extends BitmapTransformation {
    public enum CropType {
        TOP
    }

    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // A width or height of zero or less falls back to the source's own size.
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        // The larger ratio makes the image cover both sides. A 400x200 source for 300x300 gets
        // scale 1.5, giving 600x300 and left = (300 - 600) / 2 = -150, so 150 px are cut from each
        // side. A 200x400 source becomes 300x600 drawn from the top and loses its lower half.
        float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (w - scaledWidth) / 2;
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(w, h, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, config);
        }
        new Canvas(bitmap).drawBitmap(source, null, new RectF(left, 0, left + scaledWidth, scaledHeight), null);
        return bitmap;
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
