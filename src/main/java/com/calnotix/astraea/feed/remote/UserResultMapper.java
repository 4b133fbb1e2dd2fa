/*
 * Stateless shared Func1 used in UserRemote.loadUsers's flatMap: it casts each item to
 * Messages.USERS_OBJ and passes it to UserRemote.toResult, so any other type throws
 * ClassCastException.
 */
package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.model.entity.Messages;

import rx.functions.Func1;

final class UserResultMapper implements Func1 {

    private UserResultMapper() {
    }

    private static final UserResultMapper instance = new UserResultMapper();

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        Messages.USERS_OBJ obj = (Messages.USERS_OBJ) o;
        return UserRemote.toResult(obj);
    }
}
