/*
 * Plain holder identifying a removed comment, its moment, users and status.
 */
package com.calnotix.astraea.model.entity;

public class DelCommentBean {

    public String moment_id;
    public String comment_id;
    public String user_id;
    public int status;
    public String des_user_id;
}
