package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.model.entity.Messages;

import f.c.e_2;

/**
 * Stateless shared mapper that passes a MOMENTS_OBJ to MomentRemote.toResult.
 */
final class MomentResultMapper implements e_2  {

    private MomentResultMapper() {}

    private static final MomentResultMapper instance = new MomentResultMapper();

    public static e_2 getInstance() {
        return instance;
    }

    @Override
    public Object a(Object o) {
        // Any other input type throws ClassCastException.
        Messages.MOMENTS_OBJ obj = (Messages.MOMENTS_OBJ) o;
        return MomentRemote.toResult(obj);
    }
}
