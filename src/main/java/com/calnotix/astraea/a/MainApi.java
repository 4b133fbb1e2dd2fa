/*
 * Retrofit declaration of profile, social, moment, comment, payment, virtual-currency, live-room,
 * IM, reporting and label endpoints. Each method returns an RxJava Observable that performs the
 * call when subscribed and parses the reply into a Messages wrapper. Bodies are entity beans or
 * maps whose keys this interface does not fix. Paths resolve against the service's base URL,
 * except the root-anchored log path and the two calls that take a full URL.
 */
package com.calnotix.astraea.a;

import com.calnotix.astraea.model.entity.BindMobileBody;
import com.calnotix.astraea.model.entity.CashBean;
import com.calnotix.astraea.model.entity.CheckOrderInfo;
import com.calnotix.astraea.model.entity.DelCommentBean;
import com.calnotix.astraea.model.entity.EventCollection;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PayInfo;
import com.calnotix.astraea.model.entity.ReportInfo;
import com.calnotix.astraea.model.entity.SendCommentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.model.entity.VerifyBean;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

import java.util.Map;

public interface MainApi {
    /**
     * Takes no parameter, unlike getUserById below, which names the user by query.
     */
    @GET("v1/user/info")
    Observable<Messages.USER_OBJ> getUserInfo();

    @GET("v1/user/info/id")
    Observable<Messages.USER_OBJ> getUserById(@Query("userId") String userId);

    @POST("v1/user/info/update")
    Observable<Messages.BOOL_OBJ> updateUserInfo(@Body UserInfo userInfo);

    @GET("v1/auth/token")
    Observable<Messages.ALI_TOKEN_OBJ> getAliToken();

    /**
     * authUser and checkNicknameExists post String-valued maps, while nearbyUsers and other
     * Map<String, Object> endpoints also allow numbers or booleans as values.
     */
    @POST("v1/user/auth")
    Observable<Messages.BOOL_OBJ> authUser(@Body Map<String, String> params);

    @POST("v1/user/exist/nickname")
    Observable<Messages.BOOL_OBJ> checkNicknameExists(@Body Map<String, String> params);

    @GET("v1/user/search/no")
    Observable<Messages.USERS_OBJ> searchUserByNo(@Query("userNo") String userNo);

    @POST("v2/user/nearby")
    Observable<Messages.NEARBY_OBJ> nearbyUsers(@Body Map<String, Object> params);

    /**
     * Follow and unfollow send a whole UserInfo, so the target must be identified by fields set on
     * it.
     */
    @POST("v1/user/follow")
    Observable<Messages.BOOL_OBJ> followUser(@Body UserInfo userInfo);

    @POST("v1/user/unfollow")
    Observable<Messages.BOOL_OBJ> unfollowUser(@Body UserInfo userInfo);

    /**
     * like, unlike and publish all use MomentInfo as the body type.
     */
    @POST("v1/moment/like")
    Observable<Messages.BOOL_OBJ> likeMoment(@Body MomentInfo moment);

    @POST("v1/moment/unlike")
    Observable<Messages.BOOL_OBJ> unlikeMoment(@Body MomentInfo moment);

    @POST("v1/moment/publish")
    Observable<Messages.BOOL_OBJ> publishMoment(@Body MomentInfo moment);

    /**
     * Replies with FORBID_OBJ rather than the BOOL_OBJ used by most calls here.
     */
    @GET("v1/moment/post/able")
    Observable<Messages.FORBID_OBJ> checkMomentPostable();

    @POST("v1/comment/del")
    Observable<Messages.BOOL_OBJ> deleteComment(@Body DelCommentBean delCommentBean);

    @POST("v1/comment/post")
    Observable<Messages.COMMENT_OBJ> postComment(@Body SendCommentInfo info);

    @GET("v1/version")
    Observable<Messages.VER_OBJ> getVersion();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL; the reply uses the login-style LOGIN_BOOL_OBJ wrapper.
     */
    @POST(value = "/v1/log/submit")
    Observable<Messages.LOGIN_BOOL_OBJ> submitLog(@Body EventCollection collection);

    @POST("v2/notice/report")
    Observable<Messages.BOOL_OBJ> reportNotice(@Body Map<String, Object> params);

    @POST("v1/user/auth/freedom")
    Observable<Messages.BOOL_OBJ> authFreedom(@Body VerifyBean verifyBean);

    @GET("v1/im/user/token")
    Observable<Messages.STR_OBJ> getImToken();

    @POST("v2/im/msg/callback")
    Observable<Messages.STR_OBJ> callbackIm(@Body Map<String, String> params);

