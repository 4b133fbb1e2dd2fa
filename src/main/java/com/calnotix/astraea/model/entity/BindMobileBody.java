package com.calnotix.astraea.model.entity;

/**
 * The field names double as serialized keys, so renaming one changes the key.
 */
public class BindMobileBody {
    /**
     * code : 验证码
     * mobile : 手机号
     * pwd : 密码
     */

    public String code;
    public String mobile;
    public String pwd;
}
