/*
 * Refreshes the stored coordinates by asking for a single location fix every five minutes while
 * the service runs. Each tick checks location permission, then emits candidate providers in order:
 * network, passive, GPS. It keeps the first provider that LocationManager reports enabled and
 * registers the listener on it. The listener writes the fix to AppState and AppSettings, then
 * unregisters itself, so no updates arrive until the next tick. onDestroy removes the listener and
 * cancels the timer.
 */
package com.calnotix.astraea.common;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.Logger;
import com.calnotix.astraea.common.oss.RxUtil;

import java.util.concurrent.TimeUnit;

public class LocationService extends Service {
    /**
     * Order matters. take(1) after the enabled filter picks the earliest enabled entry, and coarse
     * permission admits only index 0.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.GPS_PROVIDER};

    private LocationManager locationManager = null;
    private LocationListenerImpl listener = null;

    private rx.Subscription locationSubscription;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationListenerImpl();

        // 每5分钟更新一次位置信息
        locationSubscription = rx.Observable.interval(0L, 300000, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(StartLocationAction.of(this), ErrorLogAction.instance());
    }

    void requestLocation(Long value) {
        Logger.debug("LocationService", "--------------request update location");
        // Permission is checked for this process's own pid and uid.
        final int checkPoint = android.os.Process.myPid();
        final int checkUid = android.os.Process.myUid();
        rx.Observable.create(new rx.Observable.OnSubscribe() {

            @Override
            public void call(Object state) {
                checkProviders((rx.Subscriber) state);
            }

            void checkProviders(rx.Subscriber<? super String> subscriber) {
                int count = 0;
                // Fine permission admits all three providers, and coarse alone admits only
                // network. With neither, the stream completes empty and no updates are requested
                // on this tick.
                if (getApplicationContext().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, checkPoint, checkUid) == PackageManager.PERMISSION_GRANTED) {
                    count = PROVIDERS.length;
                } else if (getApplicationContext().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, checkPoint, checkUid) == PackageManager.PERMISSION_GRANTED) {
                    count = 1;
                }
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // Stops pushing providers once take(1) has accepted one and unsubscribed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(PROVIDERS[i]);
                        }
                        if (i == count - 1) {
                            subscriber.onCompleted();
                        }
                    }
                } else if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        }).filter(ProviderEnabledFunc.of(locationManager))
                .take(1)
                .subscribe(UpdateLocationAction.of(this));
    }

    void requestUpdates(String provider) {
        // 每10米更新一次
        // 并且每1s更新一次（单位ms）
        locationManager.requestLocationUpdates(provider, 1000, 10, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(listener);
        RxUtil.unsubscribe(locationSubscription);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    private class LocationListenerImpl implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Logger.info("LocationService", "onLocationChanged:  " + location);
            // A null fix leaves the stored coordinates unchanged but still unregisters below.
            if (location != null) {
                AppState.latitude = location.getLatitude();
                AppSettings.saveLatitude(LocationService.this, AppState.latitude);
                AppState.longitude = location.getLongitude();
                AppSettings.saveLongitude(LocationService.this, AppState.longitude);
            }
            // Unregistering after the first callback makes each tick a one-shot fix rather than a
            // stream every second.
            locationManager.removeUpdates(listener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }
}
