package com.calnotix.astraea.video;

import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.im.AstraeaCommandMessage;

/**
 * A page of CallingActivity. The activity routes command messages and the back key to the page
 * shown; a page handles the ones that concern it.
 */
public abstract class CallFragment extends BaseFragment {

    public void onConnected(AstraeaCommandMessage msg) {
    }

    public void onPeerBusy(AstraeaCommandMessage msg) {
    }

    public void onPeerRefused(AstraeaCommandMessage msg) {
    }

    public void onPeerCancelled(AstraeaCommandMessage msg) {
    }

    public void onRingTimeout(AstraeaCommandMessage msg) {
    }

    public void handleBackPress() {
    }

    public void onKickedOff() {
    }
}
