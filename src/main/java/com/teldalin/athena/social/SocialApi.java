package com.teldalin.athena.social;

import com.teldalin.athena.social.bean.SLoginInfo;
import com.teldalin.athena.social.bean.WBUrlsInfo;

import retrofit2.http.GET;
import retrofit2.http.Url;

import f.e_2;

import java.util.Map;

/**
 * Every endpoint takes a full URL, so callers supply the whole address on each request.
 */
public interface SocialApi {
    @GET
    e_2<SLoginInfo> fetchLoginInfo(@Url String url);

    @GET
    e_2<Map> fetchWbConfig(@Url String url);

    @GET
    e_2<WBUrlsInfo> fetchWbUrls(@Url String url);
}
