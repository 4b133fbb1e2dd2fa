/*
 * Plain holder for the mobile number, code and password used when registering.
 */
package com.calnotix.astraea.model.entity;

public class RegisterInfo {

    public String code;

    public String mobile;

    public String pwd;
}
