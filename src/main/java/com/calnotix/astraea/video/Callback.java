package com.calnotix.astraea.video;

/**
 * The presenter receives these events through VideoChatContract.Presenter.
 */
public interface Callback {
    void onStringIntPair(String text, int first, int second);
    void onIntWithArgs(int code, Object... args);
    void onIntPair(int first, int second);
    void onIntQuad(int first, int second, int third, int fourth);
}
