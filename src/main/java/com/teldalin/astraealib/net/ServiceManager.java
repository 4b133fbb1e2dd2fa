package com.teldalin.astraealib.net;

import android.os.Build;

import com.teldalin.astraealib.AuthConfig;

import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the API proxies. Their relative paths are resolved against the base URL of the current env
 * index on every request, so proxies made earlier follow setEnvIndex. Requests to the base carry
 * the account of AuthConfig and a device id as headers; absolute URLs go out as they are.
 */
public class ServiceManager {
    /**
     * Stands in for the base URL while Retrofit builds a request.
     */
    private static final String PLACEHOLDER = "http://base.invalid/";
    /**
     * The install's ANDROID_ID once the application has set it, so that two phones of one build send
     * different ids; derived from the build until then, and on a phone that has none.
     */
    private static String deviceId =
        UUID.nameUUIDFromBytes(String.valueOf(Build.FINGERPRINT).getBytes()).toString();
    private static String[] baseUrls = {"http://127.0.0.1:18080/"};
    private static int envIndex;
    private static ServiceManager instance;

    private final Retrofit retrofit;

    private ServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            String url = request.url().toString();
            if (!url.startsWith(PLACEHOLDER)) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder()
                .url(getBaseUrl() + url.substring(PLACEHOLDER.length()))
                .header("X-Device-Id", deviceId);
            if (AuthConfig.userId != null) {
                builder.header("X-User-Id", AuthConfig.userId);
            }
            if (AuthConfig.credential != null) {
                builder.header("X-Credential", AuthConfig.credential);
            }
            return chain.proceed(builder.build());
        }).build();
        retrofit = new Retrofit.Builder()
            .baseUrl(PLACEHOLDER)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public <T> T createApi(Class<T> api) {
        return retrofit.create(api);
    }

    public static void setDeviceId(String androidId) {
        if (androidId != null) {
            deviceId = androidId;
        }
    }

    /**
     * One base URL per env index, each ending in "/".
     */
    public static void setBaseUrls(String... urls) {
        baseUrls = urls;
    }

    public static int getEnvIndex() {
        return envIndex;
    }

    public static void setEnvIndex(int index) {
        envIndex = index;
    }

    /**
     * An index without a URL of its own uses the first one.
     */
    private static String getBaseUrl() {
        String[] urls = baseUrls;
        return envIndex >= 0 && envIndex < urls.length ? urls[envIndex] : urls[0];
    }
}
