package com.calnotix.astraea;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.calnotix.astraea.common.AppLifecycleCallbacks;
import com.calnotix.astraea.common.ImageConfig;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.usercenter.views.AlertActivity;
import com.calnotix.astraea.video.RtcWorkerThread;
import com.calnotix.astraea.wxapi.WXEntryActivity;
import com.teldalin.athena.social.SocialLogin;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.teldalin.astraealib.net.ServiceManager;
import com.teldalin.astraealib.util.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Sets up what the rest of the app takes for granted: the backend addresses (settings in
 * res/values/config.xml), analytics, the image pipeline and the activity lifecycle tracking that
 * starts the session on the first screen.
 */
public class AstraeaApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static AstraeaApplication instance;

    private RtcWorkerThread callController;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static AstraeaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ServiceManager.setBaseUrls(getResources().getStringArray(R.array.api_base_urls));
        ServiceManager.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        ImageLoader.baseUrl = getString(R.string.image_base_url);
        EventLogger.init(this);
        Fresco.initialize(this, ImageConfig.getPipeline(this));
        AppLifecycleCallbacks.init(this);
        ImManager.init(this);
        // Sign-in with QQ, WeChat and Weibo (values/config_social.xml); it runs in WXEntryActivity, where WeChat answers.
        SocialLogin.qqAppId = getString(R.string.social_qq_app_id);
        SocialLogin.wxAppId = getString(R.string.social_wx_app_id);
        SocialLogin.wxAppSecret = getString(R.string.social_wx_app_secret);
        SocialLogin.wxApiBaseUrl = getString(R.string.social_wx_api_base_url);
        SocialLogin.wbAppKey = getString(R.string.social_wb_app_key);
        SocialLogin.wbApiBaseUrl = getString(R.string.social_wb_api_base_url);
        SocialLogin.wbRedirectUri = getString(R.string.social_wb_redirect_uri);
        SocialLogin.wbScope = getString(R.string.social_wb_scope);
        SocialLogin.loginActivity = WXEntryActivity.class;
        // Signed in on another device: the session ends here (AlertActivity's kick-off dialog).
        RongIM.setConnectionStatusListener(status -> {
            if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                startActivity(new Intent(this, AlertActivity.class).putExtra("page_id", 6)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * Starts the one RTC worker on first use (it takes the signed-in user's number) and returns
     * once its engine is ready.
     */
    public synchronized void initCallController() {
        if (callController == null) {
            callController = new RtcWorkerThread(getApplicationContext());
            callController.start();
            callController.waitUntilReady();
        }
    }

    public RtcWorkerThread getCallController() {
        return callController;
    }
}
