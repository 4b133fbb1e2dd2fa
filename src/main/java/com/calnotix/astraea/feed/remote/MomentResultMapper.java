/*
 * Stateless shared Func1 used in MomentRemote.loadMoments's flatMap: it casts each emitted item to
 * Messages.MOMENTS_OBJ and hands it to MomentRemote.toResult, so any other type throws
 * ClassCastException.
 */
package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.model.entity.Messages;

import rx.functions.Func1;

final class MomentResultMapper implements Func1  {

    private MomentResultMapper() {}

    private static final MomentResultMapper instance = new MomentResultMapper();

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        Messages.MOMENTS_OBJ obj = (Messages.MOMENTS_OBJ) o;
        return MomentRemote.toResult(obj);
    }
}
