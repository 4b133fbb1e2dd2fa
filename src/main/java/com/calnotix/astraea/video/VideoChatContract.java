/*
 * Defines the two halves of the video chat screen: a Presenter that receives engine callbacks and
 * drives call state such as balance, gifts, follow and hang-up, and a View2 that displays what the
 * presenter reports. The presenter is also a Callback, so engine events reach it directly and it
 * can pass the results on to View2 methods such as onJoinChannelSuccess and onUserOffline.
 */
package com.calnotix.astraea.video;

import com.calnotix.astraea.common.base.BaseView;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public interface VideoChatContract {
    /**
     * Because it extends Callback, an implementation must also handle join, engine, offline and
     * first-frame events.
     */
    interface Presenter extends Reloadable, Callback {
        void setBalance(long balance);

        void onGiftSelected(GiftInfo gift);

        void loadPeerInfo(String peerId);

        void loadGifts(boolean force);

        void onStart();

        void followPeer(String peerId);

        /**
         * The flag controls whether the end of the call is reported when hanging up.
         */
        void hangUp(boolean notifyCallEnd);

        void onStop();

        boolean isActive();

        /**
         * These getters expose the running call figures that the view can show, for example time
         * and fees.
         */
        long getElapsedTime();
        long getCallFee();
        long getTipFee();
        long getRemainingTime();
    }

    /**
     * The view side is bound to a Presenter through BaseView.
     */
    interface View2 extends BaseView<Presenter> {
        void onRemoteUserJoined(int uid);

        void showEngineEvent(int type, Object... args);

        void showBalance(long balance);

        void showUserInfo(UserInfo me);

        void showText(String errorMessage);

        /**
         * Unlike Callback.onJoinChannelSuccess, this takes no elapsed argument.
         */
        void onJoinChannelSuccess(String channel, int uid);

        void showGiftList(List<GiftInfo> gifts);

        void showGiftsMenu(boolean show);

        void hideControls();

        void showGift(GiftInfo gift);


        void showGiftHistory(List<GiftInfo> gifts);

        void showTextStatus(String msg);

        void onUserOffline(int uid);

        void showLoading();

        void showMessage(String msg);

        void finishCall();
    }
}