    @GET
    Observable<Messages.LEANCLOULD_UPDATE> getLeanCloudUpdate(@Url String url);

    @GET
    Observable<Messages.LEANCLOULD_USERS> getLeanCloudUsers(@Url String url);

    /**
     * 上架/下架 直播间
     */
    @POST("v2/user/live/state")
    Observable<Messages.BOOL_OBJ> updateLiveState(@Body Map<String, Object> params);

    /**
     * Replies with a string payload (STR_OBJ) instead of a boolean.
     */
    @POST("v2/pay/vir/active")
    Observable<Messages.STR_OBJ> activateVirtual(@Body Map<String, String> params);

    /**
     * Same query names as LoginApi.requestAuthCode, but a different path and the BOOL_OBJ wrapper.
     */
    @GET("v1/user/mobile/code")
    Observable<Messages.BOOL_OBJ> requestMobileCode(@Query("mobile") String mobile, @Query("check") boolean type);

    @GET("v2/activity/top")
    Observable<Messages.BOOL_OBJ> getActivityTop();

    @POST("v1/pay/gift")
    Observable<Messages.BOOL_OBJ> giftPay(@Body Map<String, String> params);

    @POST("v1/user/cash")
    Observable<Messages.BOOL_OBJ> cashOut(@Body CashBean bean);

    /**
     * verifyMobile and bindMobile take the same BindMobileBody type.
     */
    @POST("v2/user/mobile/verify")
    Observable<Messages.BOOL_OBJ> verifyMobile(@Body BindMobileBody bodyMobile);
    @POST("v1/user/mobile/bind")
    Observable<Messages.BOOL_OBJ> bindMobile(@Body BindMobileBody bodyMobile);
    /**
     * Partner binding: data.result true = the mobile may be bound to the calling partner user.
     */
    @GET("v1/user/exist/mobile")
    Observable<Messages.BOOL_OBJ> checkMobile(@Query("mobile") String mobile);
    /**
     * Partner binding: merges the calling partner user into des_user_id, the user of mobile.
     */
    @POST("v1/user/merge")
    Observable<Messages.BOOL_OBJ> mergeUser(@Body Map<String, String> params);
    /**
     * prepay and dealVirtual both take PayInfo; prepay replies with an ORDER_OBJ, dealVirtual only
     * with a BOOL_OBJ.
     */
    @POST("v1/pay/prepay")
    Observable<Messages.ORDER_OBJ> prepay(@Body PayInfo orderInfo);

    /**
     * data.result true once the server has the order paid; asked after WeChat reports a payment.
     */
    @POST("v1/pay/check")
    Observable<Messages.BOOL_OBJ> checkOrder(@Body CheckOrderInfo checkOrderInfo);

    @POST("v2/user/live/black")
    Observable<Messages.BOOL_OBJ> blockLiveUser(@Body Map<String, String> params);

    /**
     * Replies with a USER_OBJ rather than a boolean.
     */
    @POST("v2/pay/vir/recharge")
    Observable<Messages.USER_OBJ> rechargeVirtual(@Body Map<String, String> params);

    @POST("v2/pay/vir/deal")
    Observable<Messages.BOOL_OBJ> dealVirtual(@Body PayInfo orderInfo);

    /**
     * The Java userId argument is sent under the query key desUserId.
     */
    @GET("v2/im/gift/history")
    Observable<Messages.GIFTS_OBJ> getGiftHistory(@Query("desUserId") String userId);

    @GET("v1/domain/info")
    Observable<Messages.DOMAIN_OBJ> getDomainInfo();

    /**
     * Body values are restricted to Integer by the map type.
     */
    @POST("v1/share/record")
    Observable<Messages.BOOL_OBJ> recordShare(@Body Map<String, Integer> params);

    @GET("v1/random/info")
    Observable<Messages.RANDOM_OBJ> getRandomInfo();

    @POST("v2/user/live/evaluate")
    Observable<Messages.BOOL_OBJ> submitRating(@Body Map<String, Object> params);

    /**
     * getReportReasons fetches causes for a user; report then posts a ReportInfo.
     */
    @GET("v1/report/causes")
    Observable<Messages.REPORT_OBJ> getReportReasons(@Query("userId") String userId);

    @POST("v1/report")
    Observable<Messages.BOOL_OBJ> report(@Body ReportInfo reportInfo);

    /**
     * getLabels reads by userId; updateLabels posts a loosely typed map.
     */
    @GET("v1/user/labels")
    Observable<Messages.LABEL_OBJ> getLabels(@Query("userId") String userId);

    @POST("v1/user/labels/update")
    Observable<Messages.BOOL_OBJ> updateLabels(@Body Map<String, Object> params);
}
