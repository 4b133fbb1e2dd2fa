package com.calnotix.astraea.feed.comment;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * Contract for the user list page. The view gets its presenter through bindPresenter rather than
 * at construction.
 */
public interface UserListContract {
    interface UserListView extends Reloadable {
        // 绑定presenter
        void bindPresenter(UserListPresenter presenter);

        // 页面改变
        void onPageChanged(boolean clearData, int page);
    }

    interface UserListPresenter extends Callback<UserListView> {
        // 加载用户
        void onUserPageLoaded(String momentId, int page);

        // 刷新拉取更多
        void setRefreshing(boolean pulling);

        // 设置加载状态
        void setLoading(boolean loading);

        // 加载完成
        void onUsersLoaded(boolean clearData, List<UserInfo> list);

        UserInfo getCurrentUser();

        /**
         * Errors carry the same clearData flag as onUsersLoaded, so both paths can treat refresh
         * and paging alike.
         */
        void onError(boolean clearData, String message);
    }
}
