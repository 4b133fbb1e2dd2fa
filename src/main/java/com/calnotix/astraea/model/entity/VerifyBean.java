/*
 * Plain data holder for a verification submission: body details, area and name, plus the image,
 * video and identity entries attached to it.
 */
package com.calnotix.astraea.model.entity;

import java.util.ArrayList;

public class VerifyBean {

    public int gender;

    public String user_id;

    public String bwh;

    public String area;

    public String nickname;

    public float weight;

    public float stature;

    public ImageBean images;

    public VideoBean video;

    public ArrayList<IdentityBean> identity;


}
