/*
 * Pairs an updated user with a flag for its source; UserManager posts it with true after saving
 * server-fetched user info.
 */
package com.calnotix.astraea.common.event;

import com.calnotix.astraea.model.entity.UserInfo;

public class UserUpdateEvent {

    public UserInfo user;
    public boolean fromServer;

    public UserUpdateEvent(UserInfo user, boolean fromServer) {
        this.user = user;
        this.fromServer = fromServer;
    }
}
