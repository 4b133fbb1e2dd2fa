/*
 * Pairs the moment-list presenter with its view. The presenter loads pages of moments and carries
 * out per-moment and per-user actions such as like, follow, pay, take down, delete, blacklist and
 * the posting check. The view receives the presenter through its Callback type and shows lists,
 * states, messages and removals by position. getCurrentMoment supplies the paging cursor for
 * non-refresh loads, while getFollowStatus and getForbidInfo expose values the presenter caches
 * from earlier responses.
 */
package com.calnotix.astraea.feed.presenter;

import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public interface MomentContract {
    interface MomentPresenter extends Reloadable {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void attachView(MomentView view);

        void loadMoments(boolean refresh, int refreshType, String extra);

        void likeMoment(MomentInfo moment, boolean doLike);

        int getFollowStatus();

        void followUser(String desUserId);

        void payMoment(MomentInfo moment);

        void loadUserInfo(String desUserId);

        void takeDownMoment(String opeUserId, String desUserId, String momentId, int status, int position);

        void deleteMoment(String opeUserId, String momentId, int status, int position);

        void deleteMomentPermanently(String opeUserId, String desUserId, String momentId, int status,
                                     int position);

        void addToBlacklist(String desUserId);

        void loadForbidInfo();

        ForbidBean getForbidInfo();
    }

    interface MomentView extends Callback<MomentPresenter> {
        void showRefreshing(boolean refreshing);

        void showLoadError(boolean refresh, String msg);

        void showEmptyState(boolean refresh);

        void showMomentList(boolean refresh, List<MomentInfo> list);

        void showFollowState(boolean followed);

        void showMoment(MomentInfo moment);

        void showPaidMoment(boolean paid, MomentInfo moment);

        void showUser(UserInfo user);

        void onRefreshRequested();

        void setLoading(boolean loading, String desc);

        void showMomentUpdate(MomentInfo data);

        void showMessage(String msg, int length);

        void showRoleState(boolean hasRole);

        void showUserNo(String userNo);

        void onBannerUpdated(String banner);

        /**
         * Receives the list position that was passed into the take-down and delete calls, so that
         * position must still point at the same item when the response arrives.
         */
        void removeMomentAt(int position);

        void onMomentDeleted();

        MomentInfo getCurrentMoment();

        void showLoginRequired();
    }
}
