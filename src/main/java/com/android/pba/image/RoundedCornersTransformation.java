/*
 * Glide bitmap transformation that rounds an image's corners by a radius given in dp and converted
 * to pixels using the system display density. transform draws the source through a shader onto an
 * ARGB_8888 bitmap of the same size, reusing one from Glide's pool when available. getId adds the
 * rounded radius to the cache key, so results with different radii are cached separately.
 */
package com.android.pba.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Per instance, so each constructor call sets the radius only for the instance it creates.
     */
    private float radius = 0.0F;

    public RoundedCornersTransformation(Context context) {
        // The default radius is 4 dp.
        this(context,4);
    }

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        // For example, 4 dp at density 2.0 gives an 8 px radius. Resources.getSystem() supplies
        // the device's display metrics, not the context's.
        radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the output keeps the input bitmap's size.
        return roundCorners(pool,toTransform);
    }

    @Override
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    private Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap){
        if(bitmap == null){
            return null;
        }
        // A pooled bitmap of the same size and config is reused when one exists; otherwise a new
        // one is created.
        Bitmap resulutbitmap = pool.get(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if(resulutbitmap == null){
            resulutbitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(resulutbitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Only the rounded rectangle is painted with the source pixels, so the corners outside it
        // are not drawn.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return resulutbitmap;
    }
}
