/*
 * Maps the active network to one of four status codes and passes status changes on to registered
 * listeners. isConnected and isWifi read the status again on every call, and nothing is cached.
 * notifyListeners is package-private, so only code in this package can push a change to the
 * listeners.
 */
package com.teldalin.astraealib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queries the active network through the context given to {@link ConnectionManager#init}; before
 * that every query answers false.
 */
public class NetworkUtils {

    /** Statuses passed to NetworkChangeListener: another connection, Wi-Fi, none, mobile data. */
    static final int STATUS_OTHER = 100;
    static final int STATUS_WIFI = 101;
    static final int STATUS_NONE = 102;
    static final int STATUS_MOBILE = 103;

    public interface NetworkChangeListener {
        /** status is 103 on mobile data, 101 on Wi-Fi, 100 on another connection, 102 offline. */
        void onNetworkChanged(int status);
    }

    /**
     * Copy-on-write, so notifyListeners loops over a snapshot: a listener that adds or removes
     * itself inside onNetworkChanged does not break the loop, and the change applies from the next
     * notification.
     */
    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean isConnected() {
        return getStatus() != STATUS_NONE;
    }

    public static boolean isWifi() {
        return getStatus() == STATUS_WIFI;
    }

    /**
     * A listener already registered, compared by equals, is skipped, so each one hears a change
     * once.
     */
    public static void addListener(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    static void notifyListeners(int status) {
        for (NetworkChangeListener listener : listeners) {
            listener.onNetworkChanged(status);
        }
    }

    static int getStatus() {
        // Null until ConnectionManager sets it; a null anywhere along the chain (context, service,
        // active network) ends as STATUS_NONE.
        Context context = ConnectionManager.appContext;
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return STATUS_NONE;
        }
        // Any connected type other than Wi-Fi or mobile gives STATUS_OTHER, which isConnected
        // still counts as connected.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return STATUS_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return STATUS_MOBILE;
            default:
                return STATUS_OTHER;
        }
    }
}
