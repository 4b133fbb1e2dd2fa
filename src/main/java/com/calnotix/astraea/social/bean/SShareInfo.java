package com.calnotix.astraea.social.bean;

/**
 * <p/>
 * Desc 第3方分享成功的数据
 */
public class SShareInfo {
}
