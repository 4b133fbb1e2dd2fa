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
    interface CommentPresenter extends Reloadable {
        // 发送评论或回复
        void sendComment(String momentId, String targetUserId, String targetNickname);

        // 点赞或取消点赞
        void toggleLike(boolean isUnLike);

        // 加载评论列表
        void loadComments(boolean isRefreshing);

        // 支付动态
        void payMoment();

        // 加载点赞用户
        void loadLikedUsers();

        // 删除评论
        void deleteComment(CommentInfo comment);
    }

    /**
     * The view is bound to a CommentPresenter through Callback. Results come back through
     * onCommentsLoaded, showProgress and onCommentsFailed rather than as return values.
     */
    interface CommentView extends Callback<CommentPresenter> {
        // 初始化界面
        void initViews();

        // 获取最后一条评论
        CommentInfo getLastComment();

        // 没有更多评论
        void showNoMoreComments(boolean clear);

        // 点赞结果
        void onLikeResult(int likeResult);

        // 评论加载完成
        void onCommentsLoaded(boolean clearData, List<CommentInfo> list);

        // 获取当前动态id
        String getMomentId();

        // 显示或关闭支付对话框
        void showPayDialog(boolean show);

        // 移除删除的评论
        void removeComment(CommentInfo comment);

        // 增加刚回复的评论
        void addComment(CommentInfo comment);

        // 显示提示文字
        void showMessage(String message);

        // 绑定动态对象
        void bindMoment(MomentInfo momentInfo);

        // 更新动态对象
        void refreshMoment(MomentInfo momentInfo);

        // 设置能否加载更多
        void setLoadMoreEnabled(boolean enabled);

        // 显示或关闭进度
        void showProgress(boolean show, String message);

        // 评论加载失败
        void onCommentsFailed(boolean error, String message);

        // 设置点赞用户数据
        void setLikedUsers(List<UserInfo> likes);
    }
}
