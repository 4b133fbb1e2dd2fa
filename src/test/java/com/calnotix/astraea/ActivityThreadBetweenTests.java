package com.calnotix.astraea;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric's shadow of ActivityThread, but with an application between two tests. There
 * Robolectric runs the main looper before the next test's ActivityThread exists, and a timer or
 * reply of the last test that lays out a text then asks for the current application
 * (LineBreakConfig), which the plain shadow can't give. The answer is the last test's application,
 * which those views belong to.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ActivityThreadBetweenTests extends ShadowActivityThread {

    @Implementation
    protected static Application currentApplication() {
        return RuntimeEnvironment.getActivityThread() == null
                ? AstraeaApplication.getInstance() : ShadowActivityThread.currentApplication();
    }
}
