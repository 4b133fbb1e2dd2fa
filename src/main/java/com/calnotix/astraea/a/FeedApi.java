/*
 * Retrofit declaration of feed, user-list, moment, comment and history endpoints. Each method
 * returns an RxJava Observable that sends its request on subscription and parses the reply into a
 * Messages wrapper. Most list calls page with the same three query values, a since cursor, a
 * slipType string and pageSize; the POST calls send a String map as the request body.
 */
package com.calnotix.astraea.a;

import com.calnotix.astraea.model.entity.Messages;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import java.util.Map;

public interface FeedApi {

    /**
     * Adds hotLevel and latestType to the usual since/slipType/pageSize paging; each argument goes
     * out under the query name in its annotation.
     */
    @GET("v2/user/homepage/top")
    Observable<Messages.MAIN_FEED_OBJ> getHomepageTop(@Query("since") long since, @Query("hotLevel") int hotLevel, @Query("latestType") int latestType, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Overload chosen by argument count; it puts only pageSize in the query, with no since or
     * slipType.
     */
    @GET("v1/user/recommend")
    Observable<Messages.USERS_OBJ> getRecommendUsers(@Query("pageSize") int pageSize);

    /**
     * Pages of recommend users: since is the last shown user's target_time (-1 for the first page).
     */
    @GET("v1/user/recommend")
    Observable<Messages.USERS_OBJ> getRecommendUsers(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Returns the same USERS_OBJ wrapper as the recommend lists, so one user-list handler can
     * serve both.
     */
    @GET("v2/user/hot/all")
    Observable<Messages.USERS_OBJ> getHotUsers(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Comments are scoped by momentId, which sits between since and slipType in the argument
     * order.
     */
    @GET("v1/comment/list")
    Observable<Messages.COMMENTS_OBJ> getComments(@Query("since") long since, @Query("momentId") String momentId, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Here userId comes before slipType, while getLikedMoments, getFollows and getFans put it
     * after; both are Strings, so a swapped call still compiles and sends the wrong values.
     */
    @GET("v1/moment/personal")
    Observable<Messages.MOMENTS_OBJ> getPersonalMoments(@Query("since") long since, @Query("userId") String targetUserId, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Income and order histories come back as MOMENTS_OBJ, the same wrapper as the moment lists.
     */
    @GET("v1/user/income")
    Observable<Messages.MOMENTS_OBJ> getIncomeMoments(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v1/user/order")
    Observable<Messages.MOMENTS_OBJ> getOrderMoments(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * userId follows slipType here.
     */
    @GET("v1/moment/likes")
    Observable<Messages.MOMENTS_OBJ> getLikedMoments(@Query("since") long since, @Query("slipType") String slipType, @Query("userId") String targetUserId, @Query("pageSize") int pageSize);

    /**
     * Path is under moment, yet the reply is a USERS_OBJ list.
     */
    @GET("v1/moment/discover")
    Observable<Messages.USERS_OBJ> getDiscoverUsers(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v1/user/follows")
    Observable<Messages.USERS_OBJ> getFollows(@Query("since") long since, @Query("slipType") String slipType, @Query("userId") String targetUserId, @Query("pageSize") int pageSize);

    @GET("v1/user/fans")
    Observable<Messages.USERS_OBJ> getFans(@Query("since") long since, @Query("slipType") String slipType, @Query("userId") String targetUserId, @Query("pageSize") int pageSize);

    @GET("v1/moment/follows")
    Observable<Messages.MOMENTS_OBJ> getFollowMoments(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v1/moment/latest")
    Observable<Messages.MOMENTS_OBJ> getLatestMoments(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Single moment by id, with no paging parameters.
     */
    @GET("v1/moment/detail")
    Observable<Messages.MOMENT_OBJ> getMomentDetail(@Query("momentId") String momentId);

    @GET("v1/moment/like/users")
    Observable<Messages.USERS_OBJ> getMomentLikeUsers(@Query("since") long since, @Query("momentId") String momentId, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * clearMoments, deleteMoment and undercarriageMoment each post a String map; this interface
     * fixes no keys, so callers must supply the ones the server reads.
     */
    @POST("v1/moment/clear")
    Observable<Messages.BOOL_OBJ> clearMoments(@Body Map<String, String> params);

    @POST("v1/moment/del")
    Observable<Messages.BOOL_OBJ> deleteMoment(@Body Map<String, String> params);

    @POST("v1/moment/undercarriage")
    Observable<Messages.BOOL_OBJ> undercarriageMoment(@Body Map<String, String> params);

    /**
     * Paged like the lists above, but the reply is a DETAIL_OBJ.
     */
    @GET("v1/order/history/detail")
    Observable<Messages.DETAIL_OBJ> getOrderHistoryDetail(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v2/user/live/evaluations")
    Observable<Messages.EVALUATION_OBJ> getEvaluations(@Query("since") long since, @Query("userId") String targetUserId, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v1/user/invite/balance")
    Observable<Messages.INVITE_OBJ> getInviteBalance(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    @GET("v2/user/live/blacks")
    Observable<Messages.USERS_OBJ> getLiveBlacks(@Query("since") long since, @Query("slipType") String slipType, @Query("pageSize") int pageSize);

    /**
     * Takes no parameters.
     */
    @GET("v2/im/msg/gifts")
    Observable<Messages.GIFTS_OBJ> getGifts();

}
