/*
 * Watches every activity through the application's lifecycle callbacks to run app-wide setup and
 * teardown. The first activity created fetches domain info, unless a domain switch is already
 * forced, and initialises UserManager. LocationService is started once per instance. When the last
 * created activity is destroyed, the user manager, DAOs, repositories and database helper are
 * released. Start, resume and stop events keep a foreground flag. fetchDomain applies the server's
 * domain policy to AppState, ServiceManager and AppSettings, and can also be called directly with
 * a callback.
 */
package com.calnotix.astraea.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.net.ServiceManager;
import com.teldalin.astraealib.util.AppSettings;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.data.MainFeedRepository;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.data.UserRepository;
import com.calnotix.astraea.model.dao.NoticeDao;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.dao.helper.DatabaseHelper;
import com.calnotix.astraea.model.entity.Messages;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by init; getInstance returns null until init has run.
     */
    private static AppLifecycleCallbacks instance;

    /**
     * Gets true after a response with a non-empty ip list has been applied, and false when the
     * response lacks data or its ip list is empty.
     */
    public interface ResultCallback<T> {
        void onResult(T value);
    }

    /**
     * Set true by any resume and cleared only when the started count returns to zero.
     */
    private boolean foreground;
    /**
     * Activities that have started but not yet stopped.
     */
    private int startedCount;
    /**
     * Activities that have been created but not yet destroyed; its change from 0 to 1 drives
     * setup, and its change from 1 to 0 drives teardown.
     */
    private int createdCount;

    private boolean domainChecked = false;

    /**
     * Registration happens here, so init should run once; each call builds and registers another
     * instance.
     */
    private AppLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application app) {
        instance = new AppLifecycleCallbacks(app);
    }

    public static AppLifecycleCallbacks getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The post-increment tests the old value. With two activities created, only the first,
        // seeing 0, runs setup. After every activity has been destroyed, the next creation runs
        // setup again.
        if (createdCount++ == 0) {
            if (!AppState.forceDomainSwitch) {
                fetchDomain(activity.getApplicationContext(), null);
            }
            UserManager.init(activity.getApplicationContext());
        }
        // domainChecked is never reset, so the location service start runs once for this instance,
        // even when setup reruns after a full teardown.
        if (!domainChecked) {
            domainChecked = true;
            launchLocationService(activity.getApplicationContext());
        }
    }

    private rx.Subscription domainSubscription;

    public void fetchDomain(Context context, ResultCallback<Boolean> callback) {
        RxUtil.unsubscribe(domainSubscription);
        final Context applicationContext = context;
        final ResultCallback<Boolean> resultCallback = callback;
        // The resulting subscription is kept, so a later call can pass it to RxUtil.unsubscribe
        // before it starts its own request.
        domainSubscription = ApiHolder.getMainApi()
                .getDomainInfo()
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.DOMAIN_OBJ>() {
                    @Override
                    public void onResult(Messages.DOMAIN_OBJ data, int result) {
                        // A missing level or an ip list of size zero reports false and leaves
                        // AppState, ServiceManager and AppSettings unchanged.
                        if (data == null || data.data == null || data.data.result == null || data.data.result.ip_list.size() <= 0) {
                            if (resultCallback != null) {
                                resultCallback.onResult(false);
                            }
                        }else {
                            AppState.domainCheckEnabled = false;
                            // Policy 0 also sets forceDomainSwitch, and later first-activity
                            // setups then skip the startup fetch.
                            if (data.data.result.policy == 0) {
                                AppState.forceDomainSwitch = true;
                                AppSettings.saveDomainState(applicationContext, 13);
                            }
                            // The policy is used as the environment index. For example, a current
                            // index of 1 and a policy of 2 switch ServiceManager to 2 and persist
                            // 2 as the domain index. Equal values write nothing.
                            if (ServiceManager.getEnvIndex() != data.data.result.policy) {
                                ServiceManager.setEnvIndex(data.data.result.policy);
                                AppSettings.setDomainIndex(applicationContext, data.data.result.policy);
                            }
                            if (resultCallback != null) {
                                resultCallback.onResult(true);
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.foreground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement. With two started activities, the first stop leaves 1 and foreground stays
        // true; only the stop that reaches 0 clears it.
        if (--startedCount == 0) {
            this.foreground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Teardown runs only when the last created activity is destroyed, matching the
        // first-creation setup above.
        if (--createdCount == 0) {
            UserManager.release();
            UserInfoDao.clearInstance();
            NoticeDao.clearInstance();
            MomentRepository.releaseInstance();
            MainFeedRepository.releaseInstance();
            UserRepository.releaseInstance();
            DatabaseHelper.releaseInstance();
        }
    }

    private void launchLocationService(Context context) {
        startLocationService(context);
    }

    private void startLocationService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }
}
