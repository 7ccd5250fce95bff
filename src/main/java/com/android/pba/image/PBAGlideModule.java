package com.android.pba.image;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.engine.a.j;

import java.io.InputStream;

public class PBAGlideModule implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, h builder) {
        builder.a(new com.bumptech.glide.load.engine.a.f(context));
        j calculator = new j(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        // Both sizes are 1.2 times the calculator's defaults, truncated by the int cast, e.g.
        // 1000001 gives 1200001.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);

        builder.a(new com.bumptech.glide.load.engine.a.h(customMemoryCacheSize));
        builder.a(new com.bumptech.glide.load.engine.bitmap_recycle.f(customBitmapPoolSize));
    }

    @Override
    public void a(Context context, g_2 gm) {
        gm.a(com.bumptech.glide.load.b.d.class, InputStream.class, new com.bumptech.glide.integration.okhttp.b_2.a_2());
    }
}
