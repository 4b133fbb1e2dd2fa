package com.calnotix.astraea.common;

import android.location.LocationManager;

/**
 * Maps a provider name to whether the LocationManager reports it as enabled.
 */
final class ProviderEnabledFunc implements f.c.e_2 {
    private final LocationManager manager;

    private ProviderEnabledFunc(LocationManager manager) {
        this.manager = manager;
    }

    public static f.c.e_2 of(LocationManager manager) {
        return new ProviderEnabledFunc(manager);
    }

    @Override
    public Object a(Object o) {
        return manager.isProviderEnabled((String) o);
    }
}
