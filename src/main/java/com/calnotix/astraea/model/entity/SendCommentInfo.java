/*
 * Plain holder for one outgoing comment on a moment. moment_type starts at 1 unless it is changed.
 */
package com.calnotix.astraea.model.entity;

public class SendCommentInfo {

    public String content;

    public String des_user_id;

    public String moment_id;

    public int moment_type = 1;
}
