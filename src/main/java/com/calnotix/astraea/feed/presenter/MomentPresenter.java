/*
 * Drives the detail screen of one moment: it loads the moment when none is passed in, and it sends
 * and deletes comments, likes or unlikes, pays for the moment, and pages through comments and
 * liked users. Every request goes through ApiHolder, runs through an RxUtil transformer and
 * reports back in a ResultSubscriber callback that updates the view. The moment field is state
 * shared by all of these. Callbacks either change its counters in place or replace it with a fresh
 * copy from the server. Most methods read moment.moment_id, so they can only be called once moment
 * is set, either by the constructor argument or by a successful loadMoment.
 */
package com.calnotix.astraea.feed.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.a.MainApi;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.comment.CommentContract;
import com.calnotix.astraea.model.entity.CommentInfo;
import com.calnotix.astraea.model.entity.DelCommentBean;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PayInfo;
import com.calnotix.astraea.model.entity.SendCommentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.WxPayManager;

import rx.Observable;
import rx.Subscription;

import java.util.List;

/**
 * Each request kind cancels its own earlier request before it starts a new one, so a late response
 * of that kind cannot overwrite a newer one.
 */
public class MomentPresenter implements CommentContract.CommentPresenter {

    private Context context;
    private CommentContract.CommentView view;
    private Subscription[] subscriptions;
    /**
     * Either the moment passed to the constructor or the latest copy from the server. sendComment,
     * toggleLike and deleteComment change its counters locally.
     */
    private MomentInfo moment;
    private WxPayManager payManager;

    public MomentPresenter(Context context, CommentContract.CommentView view, MomentInfo moment) {
        this.context = context;
        this.view = view;
        // Hands this presenter to the view right away, before the request slots and the moment are
        // set up.
        view.onResult(this);
        // Each request kind has a fixed slot: 0 comment page, 1 like or unlike, 2 post-payment
        // refresh, 3 post comment, 4 liked users, 5 delete comment, 6 payment, 7 initial moment
        // load. The size 8 must cover the highest index used.
        subscriptions = new Subscription[8];
        this.moment = moment;
        payManager = new WxPayManager(this.context);
        // With no moment given, the id comes from the view and the moment stays null until
        // loadMoment's callback fills it in.
        if (moment==null){
            loadMoment(view.getMomentId());
        }
    }

