package com.calnotix.astraea;

import butterknife.internal.DebouncingOnClickListener;

import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.feed.data.MainFeedRepository;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.model.dao.NoticeDao;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.video.CallSignalManager;
import com.calnotix.backend.BackendServer;
import com.facebook.soloader.SoLoader;
import com.hwangjr.rxbus.RxBus;
import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.net.ServiceManager;
import com.teldalin.astraealib.util.ConnectionManager;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.athena.social.SocialLogin;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Robolectric runs this in place of AstraeaApplication. Each test is a new process for the app:
 * what an earlier test left in the app's singletons is dropped. The backend replacement is up and
 * Fresco loads no native code before the app starts.
 */
public class TestAstraeaApplication extends AstraeaApplication {
    private static Thread clock;

    @Override
    public void onCreate() {
        BackendServer.startOnce();
        startClock();
        SoLoader.setInTestMode();
        newProcess();
        super.onCreate();
        if (BackendServer.port() != BackendServer.DEFAULT_PORT) {
            String base = "http://127.0.0.1:" + BackendServer.port() + "/";
            ServiceManager.setBaseUrls(base);
            ImageLoader.baseUrl = base + "astraea/";
            SocialLogin.wbApiBaseUrl = base;
            SocialLogin.wxApiBaseUrl = base;
        }
    }

    /**
     * The paused main looper's clock moves with real time, so that animations and scrolls that
     * repost themselves until their time is up (pull-to-refresh headers) come to an end.
     */
    private static synchronized void startClock() {
        if (clock == null) {
            clock = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            }, "test-clock");
            clock.setDaemon(true);
            clock.start();
        }
    }

    private static void newProcess() {
        set(UserManager.class, "session", null);
        set(ConnectionManager.class, "receiver", null);
        ((List<?>) get(ConnectionManager.class, "listeners")).clear();
        ((List<?>) get(NetworkUtils.class, "listeners")).clear();
        UserInfoDao.clearInstance();
        NoticeDao.clearInstance();
        MomentRepository.releaseInstance();
        MainFeedRepository.releaseInstance();
        UserRepository.releaseInstance();
        set(DatabaseHelper.class, "instance", null);
        set(CallSignalManager.class, "instance", null);
        // the last test's screens are still subscribed to the bus
        set(RxBus.class, "sBus", null);
        // a click's re-enabling, posted to the last test's looper, never ran
        set(DebouncingOnClickListener.class, "enabled", true);
        AuthConfig.userId = null;
        AuthConfig.credential = null;
    }

    private static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
