/*
 * Ringing page of a call. The page reads the peer and the caller/callee role from the session set
 * through setCallSession, and shows the buttons that fit that role. Accept and refuse act on the
 * session first, then report a CallStep to the activity. Cancel only reports a CallStep.
 */
package com.calnotix.astraea.call.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.call.bean.PeerInfo;

/**
 * The ringing page of CallActivity: the caller sees the peer over the own preview and can cancel,
 * the callee accepts or refuses.
 */
public class VideoCallFragment extends BaseCallFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_waiting;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // callSession must be set before the view is created, or this throws NullPointerException.
        PeerInfo peer = callSession.getPeerInfo();
        ImageLoader.load((SimpleDraweeView) view.findViewById(R.id.sdv_avatar), ImageLoader.getUri(peer.avatar));
        ((TextView) view.findViewById(R.id.nickname)).setText(peer.nickname);
        boolean caller = callSession.isCaller();
        // The caller's own preview lies behind this page in the activity's large frame.
        if (caller) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        ((TextView) view.findViewById(R.id.wait)).setText(caller ? R.string.wait_calling : R.string.wait_receiving);
        // The callee sees the accept/refuse choice and the caller sees only cancel; all three
        // listeners are attached either way.
        view.findViewById(R.id.call_choice).setVisibility(caller ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.cancel).setVisibility(caller ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.accept).setOnClickListener(this::onAccept);
        view.findViewById(R.id.refuse).setOnClickListener(this::onRefuse);
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancel);
    }

    private void onAccept(View v) {
        // Stops the 45 s ring timer and sends the accept command before the activity switches
        // pages.
        callSession.accept();
        goToStep(CallStep.CALL_ACCEPT, null);
    }

    private void onRefuse(View v) {
        callSession.refuse();
        goToStep(CallStep.CALL_HANGUP, null);
    }

    /**
     * Unlike refuse, no session method is called here; the hang-up is left to the activity's
     * handling of CALL_HANGUP.
     */
    private void onCancel(View v) {
        goToStep(CallStep.CALL_HANGUP, null);
    }

    @Override
    public void showExitHint() {
        // The back-press hint matches the role: cancel the call for the caller, refuse it for the
        // callee.
        ToastUtils.show(getActivity(), callSession.isCaller() ? "再按一次取消呼叫" : "再按一次拒绝接听", Toast.LENGTH_SHORT);
    }
}
