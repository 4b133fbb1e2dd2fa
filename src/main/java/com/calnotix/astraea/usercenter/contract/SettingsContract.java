/*
 * Declares the settings screen's view and presenter: the presenter computes and clears the cache,
 * toggles live status, refreshes the user and handles activity results, and reports back through
 * view calls. The view receives its presenter through Callback.onResult.
 */
package com.calnotix.astraea.usercenter.contract;

import android.content.Intent;
import android.widget.CompoundButton;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;

public interface SettingsContract {
    interface SettingsView extends Callback<SettingsPresenter> {
        void showCacheSize(String size);

        void showMessage(String msg, int duration);

        void setLoading(boolean show, String msg);

        void onUserInfoUpdated();

        void onRoleChanged(int role);

        void onSizeSelected(int size);

    }

    interface SettingsPresenter extends Reloadable {
        void handleActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * buttonView is passed so that a failed change can put the switch back.
         */
        void setLiveStatus(CompoundButton buttonView, boolean isChecked);

        void setView(SettingsView view);

        void calculateCache();

        void clearCache();

        void refreshUser();
    }
}
