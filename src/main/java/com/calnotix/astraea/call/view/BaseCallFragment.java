package com.calnotix.astraea.call.view;

import com.calnotix.astraea.call.CallSession;
import com.calnotix.astraea.common.base.BaseFragment;

/**
 * A page of CallActivity. It holds the call's session and hands what the user did to the
 * activity as a CallStep.
 */
public abstract class BaseCallFragment extends BaseFragment {

    public enum CallStep {
        CALL_HANGUP, CALL_ACCEPT, VIDEO_SWITCH, VIDEO_START, MUTE_LOCAL, MUTE_REMOTE, FULL_SCREEN, CALL_RANDOM, CALL_CHOICE
    }

    public interface ActionListener {
        void onViewAction(CallStep action, Object result);
    }

    protected CallSession callSession;

    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
    }

    protected void goToStep(CallStep step, Object result) {
        if (getActivity() instanceof ActionListener) {
            ((ActionListener) getActivity()).onViewAction(step, result);
        }
    }

    /**
     * The hint shown on the first back press.
     */
    public abstract void showExitHint();
}
