package com.calnotix.astraea.feed.comment;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.CommentInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.List;

/**
 * Pairs the comment page view with its presenter. The view only renders and reports; the presenter
 * holds the moment, the reply target, the paging and the loading state.
 */
public interface CommentContract {
    interface CommentView extends Reloadable {
        // 弹出回复对话框
        void showReplyDialog(String momentId, String targetUserId, String targetNickname);

        // 设置输入框状态
        void setInputEnabled(boolean enabled);

        // 设置加载状态
        void showProgress(boolean show);

        // 隐藏键盘
        void hideKeyboard();

        // 显示空内文字
        void showEmptyView();

        // 跳转到详情
        void showCommentDetail(CommentInfo comment);
    }

    /**
     * The presenter is bound to a CommentView through Callback. Results come back through
     * onCommentsLoaded, onSubmitResult and onResult rather than as return values.
     */
    interface CommentPresenter extends Callback<CommentView> {
        // 加载评论列表
        void loadComments();

        // 获取当前回复对象
        CommentInfo getComment();

        // 刷新加载
        void setRefreshing(boolean pulling);

        // 设置页面位置
        void setPage(int page);

        // 评论加载完成
        void onCommentsLoaded(boolean clearData, List<CommentInfo> list);

        // 获取当前动态id
        String getMomentId();

        // 设置有无更多数据
        void setHasMore(boolean hasMore);

        // 设置默认回复对象
        void setComment(CommentInfo comment);

        // 增加刚回复的评论
        void addComment(CommentInfo comment);

        // 设置提示文字
        void setErrorMessage(String error);

        // 绑定动态对象
        void bindMoment(MomentInfo momentInfo);

        // 更新动态对象
        void refreshMoment(MomentInfo momentInfo);

        // 设置加载状态
        void setLoading(boolean loading);

        // 评论提交后
        void onSubmitResult(boolean isSuccess, String message);

        // 评论操作完成
        void onResult(boolean isSuccess, String message);

        // 设置点赞用户数据
        void setLikedUsers(List<UserInfo> likes);
    }
}
