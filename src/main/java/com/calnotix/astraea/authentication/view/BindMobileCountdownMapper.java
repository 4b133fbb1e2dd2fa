package com.calnotix.astraea.authentication.view;

/**
 * Maps each value, cast to Long, through BindMobileActivity.remainingSeconds and emits the result.
 */
final class BindMobileCountdownMapper implements f.c.e_2 {
    private final BindMobileActivity activity;

    private BindMobileCountdownMapper(BindMobileActivity activity) {
        this.activity = activity;
    }

    public static f.c.e_2 of(BindMobileActivity activity) {
        return new BindMobileCountdownMapper(activity);
    }

    @Override
    public Object a(Object obj) {
        return this.activity.remainingSeconds((Long) obj);
    }
}
