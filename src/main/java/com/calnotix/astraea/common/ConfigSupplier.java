package com.calnotix.astraea.common;

import com.facebook.imagepipeline.c.q;

/**
 * Supplies the same memory cache config object on every b() call.
 */
final class ConfigSupplier implements com.facebook.common.d.k {
    private final q config;

    private ConfigSupplier(q config) {
        this.config = config;
    }

    public static com.facebook.common.d.k of(q config) {
        return new ConfigSupplier(config);
    }

    @Override
    public Object b() {
        return ImageConfig.passThrough(config);
    }
}
