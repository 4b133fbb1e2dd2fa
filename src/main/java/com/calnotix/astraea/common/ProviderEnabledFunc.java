/*
 * Filter predicate for LocationService's provider stream: casts each item to a provider name and
 * returns whether the bound LocationManager reports that provider enabled.
 */
package com.calnotix.astraea.common;

import android.location.LocationManager;

final class ProviderEnabledFunc implements rx.functions.Func1 {
    private final LocationManager manager;

    private ProviderEnabledFunc(LocationManager manager) {
        this.manager = manager;
    }

    public static rx.functions.Func1 of(LocationManager manager) {
        return new ProviderEnabledFunc(manager);
    }

    @Override
    public Object call(Object o) {
        return manager.isProviderEnabled((String) o);
    }
}
