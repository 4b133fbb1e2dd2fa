/*
 * Declares Retrofit endpoints that return RxJava Observables, each taking its full URL at call
 * time: a login info fetch, fetchWbConfig and fetchWbUrls, and a form-encoded POST that sends an
 * access_token and status text.
 */
package com.teldalin.athena.social;

import com.calnotix.astraea.social.bean.SLoginInfo;
import com.calnotix.astraea.social.bean.WBUrlsInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

public interface SocialApi {
    @GET
    Observable<SLoginInfo> fetchLoginInfo(@Url String url);

    @GET
    Observable<Map> fetchWbConfig(@Url String url);

    @GET
    Observable<WBUrlsInfo> fetchWbUrls(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<Map> postWbStatus(@Url String url, @Field("access_token") String token, @Field("status") String status);
}
