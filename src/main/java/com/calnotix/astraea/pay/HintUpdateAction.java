/*
 * RxJava callback bound to one TipActivity that casts each emitted value to CharSequence and
 * passes it to updateHint.
 */
package com.calnotix.astraea.pay;

import rx.functions.Action1;

final class HintUpdateAction implements Action1 {
    private final TipActivity activity;

    private HintUpdateAction(TipActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(TipActivity activity) {
        return new HintUpdateAction(activity);
    }

    @Override
    public void call(Object t) {
        activity.updateHint((CharSequence) t);
    }
}
