package com.calnotix.astraea;

import android.content.Intent;
import android.os.Bundle;

import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.oss.RxUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Launcher: shows the splash for a second, then hands over to MainActivity. The session itself is
 * started by AppLifecycleCallbacks when this first activity is created.
 */
public class SplashActivity extends BaseActivity {

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        subscription = Observable.just(1)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SplashDelayAction.create(this), ErrorPrintAction.getInstance());
    }

    void onSplashDelayEnd(Integer step) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        RxUtil.unsubscribe(subscription);
        super.onDestroy();
    }
}
