/*
 * Applies one fixed WebView setup, and a null view is ignored. With caching on, DOM storage,
 * databases, file access and the app cache are enabled, and cached pages are used before the
 * network even if stale. With caching off, the app cache is disabled and every load goes to the
 * network. JavaScript, single-column layout, no wide viewport, no zoom and UTF-8 text apply in
 * both cases.
 */
package com.calnotix.astraea.common;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurator {

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView, boolean enableCache) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            if (enableCache) {
                // 设置缓存
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webSettings.setAppCacheEnabled(false);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDefaultTextEncodingName("utf-8");
        }
    }
}
