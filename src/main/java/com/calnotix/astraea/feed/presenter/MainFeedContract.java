/*
 * Pairs the main feed presenter with its view: the presenter takes load requests and a channel,
 * and the view renders feed data, user snaps, and empty, error and refreshing states. The view
 * receives the presenter through its Callback type, and getCurrentUser lets the presenter read the
 * paging position back from it.
 */
package com.calnotix.astraea.feed.presenter;

import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.MainFeedBean;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

public interface MainFeedContract {
    interface MainFeedPresenter extends Reloadable {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void attachView(MainFeedView view);

        void loadFeed(boolean refresh, boolean fetchHot);

        void setChannel(int channel);

        int getChannel();
    }

    interface MainFeedView extends Callback<MainFeedPresenter> {
        void showMainFeed(MainFeedBean feed);

        void showUserSnaps(List<UserInfo> snaps, boolean showNow);

        void showEmptyState(boolean refresh);

        void showMessage(String msg);

        void showError(boolean refresh, String msg);

        void showRefreshing(boolean refreshing);

        UserInfo getCurrentUser();
    }
}
