/*
 * Wraps one MemoryCacheParams as a supplier so ImageConfig can hand it to the image pipeline; get
 * routes the stored instance through ImageConfig.passThrough, which returns its argument
 * unchanged.
 */
package com.calnotix.astraea.common;

import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Supplies the same memory cache config object on every get() call.
 */
final class ConfigSupplier implements com.facebook.common.internal.Supplier {
    private final MemoryCacheParams config;

    private ConfigSupplier(MemoryCacheParams config) {
        this.config = config;
    }

    public static com.facebook.common.internal.Supplier of(MemoryCacheParams config) {
        return new ConfigSupplier(config);
    }

    @Override
    public Object get() {
        return ImageConfig.passThrough(config);
    }
}
