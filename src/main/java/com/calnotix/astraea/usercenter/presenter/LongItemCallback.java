/*
 * Passes each emitted total to showSize on the given SettingsPresenterImpl. The item must be a
 * Long, or the cast fails.
 */
package com.calnotix.astraea.usercenter.presenter;

final class LongItemCallback implements rx.functions.Action1 {
    private final SettingsPresenterImpl presenter;

    private LongItemCallback(SettingsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static rx.functions.Action1 create(SettingsPresenterImpl presenter) {
        return new LongItemCallback(presenter);
    }

    @Override
    public void call(Object totalSize) {
        this.presenter.showSize((Long) totalSize);
    }
}
