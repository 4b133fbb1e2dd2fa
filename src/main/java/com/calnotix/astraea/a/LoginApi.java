/*
 * Retrofit declaration of the authentication endpoints: auth codes, registration, login, device
 * and partner login, credential fetch and token renewal, each returning an RxJava Observable of a
 * LOGIN_ wrapper.
 */
package com.calnotix.astraea.a;

import com.calnotix.astraea.model.entity.LoginInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PartnerLoginInfo;
import com.calnotix.astraea.model.entity.RegisterInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Unlike FeedApi and MainApi, replies use LoginBaseModel: the payload sits in data itself.
 */
public interface LoginApi {
    /**
     * The Java parameter named type goes out as the query key check, written as true or false.
     */
    @GET("v1/basic/authcode")
    Observable<Messages.LOGIN_BOOL_OBJ> requestAuthCode(@Query("mobile") String mobile, @Query("check") boolean type);

    @POST("v1/user/register")
    Observable<Messages.LOGIN_USER_OBJ> register(@Body RegisterInfo info);

    @POST("v1/user/login")
    Observable<Messages.LOGIN_USER_OBJ> login(@Body LoginInfo info);

    @GET("v1/user/login/credential")
    Observable<Messages.LOGIN_BOOL_STR> getLoginCredential();

    /**
     * Sends no body or query of its own.
     */
    @POST("v1/user/register/device")
    Observable<Messages.LOGIN_USER_OBJ> registerDevice();

    @POST("v1/user/partner/login")
    Observable<Messages.LOGIN_USER_OBJ> partnerLogin(@Body PartnerLoginInfo info);

    /**
     * Reuses RegisterInfo as its body, so one bean type serves both registration and renewal.
     */
    @POST("v1/auth/renew")
    Observable<Messages.LOGIN_USER_OBJ> renewAuth(@Body RegisterInfo info);
}
