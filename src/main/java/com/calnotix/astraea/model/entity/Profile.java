/*
 * Small value holder for nickname, sex and birthday. The no-argument constructor leaves them null
 * and 0 for later assignment.
 */
package com.calnotix.astraea.model.entity;

public class Profile {

    public String nickName;

    public int sex;

    public long birthday;

    public Profile() {
    }

    public Profile(String nickName, int sex, long birthday) {
        this.nickName = nickName;
        this.sex = sex;
        this.birthday = birthday;
    }

}
