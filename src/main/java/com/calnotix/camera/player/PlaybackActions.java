/*
 * Callbacks the shared player view makes on its controlling host for playback and layout changes.
 */
package com.calnotix.camera.player;

public interface PlaybackActions {

    //提示用户网络有变化
    void showNetworkWarning();

    void resume();

    void pause();

    void restart();

    void prepare();

    void enterFullscreen();

    void exitFullscreen();

    void showHostView();
}
