package com.teldalin.athena.social.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewStub;

import com.teldalin.athena.social.SocialApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the handlers take from around them: the host activity's views and the client for the
 * platforms' web APIs.
 */
public final class SocialHelper {
    private static SocialApi api;

    private SocialHelper() {
    }

    /**
     * Implemented by the activity that hosts the handlers; a handler uses it only when its
     * activity implements it.
     */
    public interface ViewProvider {
        void inflateImage(ViewStub viewStub, String url);

        void inflateBitmap(ViewStub viewStub, Bitmap bitmap);

        Dialog createProgressDialog(CharSequence message, DialogInterface.OnCancelListener cancelListener);
    }

    /**
     * Every SocialApi call carries its full URL, so the base URL is never used.
     */
    public static SocialApi getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl("https://api.weixin.qq.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(SocialApi.class);
        }
        return api;
    }
}
