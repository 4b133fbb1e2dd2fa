package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.model.entity.Messages;

import f.c.e_2;

/**
 * Stateless shared mapper that passes a USERS_OBJ to UserRemote.toResult.
 */
final class UserResultMapper implements e_2 {

    private UserResultMapper() {
    }

    private static final UserResultMapper instance = new UserResultMapper();

    public static e_2 getInstance() {
        return instance;
    }

    @Override
    public Object a(Object o) {
        // Any other input type throws ClassCastException.
        Messages.USERS_OBJ obj = (Messages.USERS_OBJ) o;
        return UserRemote.toResult(obj);
    }
}
