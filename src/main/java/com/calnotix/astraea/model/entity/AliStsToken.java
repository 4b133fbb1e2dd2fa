/*
 * Plain holder for a temporary storage credential set: keys, token, expiry, endpoint and bucket.
 */
package com.calnotix.astraea.model.entity;

public class AliStsToken {

    public String access_key_id;
    public String access_key_secret;
    public String token;
    public long expire_time;
    public String endpoint;
    public String bucket;
    public String expiration;
}
