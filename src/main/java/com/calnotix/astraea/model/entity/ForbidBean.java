package com.calnotix.astraea.model.entity;

public class ForbidBean {


    /**
     * user_id :
     * pay_moment_cnt : 1
     * forbid : true
     * forbid_msg :
     * limit_msg : 仅能购买1个动态礼包哦
     * forbid_code :
     * limit_code : KB1003
     */

    public String user_id;
    public int pay_moment_cnt;
    /**
     * The sample above has forbid true with only limit_msg and limit_code set.
     */
    public boolean forbid;
    public String forbid_msg;
    public String limit_msg;
    public String forbid_code;
    public String limit_code;
}
