/*
 * Holds one result integer; UserManager posts 0 for incomplete data and -1 for no response.
 */
package com.calnotix.astraea.common.event;

public class ResultEvent {

    public int result;

    public ResultEvent(int result) {
        this.result = result;
    }

}
