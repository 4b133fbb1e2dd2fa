package com.calnotix.astraea.feed.comment;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * Contract for the user list page. The presenter gets its view at construction and again through
 * bindView when the view is recreated.
 */
public interface UserListContract {
    interface UserListPresenter extends Reloadable {
        // 绑定view
        void bindView(UserListView view);

        // 加载用户
        void loadUsers(boolean clearData, int page);
    }

    interface UserListView extends Callback<UserListPresenter> {
        // 显示提示
        void showMessage(String message, int duration);

        // 设置能否加载更多
        void setLoadMoreEnabled(boolean enabled);

        // 没有更多数据
        void showNoMoreData(boolean clear);

        // 加载完成
        void onUsersLoaded(boolean clearData, List<UserInfo> list);

        UserInfo getLastUser();

        /**
         * Errors carry the same clearData flag as onUsersLoaded, so both paths can treat refresh
         * and paging alike.
         */
        void onError(boolean clearData, String message);
    }
}
