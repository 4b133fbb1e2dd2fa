/*
 * Receives the outcome of a request as a result object, which may be null, and a numeric code such
 * as 0, -1001 or -1002.
 */
package com.teldalin.athena.social;

public interface SocialCallback {
    void onResult(Object result, int code);
}
