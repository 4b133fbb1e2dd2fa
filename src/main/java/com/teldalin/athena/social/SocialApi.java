package com.teldalin.athena.social;

import com.calnotix.astraea.social.bean.SLoginInfo;
import com.calnotix.astraea.social.bean.WBUrlsInfo;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

/**
 * Every endpoint takes a full URL, so callers supply the whole address on each request.
 */
public interface SocialApi {
    @GET
    Observable<SLoginInfo> fetchLoginInfo(@Url String url);

    @GET
    Observable<Map> fetchWbConfig(@Url String url);

    @GET
    Observable<WBUrlsInfo> fetchWbUrls(@Url String url);
}
