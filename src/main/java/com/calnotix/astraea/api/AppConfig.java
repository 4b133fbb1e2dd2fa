package com.calnotix.astraea.api;

import android.net.Uri;

import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.teldalin.astraealib.net.ServiceManager;

/**
 * Where the app's own web pages (share page) are served: the host of the current API environment's
 * base URL (R.array.api_base_urls).
 */
public class AppConfig {

    public static String getHost() {
        String[] urls = AstraeaApplication.getAppContext().getResources().getStringArray(R.array.api_base_urls);
        int index = ServiceManager.getEnvIndex();
        return Uri.parse(urls[index >= 0 && index < urls.length ? index : 0]).getEncodedAuthority();
    }
}
