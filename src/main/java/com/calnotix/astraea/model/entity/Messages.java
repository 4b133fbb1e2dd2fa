/*
 * Groups the response envelopes for the app's JSON calls. BaseModel carries code, message, request
 * timing and an attached value, and nests its payload as data.result inside BaseData, which also
 * has a user field; LoginBaseModel has the same fields but puts the payload straight into data.
 * Each named subclass fixes the type arguments, so a parser handed one plain class still knows the
 * payload type, e.g. USER_OBJ reads data.result as a UserInfo.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

public abstract class Messages {
    /**
     * LEANCLOULD_USERS and LEANCLOULD_UPDATE are BaseData itself, not wrapped in BaseModel, so
     * their payload sits directly in result with no code or message.
     */
    public static class LEANCLOULD_USERS extends BaseData<List<UserInfo>> {
    }

    public static class LEANCLOULD_UPDATE extends BaseData<Integer> {

    }

    public static class GIFTS_OBJ extends BaseModel<List<GiftInfo>, Object> {

    }

    public static class USERS_OBJ extends BaseModel<List<UserInfo>, Object> {

    }

    public static class COMMENTS_OBJ extends BaseModel<List<CommentInfo>, Object> {

    }

    public static class COMMENT_OBJ extends BaseModel<CommentInfo, Object> {

    }

    public static class ALI_TOKEN_OBJ extends BaseModel<AliStsToken, Object> {
    }

    public static class MOMENTS_OBJ extends BaseModel<List<MomentInfo>, Object> {
    }

    public static class MOMENT_OBJ extends BaseModel<MomentInfo, Object> {
    }


    public static class MAIN_FEED_OBJ extends BaseModel<MainFeedBean, Object> {
    }

    public static class USER_OBJ extends BaseModel<UserInfo, Object> {

    }
    public static class FORBID_OBJ extends BaseModel<ForbidBean, Object> {

    }

    public static class DOMAIN_OBJ extends BaseModel<DomainInfo, Object> {

    }

    public static class STR_OBJ extends BaseModel<String, Object> {

    }

    public static class ORDER_OBJ extends BaseModel<OrderInfo, Object> {

    }

    public static class VER_OBJ extends BaseModel<VersionInfo, Object> {

    }

    public static class BOOL_OBJ extends BaseModel<Boolean, Object> {
    }

    public static class DETAIL_OBJ extends BaseModel<List<OrderDetail>, Object> {
    }

    public static class INVITE_OBJ extends BaseModel<InviteBalance, Object> {
    }

    public static class EVALUATION_OBJ extends BaseModel<List<LiveEvaluateInfo>, Object> {
    }

    public static class REPORT_OBJ extends BaseModel<ReportResult, Object> {
    }

    public static class LABEL_OBJ extends BaseModel<Label, Object> {
    }

    public static class NEARBY_OBJ extends BaseModel<List<NearbyUserInfo>, Object> {
    }

    /**
     * The only payload here taken from another package, named in full.
     */
    public static class RANDOM_OBJ extends BaseModel<com.calnotix.astraea.call.bean.RandomInfo, Object> {
    }



    /**
     * The payload type sits straight in data, e.g. LOGIN_USER_OBJ has data as UserInfo rather than
     * data.result.
     */
    public static class LoginBaseModel<T, A> {

        /**
         * data : {}
         * code : 101
         * message : 用户地址不可为空,注意大小写!
         * requestId : 填写唯一requestId
         * requestStartTime : 请求开始时间
         * requestEndTime : 请求结束时间
         * attached : 附加信息，错误时候可写堆栈log
         */

        public T data;
        public int code;
        public String message;
        public String requestId;
        public String requestStartTime;
        public String requestEndTime;
        public A attached;
    }

    public static class LOGIN_USER_OBJ extends LoginBaseModel<UserInfo, Object> {

    }

    public static class LOGIN_BOOL_OBJ extends LoginBaseModel<Boolean, Object> {

    }

    /**
     * Unlike the others, the attached value here is typed as a String.
     */
    public static class LOGIN_BOOL_STR extends LoginBaseModel<Boolean, String> {

    }

    public static class BaseModel<T, A> {

        /**
         * data : {}
         * code : 101
         * message : 用户地址不可为空,注意大小写!
         * requestId : 填写唯一requestId
         * requestStartTime : 请求开始时间
         * requestEndTime : 请求结束时间
         * attached : 附加信息，错误时候可写堆栈log
         */

        public BaseData<T> data;
        public int code;
        public String message;
        public String requestId;
        public String requestStartTime;
        public String requestEndTime;
        public A attached;
    }

    /**
     * Inner layer of BaseModel: result holds the payload type, and user is always a UserInfo
     * whatever T is.
     */
    public static class BaseData<T> {
        public T result;
        public UserInfo user;
    }
}
