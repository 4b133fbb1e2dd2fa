/*
 * Connects CallWaitingFragment to its view tree. The constructor finds each bound view by id,
 * stores it in the fragment's field, and attaches debounced click listeners that call onCancel,
 * onAccept or onRefused. The cancel view is both stored in mBtnCancelCall and wired to onCancel,
 * while accept and refuse are only wired. unbind, allowed once, clears the fields and removes the
 * three listeners.
 */
package com.calnotix.astraea.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class CallWaitingFragment_ViewBinding<T extends CallWaitingFragment> implements Unbinder {

    protected T target;

    public CallWaitingFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mAvatar'", SimpleDraweeView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mTvNickname'", TextView.class);
        target.mTvWait = Utils.findRequiredViewAsType(source, R.id.wait, "field 'mTvWait'", TextView.class);
        target.mRoot = Utils.findRequiredViewAsType(source, R.id.activity_received_calling, "field 'mRoot'", FrameLayout.class);
        target.mCallChoice = Utils.findRequiredViewAsType(source, R.id.call_choice, "field 'mCallChoice'", ViewGroup.class);
        // One lookup serves both the field and the listener, so the fragment shows or hides the
        // same view that handles the tap.
        cancelView = target.mBtnCancelCall = Utils.findRequiredView(source, R.id.cancel, "field 'mBtnCancelCall' and method 'onCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        // Accept and refuse are not stored on the fragment; only this binding keeps them, so
        // unbind can detach them.
        acceptView = Utils.findRequiredView(source, R.id.accept, "method 'onAccept'");
        acceptView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAccept();
            }
        });
        refuseView = Utils.findRequiredView(source, R.id.refuse, "method 'onRefused'");
        refuseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefused();
            }
        });
    }

    private View cancelView;

    private View acceptView;

    private View refuseView;

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mAvatar = null;
        target.mTvNickname = null;
        target.mTvWait = null;
        target.mRoot = null;
        target.mCallChoice = null;
        target.mBtnCancelCall = null;

        // Detaching the listeners stops taps from reaching a fragment whose view fields are now
        // null.
        cancelView.setOnClickListener(null);
        cancelView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
        refuseView.setOnClickListener(null);
        refuseView = null;

        this.target = null;
    }
}