    /**
     * Called only from the constructor, so slot 7 is filled once and never needs cancelling here.
     * On success the view is bound to the moment and only then builds its widgets.
     */
    private void loadMoment(String id) {
        subscriptions[7] = ApiHolder.getFeedApi().getMomentDetail(id)
                .compose(RxUtil.<Messages.MOMENT_OBJ>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.MOMENT_OBJ>() {
                    @Override
                    public void onResult(Messages.MOMENT_OBJ momentObj, int code) {
                        // A null response object is reported as a network error. An object that
                        // has no result is reported as a server error.
                        if (momentObj != null) {
                            if (momentObj.data != null && momentObj.data.result != null) {
                                moment = momentObj.data.result;
                                view.bindMoment(momentObj.data.result);
                                view.initViews();
                            } else {
                                view.showMessage(context.getString(R.string.server_error_msg));
                            }
                        } else {
                            view.showMessage(context.getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    @Override
    public void sendComment(final String content, final String desUserId, final String desNickname) {
        view.showProgress(true, "正在发送...");
        SendCommentInfo sendCommentInfo = new SendCommentInfo();
        sendCommentInfo.content = content;
        //desUserId不为空 回复单个用户
        if (!TextUtils.isEmpty(desUserId))
            sendCommentInfo.des_user_id = desUserId;
        // A moment whose status is 1 is sent as type 1, and every other status is sent as type 2.
        sendCommentInfo.moment_id = moment.moment_id;
        sendCommentInfo.moment_type = moment.status == 1 ? 1 : 2;
        RxUtil.unsubscribe(subscriptions[3]);
        subscriptions[3] = ApiHolder.getMainApi().postComment(sendCommentInfo)
                .compose(RxUtil.<Messages.COMMENT_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.COMMENT_OBJ>() {
                    @Override
                    public void onResult(Messages.COMMENT_OBJ commentObj, int code) {
                        view.showProgress(false, "");
                        if (commentObj != null) {
                            if (commentObj.data != null) {
                                if (commentObj.data.result != null) {
                                    // The comment count goes up only after the server returns a
                                    // result, so the count stays in step with the comments the
                                    // view shows.
                                    moment.comment_count++;
                                    // The returned comment is filled in locally with the sender's
                                    // profile, the typed text, the reply target and the local
                                    // clock, so the view can show it at once without fetching it
                                    // again.
                                    UserInfo me = UserManager.getUser();
                                    commentObj.data.result.nickname = me.nickname;
                                    commentObj.data.result.user_id = me.user_id;
                                    commentObj.data.result.content = content;
                                    commentObj.data.result.role_id = me.role_id;
                                    commentObj.data.result.gender = me.gender;
                                    commentObj.data.result.avatar = me.avatar;
                                    commentObj.data.result.des_user_id = desUserId;
                                    commentObj.data.result.des_nickname = desNickname;
                                    commentObj.data.result.create_time = System.currentTimeMillis();
                                    view.addComment(commentObj.data.result);
                                    view.showMessage("发送成功");
                                } else {
                                    // For code 30002 the server's own message is shown, and for
                                    // any other code a fixed failure text.
                                    view.showMessage(commentObj.code == 30002 ? commentObj.message : "评论发送失败");
                                }
                            } else {
                                view.showMessage(context.getString(R.string.server_error_msg));
                            }

                        } else {
                            view.showMessage(context.getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    @Override
    public void toggleLike(final boolean isUnLike) {
        view.showProgress(true, "请稍后...");
        RxUtil.unsubscribe(subscriptions[1]);
        MainApi mainApi = ApiHolder.getMainApi();
        // The request body carries only the moment id and the current user. This chain works only
        // because each setter returns the same MomentInfo.
        MomentInfo temp = new MomentInfo().setMoment_id(moment.moment_id)
                .setUser_id(UserManager.getUser().user_id)
                .setUser(UserManager.getUser());
        Observable<Messages.BOOL_OBJ> observable = isUnLike ? mainApi.unlikeMoment(temp)
                : mainApi.likeMoment(temp);
        subscriptions[1] = observable
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ boolObj, int code) {
                        view.showProgress(false, "");
                        if (boolObj != null && boolObj.data != null &&
                                boolObj.data.result != null) {
                            if (boolObj.data.result) {
                                // The local state changes only when the server answers true. For
                                // example, an unlike on a moment with like_count 5 and like_status
                                // 1 leaves it at 4 and 0.
                                moment.like_status = isUnLike ? 0 : 1;
                                moment.like_count += isUnLike ? -1 : 1;
                                view.onLikeResult(moment.like_status);
                                view.showMessage("点赞成功");
                            } else {
                                view.showMessage("点赞失败");
                            }
                        } else {
                            // When there is no usable result, code 104 is shown as a server error
                            // and every other code as a network error.
                            switch (code) {
                                case 104:
                                    view.showMessage(context.getString(R.string.server_error_msg));
                                    break;
                                default:
                                    view.showMessage(context.getString(R.string.network_error_msg));
                                    break;
                            }

                        }
                    }
                });
    }

    @Override
    public void payMoment() {
        // The progress dialog stays up on success until checkPayment's callback hides it. Only the
        // failure branches below hide it here.
        view.showProgress(true, "正在支付...");
        RxUtil.unsubscribe(subscriptions[6]);
        PayInfo payInfo = new PayInfo();
        payInfo.content = "来撩-红包照片";
        // moment.user must be non-null here, because the payee is the moment's author. The amount
        // is the moment's price.
        payInfo.des_user_id = moment.user.user_id;
        payInfo.user_id = UserManager.getUser().user_id;
        payInfo.moment_id = moment.moment_id;
        payInfo.pay_style = 1;
        payInfo.pay_type = 3;
        payInfo.total_fee = moment.price;
        subscriptions[6] = ApiHolder.getMainApi()
                .dealVirtual(payInfo)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ boolObj, int code) {
                        if (boolObj != null) {
                            if (boolObj.data != null && boolObj.data.result != null &&
                                    boolObj.data.result) {
                                    // On a successful payment the moment is fetched again, so the
                                    // view gets the server's updated moment.
                                    checkPayment();
                            } else {
                                view.showProgress(false, "");
                                view.showMessage(boolObj.message);
                            }
                        } else {
                            view.showProgress(false, "");
                            view.showMessage(context
                                    .getString(R.string.network_error_msg));
                        }
                    }
                });

    }

    /**
     * Replaces moment with the server's current copy, refreshes the view, closes the pay dialog
     * and ends the progress started in payMoment.
     */
    public void checkPayment() {
        RxUtil.unsubscribe(subscriptions[2]);
        subscriptions[2] = ApiHolder.getFeedApi()
                .getMomentDetail(moment.moment_id)
                .compose(RxUtil.<Messages.MOMENT_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.MOMENT_OBJ>() {
                    @Override
                    public void onResult(Messages.MOMENT_OBJ momentObj, int i) {
                        view.showProgress(false, "");
                        if (momentObj != null) {
                            if (momentObj.data != null && momentObj.data.result != null) {
                                view.showMessage("支付成功");
                                moment = momentObj.data.result;
                                view.refreshMoment(moment);
                                view.showPayDialog(false);
                            } else {
                                view.showMessage(momentObj.message);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    /**
     * Asks for the first page of liked users with the same -1 and "DOWN" arguments that
     * loadComments uses for a refresh. An empty list leaves the view unchanged.
     */
    @Override
    public void loadLikedUsers() {
        RxUtil.unsubscribe(subscriptions[4]);
        subscriptions[4] = ApiHolder.getFeedApi()
                .getMomentLikeUsers(-1, moment.moment_id, "DOWN", 0)
                .compose(RxUtil.<Messages.USERS_OBJ>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ usersObj, int i) {
                        if (usersObj == null || usersObj.data == null || usersObj.data.result == null)
                            view.showMessage(context.getString(R.string.get_like_list_error));
                        else {
                            if (usersObj.data.result.size() > 0)
                                view.setLikedUsers(usersObj.data.result);
                        }
                    }
                });
    }

    @Override
    public void loadComments(final boolean isRefreshing) {
        RxUtil.unsubscribe(subscriptions[0]);
        // A refresh starts from -1 with "DOWN". Loading more uses "UP" from the target_time of the
        // last comment shown, so the view must already hold at least one comment when isRefreshing
        // is false.
        long targetTime = isRefreshing ? -1 : view.getLastComment().target_time;
        subscriptions[0] = ApiHolder.getFeedApi().getComments(targetTime,
                moment.moment_id, isRefreshing ? "DOWN" : "UP", 0)
                .compose(RxUtil.<Messages.COMMENTS_OBJ>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.COMMENTS_OBJ>() {
                    @Override
                    public void onResult(Messages.COMMENTS_OBJ momentsObj, int code) {
                        if (momentsObj == null ||
                                momentsObj.data == null
                                || momentsObj.data.result == null) {
                            // Code 100 means there are no more comments, code 103 is a network
                            // error and any other code is a server error. Each is passed on with
                            // the refresh flag, so the view knows which list state to reset.
                            switch (code) {
                                case 100:
                                    view.showMessage(context.getString(R.string.no_more_comments));
                                    view.showNoMoreComments(isRefreshing);
                                    break;
                                case 103:
                                    view.onCommentsFailed(isRefreshing, context.getString(R.string.network_error_msg));
                                    break;
                                default:
                                    view.onCommentsFailed(isRefreshing, context.getString(R.string.server_error_msg));
                                    break;
                            }
                        } else {
                            if (isRefreshing){ //首次加载成功 去除界面等待效果
                                view.setLoadMoreEnabled(true);
                            }
                            // An empty page is treated like the end of the list.
                            if (momentsObj.data.result.size() > 0) {
                                view.onCommentsLoaded(isRefreshing, momentsObj.data.result);
                            } else {
                                view.showNoMoreComments(isRefreshing);
                            }

                        }
                    }
                });
    }

    @Override
    public void deleteComment(final CommentInfo commentInfo) {
        view.showProgress(true, "正在删除...");
        RxUtil.unsubscribe(subscriptions[5]);
        DelCommentBean delCommentBean = new DelCommentBean();
        delCommentBean.comment_id = commentInfo.comment_id;
        // The comment's author goes in as des_user_id and the current user as user_id.
        delCommentBean.des_user_id = commentInfo.user_id;
        delCommentBean.moment_id = moment.moment_id;
        delCommentBean.user_id = UserManager.getUser().user_id;
        subscriptions[5] = ApiHolder.getMainApi().deleteComment(delCommentBean)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ boolObj, int i) {
                        view.showProgress(false, "");
                        if (boolObj != null) {
                            if (boolObj.data != null && boolObj.data.result != null &&
                                    boolObj.data.result) {
                                view.showMessage("删除成功");
                                // The count goes down and the comment leaves the view only when
                                // the server confirms with true.
                                moment.comment_count--;
                                view.removeComment(commentInfo);
                            } else {
                                view.showMessage("删除失败");
                            }
                        } else {
                            // Unlike the other requests, a null response here is reported as a
                            // server error.
                            view.showMessage(context.getString(R.string.server_error_msg));
                        }
                    }
                });
    }

    @Override
    public void onReload() {
        view = null;
        context = null;
        payManager.release();
        RxUtil.unsubscribeAll(subscriptions);
    }
}
