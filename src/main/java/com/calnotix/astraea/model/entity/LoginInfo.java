/*
 * Plain holder for a mobile number and password, built empty or with both.
 */
package com.calnotix.astraea.model.entity;

public class LoginInfo {
    public String mobile;
    public String pwd;

    public LoginInfo() {

    }

    public LoginInfo(String mobile, String pwd) {
        this.mobile = mobile;
        this.pwd = pwd;
    }
}
