/*
 * Configures Glide when it loads this module. It places the disk cache in the app's external cache
 * directory, sizes the memory cache and bitmap pool 20% above Glide's computed defaults, and
 * fetches URLs with OkHttp.
 */
package com.android.pba.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import java.io.InputStream;

public class PBAGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context));
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // For example, a default of 10,000,000 bytes becomes 12,000,000, and the int cast drops
        // any fraction.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide gm) {
        // Routes GlideUrl loads through OkHttp's loader, so network images are fetched with
        // OkHttp.
        gm.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp.OkHttpUrlLoader.Factory());
    }
}
