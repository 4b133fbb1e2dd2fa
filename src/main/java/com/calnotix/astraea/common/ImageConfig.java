/*
 * Builds the app's image pipeline configuration: a bitmap memory cache limited by bytes to a
 * quarter of the maximum heap, main and small-image disk caches in the app cache directory, and
 * downsampling enabled. getPipeline builds the configuration lazily and then returns the same
 * object on every call.
 */
package com.calnotix.astraea.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImageConfig {
    /**
     * maxMemory returns a long, and the int cast is exact while the heap limit is under 2 GiB. For
     * example, a 256 MiB heap gives MEMORY_CACHE_SIZE 67108864 bytes (64 MiB).
     */
    private static final int maxHeap = (int) Runtime.getRuntime().maxMemory();
    public static final int MEMORY_CACHE_SIZE = maxHeap / 4;

    @SuppressLint("StaticFieldLeak")
    private static com.facebook.imagepipeline.core.ImagePipelineConfig pipeline;

    public static com.facebook.imagepipeline.core.ImagePipelineConfig getPipeline(Context context) {
        // Only the first call's Context is used; later calls get the cached config whatever
        // Context they pass.
        if (pipeline == null) {
            pipeline = buildPipeline(context);
        }
        return pipeline;
    }

    private static com.facebook.imagepipeline.core.ImagePipelineConfig buildPipeline(Context context) {
        // The entry counts and maximum entry size are set to Integer.MAX_VALUE, so only the two
        // byte limits bound the cache and its eviction queue.
        com.facebook.common.internal.Supplier memoryParamsSupplier = ConfigSupplier.of(new MemoryCacheParams(
                MEMORY_CACHE_SIZE, // Max total size of elements in the cache
                Integer.MAX_VALUE,   // Max entries in the cache
                MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
                Integer.MAX_VALUE,   // Max length of eviction queue
                Integer.MAX_VALUE)); // Max cache entry size

        // Sizes are bytes: 50 * 1024 * 1024 = 52428800. Both disk caches use the app cache dir, with
        // the names "image_cache" and "image_small_cache".
        com.facebook.cache.disk.DiskCacheConfig mainCache = com.facebook.cache.disk.DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("image_cache")
                .setMaxCacheSize(50 * 1024 * 1024L)
                .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024L)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024L)
                .build();

        // Under disk pressure this cache shrinks less than the main one: 30 MiB against 10 MiB
        // when space is low, and 10 MiB against 5 MiB when it is very low.
        com.facebook.cache.disk.DiskCacheConfig smallCache = com.facebook.cache.disk.DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getCacheDir())
                .setBaseDirectoryName("image_small_cache")
                .setMaxCacheSize(50 * 1024 * 1024L)
                .setMaxCacheSizeOnLowDiskSpace(30 * 1024 * 1024L)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024L)
                .build();

        return com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(memoryParamsSupplier)
                .setSmallImageDiskCacheConfig(smallCache)
                .setMainDiskCacheConfig(mainCache)
                .setDownsampleEnabled(true)
                .build();
    }

    /**
     * Identity helper called by ConfigSupplier.get.
     */
    static MemoryCacheParams passThrough(MemoryCacheParams config) {
        return config;
    }
}
