/*
 * Holds a report's target reference, origin, reported and reporting users, chosen causes, remark
 * and images; the nested enums name the ref types and sources.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

/**
 * <p/>
 * Desc 举报
 */
public class ReportInfo {
    public String ref_id;
    public String ref_type;
    public String source;
    public String user_id;//被举报用户
    public String cause_user_id;
    public List<String> cause;
    public String remark;
    public List<ImageInfo> images;

    public enum RefType {
        MOMENT,//动态
        IM,//视频通话
        VIDEO,//视频
    }

    public enum Source {
        MOMENTHOME,//动态首页
        PERSONHOME,//个人主页
        IMHOME,//首页视频
    }
}
