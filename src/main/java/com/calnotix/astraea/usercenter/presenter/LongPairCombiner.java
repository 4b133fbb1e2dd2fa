/*
 * Shared singleton that casts both arguments to Long and returns the result of
 * SettingsPresenterImpl.sum on them.
 */
package com.calnotix.astraea.usercenter.presenter;

final class LongPairCombiner implements rx.functions.Func2 {
    private static final LongPairCombiner INSTANCE = new LongPairCombiner();

    private LongPairCombiner() {
    }

    public static rx.functions.Func2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object first, Object second) {
        return SettingsPresenterImpl.sum((Long) first, (Long) second);
    }
}
