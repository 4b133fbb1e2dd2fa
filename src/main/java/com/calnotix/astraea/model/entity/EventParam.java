/*
 * Shared numeric and string codes for tracked user actions, grouped by the thousands digit: 1xxx
 * for MAIN, 2xxx for DISCOVERY, 3xxx for login and MINE, 4xxx for USER, 5xxx for MSG. Fields in an
 * interface are implicitly public, static and final, so these are constants even without the final
 * keyword.
 */
package com.calnotix.astraea.model.entity;

public interface EventParam {
    //主动触发的事件
    public static int MAIN_FTAB = 1001;
    public static int MAIN_DOWN = 1002;
    public static int MAIN_UP = 1003;
    public static int MAIN_GO_PERSONAL = 1004;
    public static int MAIN_CLICK_NORMAL_PIC = 1005;
    public static int MAIN_CLICK_PACKET_PIC = 1006;
    public static int MAIN_CLICK_WX_PAY = 1007;
    public static int MAIN_CLICK_PACKET_PAYED_PIC = 1008;
    public static int MAIN_PLAY_AUDIO = 1009;
    public static int MAIN_STOP_AUDIO = 1010;
    public static int MAIN_LIKE = 1011;

    public static int USER_FOLLOW = 4001;
    public static int USER_UNFOLLOW = 4002;
    public static int USER_UP = 4003;
    public static int USER_CLICK_NORMAL_PIC = 4004;
    public static int USER_CLICK_PACKET_PIC = 4005;
    public static int USER_CLICK_WX_PAY = 4006;
    public static int USER_CLICK_PACKET_PAYED_PIC = 4007;
    public static int USER_PLAY_AUDIO = 4008;
    public static int USER_STOP_AUDIO = 4009;
    public static int USER_LIKE = 4010;

    public static int DISCOVERY_FTAB = 2001;
    public static int DISCOVERY_DOWN = 2002;
    public static int DISCOVERY_UP = 2003;
    public static int DISCOVERY_GO_PERSONAL = 2004;

    /**
     * Login codes share the 3000 range with MINE codes: GO_PHONE_LOGIN to COMPLETE_INFO use 3002
     * to 3008, and MINE uses 3001 and 3009 to 3016, so a new code here must avoid all of these.
     */
    public static int GO_PHONE_LOGIN = 3003;
    public static int LOGIN_EXIT = 3002;
    public static int CLICK_PHONE_LOGIN = 3005;
    public static int CHOOSE_MALE = 3006;
    public static int CHOOSE_FEMALE = 3007;
    public static int GO_REG = 3004;
    public static int COMPLETE_INFO = 3008;

    public static int MINE_FTAB = 3001;
    public static int MINE_VERIFY = 3009;
    public static int MINE_INCOME = 3010;
    public static int MINE_FANS = 3011;
    public static int MINE_MOMENTS = 3012;
    public static int MINE_FOLLOWING = 3013;
    public static int MINE_FOLLOWING_GO_PERSONAL = 3014;
    public static int MINE_ORDERS = 3015;
    public static int MINE_LIKES = 3016;


    public static int MSG_FTAB = 5001;


    /**
     * The string codes below use a separate name-and-index form, e.g. VideoList_1 to VideoList_4.
     */
    public static String BANNER = "VideoList_1";
    public static String HOT_CALL = "VideoList_2";
    public static String LATEST_CALL = "VideoList_3";
    public static String SELECTOR = "VideoList_4";
    public static String IM_CALL = "IM_1";
    public static String USERFEED_CALL = "Homepage_1";
}
