package com.teldalin.astraealib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells its listeners, and those of {@link NetworkUtils},
 * when the network changes.
 */
public class ConnectionManager {

    /** Came online. */
    private static final int STATE_CONNECTED = 100;
    /** Moved to another network while online. */
    private static final int STATE_SWITCHED = 101;
    /** Went offline. */
    private static final int STATE_DISCONNECTED = 102;

    public interface Listener {
        /** state is 100 on coming online, 101 on moving to another network while online, 102 offline. */
        void onStateChanged(int state);
    }

    static Context appContext;
    private static BroadcastReceiver receiver;
    /** The last network status from {@link NetworkUtils#getStatus()}. */
    private static int status = NetworkUtils.STATUS_NONE;
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Repeated calls keep the receiver that is registered. */
    public static void init(Context context) {
        if (receiver != null) {
            return;
        }
        appContext = context.getApplicationContext();
        status = NetworkUtils.getStatus();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int last = status;
                status = NetworkUtils.getStatus();
                if (status == last) {
                    return;
                }
                int state = status == NetworkUtils.STATUS_NONE ? STATE_DISCONNECTED
                        : last == NetworkUtils.STATUS_NONE ? STATE_CONNECTED : STATE_SWITCHED;
                for (Listener listener : listeners) {
                    listener.onStateChanged(state);
                }
                NetworkUtils.notifyListeners(status);
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void release() {
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** The state seen by the last broadcast; false before init. */
    public static boolean isConnected() {
        return status != NetworkUtils.STATUS_NONE;
    }

    public static void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
