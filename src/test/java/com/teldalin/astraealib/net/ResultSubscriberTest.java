/*
 * Checks which code a ResultSubscriber receives when a call fails. Each test subscribes a recorder
 * that stores the data and code passed to onResult, then asserts null data and the expected code.
 * The assertions come straight after subscribe, so they depend on onResult having run by then.
 * After each test, the base URLs are pointed back at the local BackendServer's port.
 */
package com.teldalin.astraealib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

/**
 * What a failed call hands its subscriber: 103 when the server can't be reached, 104 when it
 * answers with an error status, 100 when no reply comes at all.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultSubscriberTest {

    /**
     * Slot 0 holds the data and slot 1 the code; JUnit creates a new instance for each test, so
     * results never carry over.
     */
    private final Object[] result = new Object[2];

    private <T> ResultSubscriber<T> recorder() {
        return new ResultSubscriber<T>() {
            @Override
            public void onResult(T data, int code) {
                result[0] = data;
                result[1] = code;
            }
        };
    }

    @After
    public void restoreBaseUrl() {
        // Without this reset, the unreachable URL set by one test would stay in effect for later
        // tests in the same process.
        ServiceManager.setBaseUrls("http://127.0.0.1:" + BackendServer.port() + "/");
    }

    @Test
    public void unreachableServerGives103() {
        // Loopback port 9 is expected to have no listener, so the connection is refused and the
        // code is 103.
        ServiceManager.setBaseUrls("http://127.0.0.1:9/");
        ApiHolder.getMainApi().getVersion().subscribe(this.<Messages.VER_OBJ>recorder());
        assertNull(result[0]);
        assertEquals(103, result[1]);
    }

    @Test
    public void errorStatusGives104() {
        BackendServer.startOnce();
        ApiHolder.getMainApi().getLeanCloudUpdate("http://127.0.0.1:" + BackendServer.port() + "/no/such/path")
                .subscribe(this.<Messages.LEANCLOULD_UPDATE>recorder());
        assertNull(result[0]);
        assertEquals(104, result[1]);
    }

    @Test
    public void noReplyGives100() {
        // The empty Observable completes without emitting, so onResult runs only through the
        // completion path.
        Observable.<Messages.VER_OBJ>empty().subscribe(this.<Messages.VER_OBJ>recorder());
        assertNull(result[0]);
        assertEquals(100, result[1]);
    }
}
