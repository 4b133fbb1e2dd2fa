/*
 * Passes every editor action of a TextView, with its action id and key event, to the bound
 * RechargeActivity, and returns that activity's answer as whether the action was consumed.
 */
package com.calnotix.astraea.pay;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 输入监听
 */
final class RechargeEditorListener implements TextView.OnEditorActionListener {
    private final RechargeActivity activity;

    private RechargeEditorListener(RechargeActivity activity) {
        this.activity = activity;
    }

    public static TextView.OnEditorActionListener create(RechargeActivity activity) {
        return new RechargeEditorListener(activity);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return activity.onEditorAction(v, actionId, event);
    }
}
