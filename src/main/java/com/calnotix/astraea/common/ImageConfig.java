package com.calnotix.astraea.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.imagepipeline.c.q;

public class ImageConfig {
    /**
     * maxMemory() is in bytes. The memory cache gets a quarter, e.g. a 256 MB heap gives 64 MB.
     */
    private static final int maxHeap = (int) Runtime.getRuntime().maxMemory();
    public static final int MEMORY_CACHE_SIZE = maxHeap / 4;

    @SuppressLint("StaticFieldLeak")
    private static com.facebook.imagepipeline.e.h_2 pipeline;

    public static com.facebook.imagepipeline.e.h_2 getPipeline(Context context) {
        // Built on the first call only. Later contexts are ignored.
        if (pipeline == null) {
            pipeline = buildPipeline(context);
        }
        return pipeline;
    }

    private static com.facebook.imagepipeline.e.h_2 buildPipeline(Context context) {
        com.facebook.common.d.k memoryParamsSupplier = ConfigSupplier.of(new q(
                MEMORY_CACHE_SIZE, // Max total size of elements in the cache
                Integer.MAX_VALUE,   // Max entries in the cache
                MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,   // Max length of eviction queue
                Integer.MAX_VALUE)); // Max cache entry size

        // Sizes are bytes: 50 * 1024 * 1024 = 52428800. Both disk caches use the app cache dir and
        // the name "image_cache".
        com.facebook.b.b.c_2 mainCache = com.facebook.b.b.c_2.a(context)
                .a(context.getCacheDir())
                .a("image_cache")
                .a(50 * 1024 * 1024L)
                .b(10 * 1024 * 1024L)
                .c(5 * 1024 * 1024L)
                .a();

        com.facebook.b.b.c_2 smallCache = com.facebook.b.b.c_2.a(context)
                .a(context.getCacheDir())
                .a("image_cache")
                .a(50 * 1024 * 1024L)
                .b(30 * 1024 * 1024L)
                .c(10 * 1024 * 1024L)
                .a();

        return com.facebook.imagepipeline.e.h_2.a(context)
                .a(memoryParamsSupplier)
                .a(smallCache)
                .b(mainCache)
                .a(true)
                .b();
    }

    /**
     * Returns the same object it receives. Nothing is copied.
     */
    static q passThrough(q config) {
        return config;
    }
}
