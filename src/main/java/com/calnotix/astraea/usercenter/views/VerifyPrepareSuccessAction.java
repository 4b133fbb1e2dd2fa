package com.calnotix.astraea.usercenter.views;

/**
 * 申请认证
 *
 */
final class VerifyPrepareSuccessAction implements f.c.b_2 {
    private final VerifyPrepareFragment fragment;

    private VerifyPrepareSuccessAction(VerifyPrepareFragment fragment) {
        this.fragment = fragment;
    }

    public static f.c.b_2 create(VerifyPrepareFragment fragment) {
        return new VerifyPrepareSuccessAction(fragment);
    }

    @Override
    public void call(Object o) {
        // Void has no instances, so this cast succeeds only for null; anything else throws
        // ClassCastException.
        fragment.onVerifyClick((Void) o);
    }
}
