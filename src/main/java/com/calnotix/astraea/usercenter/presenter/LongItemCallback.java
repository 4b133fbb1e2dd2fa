package com.calnotix.astraea.usercenter.presenter;

/**
 * Forwards each value it receives to the presenter's showSize. The value must be a Long or the
 * cast throws.
 */
final class LongItemCallback implements f.c.b_2 {
    private final SettingsPresenterImpl presenter;

    private LongItemCallback(SettingsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static f.c.b_2 create(SettingsPresenterImpl presenter) {
        return new LongItemCallback(presenter);
    }

    @Override
    public void call(Object totalSize) {
        this.presenter.showSize((Long) totalSize);
    }
}
