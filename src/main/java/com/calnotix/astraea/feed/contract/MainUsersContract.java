package com.calnotix.astraea.feed.contract;

import com.calnotix.astraea.common.base.BaseView;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * Pairs the user-grid presenter with its view. The presenter hands itself to the view through
 * setPresenter when it is constructed; paging reads its cursor from the view's last user.
 */
public interface MainUsersContract {
    interface MainUsersPresenter extends Reloadable {
        void attachView(MainUsersView view);

        /**
         * fromCache shows the page's cached users instead of asking the server.
         */
        void loadUsers(boolean refresh, boolean fromCache);
    }

    interface MainUsersView extends BaseView<MainUsersPresenter> {
        void setLoadMoreEnabled(boolean enabled);

        void onUsersLoaded(boolean refresh, List<UserInfo> users);

        void showLoadError(boolean refresh, String msg);

        void showEmptyState(boolean refresh);

        void showToast(String message);

        UserInfo getLastUser();
    }
}
