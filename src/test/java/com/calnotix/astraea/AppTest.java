package com.calnotix.astraea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnotix.backend.BackendServer;
import com.calnotix.backend.Store;

import java.util.concurrent.Callable;

/**
 * What the app's tests share: the backend replacement's state, and waiting on the main looper for
 * replies that arrive on other threads.
 */
public final class AppTest {
    private AppTest() {
    }

    public static Store server() {
        return BackendServer.startOnce().store;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
