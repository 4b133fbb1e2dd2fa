package com.calnotix.astraea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.backend.BackendServer;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.AuthConfig;

import org.robolectric.RuntimeEnvironment;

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
     * Signs user (registered on the server, so it holds a credential) in as the mobile login does:
     * after the device's guest session, UserManager takes the login's answer and fetches the profile.
     */
    public static UserInfo signIn(Store.User user) {
        UserManager.init(RuntimeEnvironment.getApplication());
        idleUntil(() -> AuthConfig.credential != null);
        UserManager.setUser(new UserInfo().setUser_id(user.user_id).setCredential(user.credential));
        idleUntil(() -> !UserManager.isGuest());
        return UserManager.getUser();
    }

    /**
     * A finger's tap on child (a row or a view in it) of list, as the adapters' touch listeners see it.
     */
    public static void tap(RecyclerView list, View child) {
        Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
        list.offsetDescendantRectToMyCoords(child, bounds);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0));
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
