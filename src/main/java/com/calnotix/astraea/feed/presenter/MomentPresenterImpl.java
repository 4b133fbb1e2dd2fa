/*
 * Drives a moment list and the actions on its items, sending each result to the view as messages
 * or state changes. The first loadMoments call fetches a remote first page, shows it if non-empty,
 * then calls loadMoments(true, ...) to start repository paging; later non-refresh calls page from
 * the view's current moment. Each action has its own subscription slot, so repeating an action
 * cancels only its own pending request, and onReload cancels all of them and drops the view.
 * Follow status and posting-restriction info are cached from responses and read back by followUser
 * and the getters.
 */
package com.calnotix.astraea.feed.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.a.MainApi;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PayInfo;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Observable;
import rx.Subscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentPresenterImpl implements MomentContract.MomentPresenter {
    private MomentContract.MomentView view;
    private MomentRepository model;
    private Context context;
    /**
     * Slots by action: 0 paging, 1 like, 2 follow, 3 detail after payment, 4 user info, 5 take
     * down, 6 permanent delete, 7 delete, 8 first page, 9 blacklist, 10 posting check, 11 payment.
     */
    private Subscription[] requests;

    /**
     * Set once per presenter and used only to choose the wording of the no-more-data message.
     */
    private int feedType;

    /**
     * Cleared only when the first-page response arrives; calls made before then each start another
     * first-page load, which cancels the previous one through slot 8.
     */
    private boolean firstLoad = true;

    /**
     * Stays -1 until loadUserInfo stores the server's follow_status; followUser does nothing while
     * it is -1.
     */
    private int followStatus = -1;

    /**
     * Null until loadForbidInfo receives a result, and left unchanged by responses without one.
     */
    private ForbidBean forbidInfo;

    public MomentPresenterImpl(Context context, MomentContract.MomentView view, MomentRepository model, int
            feedType) {
        this.view = view;
        this.context = context;
        this.model = model;
        this.requests = new Subscription[12];
        this.feedType = feedType;

        view.onResult(this);
    }

    @Override
    public void onReload() {
        // Cancels every pending request and drops the view, so attachView must supply one again
        // before further results are shown.
        RxUtil.unsubscribeAll(requests);
        view = null;
    }

    @Override
    public void addToBlacklist(String desUserId) {
        // The loading indicator is cleared at the start of every response branch; the request
        // sends des_user_id with state 1.
        view.setLoading(true, "请稍后...");
        RxUtil.unsubscribe(requests[9]);
        final MainApi main = ApiHolder.getMainApi();

        Map<String, String> params = new HashMap<>();
        params.put("des_user_id", desUserId);
        params.put("state", "1");

        requests[9] = main.blockLiveUser(params).compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int errorCode) {
                        view.setLoading(false, "");
                        // Success needs a true result; a response without one shows the server's
                        // message, and no response at all shows the generic server error.
                        if (result != null) {
                            if (result.data != null && result.data.result != null && result.data
                                    .result) {
                                view.showMessage("加入黑名单成功", Toast.LENGTH_SHORT);
                            } else {
                                view.showMessage(result.message, Toast.LENGTH_SHORT);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.server_error_msg), Toast
                                    .LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public int getFollowStatus() {
        return followStatus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled: request 113 must carry a "moment" extra, which the
        // view shows, and 115 asks the view to refresh.
        if (resultCode == Activity.RESULT_OK) {
            // 动态详情页返回
            if (requestCode == 113) {
                MomentInfo moment = data.getParcelableExtra("moment");

                view.showMoment(moment);
            } else if (requestCode == 115) {
                // 登录页返回
                view.onRefreshRequested();
            }
        }
    }

    @Override
    public void attachView(MomentContract.MomentView view) {
        this.view = view;
    }

    @Override
    public void loadMoments(final boolean refresh, int refreshType, String extra) {
        if (firstLoad) {
            loadFirstPage(refreshType, extra);
        } else {
            RxUtil.unsubscribe(requests[0]);

            // A refresh sends -1 as the time; a next page needs the view's current moment, whose
            // target_time is the cursor.
            long time = refresh ? -1 : view.getCurrentMoment().target_time;
            requests[0] = model.loadMoments(refresh, time, refreshType, extra)
                    .compose(RxUtil.<List<MomentInfo>>ioMainRetryTransformer())
                    .subscribe(new ResultSubscriber<List<MomentInfo>>() {
                        @Override
                        @SuppressLint("SwitchIntDef")
                        public void onResult(List<MomentInfo> data, int errorCode) {
                            // A non-null list counts as a response even when empty: a refresh
                            // first calls showRefreshing(true), then the list is shown, or the
                            // empty state when it has no items.
                            if (data != null) {
                                if (refresh) {
                                    view.showRefreshing(true);
                                }
                                if (data.size() > 0) {
                                    view.showMomentList(refresh, data);
                                } else {
                                    view.showEmptyState(refresh);
                                }
                            } else {
                                // With no list at all, 100 shows a no-more-data message (the
                                // following-list wording when feedType is 80000001) plus the empty
                                // state, 103 a network error, and other codes a server error.
                                switch (errorCode) {
                                    // 没有更多数据
                                    case 100:
                                        // 80000001: 关注列表
                                        view.showMessage(context.getString(feedType ==
                                                80000001 ?
                                                R.string.following_no_more_data : R.string
                                                .no_more_data), Toast.LENGTH_SHORT);
                                        view.showEmptyState(refresh);
                                        break;
                                    // 网络错误
                                    case 103:
                                        view.showLoadError(refresh, context.getString(R.string
                                                .network_error_msg));
                                        break;
                                    default:
                                        view.showLoadError(refresh, context.getString(R.string
                                                .server_error_msg));
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void likeMoment(final MomentInfo moment, final boolean doLike) {
        // Guests are sent to login and the moment is left unchanged.
        if (UserManager.isGuest()) {
            view.showLoginRequired();
            return;
        }
        // Updates the moment before the request so the view can reflect the change at once; for
        // example, like_count 5 with doLike true becomes 6 with like_status 1.
        moment.like_status = doLike ? 1 : 0;
        if(doLike){
            moment.like_count++;
        }else{
            moment.like_count--;
        }
        RxUtil.unsubscribe(requests[1]);

        MainApi main = ApiHolder.getMainApi();

        MomentInfo temp = new MomentInfo().setMoment_id(moment.moment_id).setUser_id(UserManager.getUser().user_id).setUser
                (UserManager.getUser());
        // The endpoint follows the like_status just set, so doLike true calls likeMoment and false
        // calls unlikeMoment, with a temporary moment holding only the id and the current user.
        Observable<Messages.BOOL_OBJ> request = moment.like_status == 0 ? main.unlikeMoment(temp) : main.likeMoment(temp);

        requests[1] = request.compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int errorCode) {
                        // A refused or failed request puts the moment's like state back.
                        if (data == null || data.data == null || !Boolean.TRUE.equals(data.data.result)) {
                            // Undoes the early update, so the example above returns to like_status
                            // 0 and like_count 5; the server message is shown, or a network error
                            // when there was no response.
                            moment.like_status = doLike ? 0 : 1;
                            moment.like_count += doLike ? -1 : 1;
                            view.showMessage(data != null ? data.message : context.getString(R.string
                                    .network_error_msg), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void followUser(final String desUserId) {
        if (UserManager.isGuest()) {
            view.showLoginRequired();
            return;
        }
        // 关注状态尚未获取
        if (followStatus == -1) {
            return;
        }
        RxUtil.unsubscribe(requests[2]);

        final MainApi main = ApiHolder.getMainApi();
        UserInfo temp = new UserInfo().setUser_id(desUserId);

        Observable<Messages.BOOL_OBJ> request = null;
        // The cached status decides the call: 1 unfollows and logs event 4002, and any other value
        // follows and logs 4001.
        if (followStatus == 1) {
            request = main.unfollowUser(temp);
            EventLogger.logEventById(4002);
        } else {
            request = main.followUser(temp);
            EventLogger.logEventById(4001);
        }

        requests[2] = request.compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {

                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int errorCode) {
                        if (data != null) {
                            if (data.data != null && data.data.result != null && data.data.result) {
                                // The message is chosen before the flip, so it still describes the
                                // action just done.
                                view.showMessage(followStatus == 1 ? "取消关注成功" : "关注成功", Toast
                                        .LENGTH_SHORT);

                                // Toggles the cached status, so 1 becomes 0 and 0 becomes 1.
                                followStatus = Math.abs(1 - followStatus);
                            } else {
                                view.showMessage(followStatus == 1 ? "取消关注失败" : "关注失败", Toast
                                        .LENGTH_LONG);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.server_error_msg), Toast
                                    .LENGTH_LONG);
                        }
                        // Runs in every branch, so the view is set back to the cached status even
                        // after a failure.
                        view.showFollowState(followStatus == 1);
                    }
                });
    }

    @Override
    public void payMoment(final MomentInfo moment) {
        // On a successful payment the loading indicator stays on until the follow-up detail
        // request finishes.
        view.setLoading(true, "正在支付...");
        RxUtil.unsubscribe(requests[11]);

        // The payment goes from the current user to the moment's author for the moment's price,
        // with fixed content text, style 1 and type 3.
        PayInfo temp = new PayInfo();
        temp.content = "来撩-红包照片";
        temp.des_user_id = moment.user.user_id;
        temp.user_id = UserManager.getUser().user_id;
        temp.moment_id = moment.moment_id;
        temp.pay_style = 1;
        temp.pay_type = 3;
        temp.total_fee = moment.price;

        requests[11] = ApiHolder.getMainApi().dealVirtual(temp)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {

                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int errorCode) {
                        if (data != null) {
                            if (data.data != null && data.data.result != null && data.data.result) {
                                // Success does not update the view directly; the moment is fetched
                                // again so the view receives its state after payment.
                                loadMomentAfterPay(moment);
                            } else {
                                view.setLoading(false, "");
                                view.showMessage(data.message, Toast.LENGTH_SHORT);
                            }
                        } else {
                            view.setLoading(false, "");
                            view.showMessage(context.getString(R.string.network_error_msg), Toast
                                    .LENGTH_SHORT);
                        }
                    }
                });
    }

    public void loadMomentAfterPay(final MomentInfo moment){
        // Does nothing for a null moment.
        if(moment != null){
            RxUtil.unsubscribe(requests[3]);
            requests[3] = ApiHolder.getFeedApi().getMomentDetail(moment.moment_id).compose(RxUtil.<Messages.MOMENT_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.MOMENT_OBJ>(){

                        @Override
                        public void onResult(Messages.MOMENT_OBJ data, int errorCode) {
                            // Clears the loading indicator set by payMoment in all branches; on
                            // success the fresh moment goes to showMomentUpdate, followed by
                            // showPaidMoment(false, null).
                            view.setLoading(false, "");
                            if(data != null){
                                if(data.data != null && data.data.result != null){
                                    view.showMessage("支付成功", Toast.LENGTH_SHORT);
                                    view.showMomentUpdate(data.data.result);
                                    view.showPaidMoment(false, null);
                                }else {
                                    view.showMessage(data.message, Toast.LENGTH_SHORT);
                                }
                            }else {
                                view.showMessage(context.getString(R.string.network_error_msg), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadUserInfo(final String desUserId) {
        RxUtil.unsubscribe(requests[4]);

        requests[4] = ApiHolder.getMainApi().getUserById(desUserId).compose(RxUtil.<Messages.USER_OBJ>ioMainRetryTransformer
                ()).subscribe(new ResultSubscriber<Messages.USER_OBJ>() {

            @Override
            public void onResult(Messages.USER_OBJ data, int errorCode) {
                // A response without a result updates nothing and shows no message.
                if (data != null) {
                    if (data.data != null && data.data.result != null) {
                        // Caching follow_status here is what enables followUser; a role_id above 0
                        // counts as having a role, and banner and user_no are passed on only when
                        // non-empty.
                        followStatus = data.data.result.follow_status;

                        view.showFollowState(data.data.result.follow_status == 1 ? true : false);
                        view.showRoleState(data.data.result.role_id > 0 ? true : false);

                        if (!TextUtils.isEmpty(data.data.result.banner)) {
                            view.onBannerUpdated(data.data.result.banner);
                        }
                        if (!TextUtils.isEmpty(data.data.result.user_no)) {
                            view.showUserNo(data.data.result.user_no);
                        }

                        view.showUser(data.data.result);
                    }
                } else {
                    view.showMessage(context.getString(R.string.server_error_msg), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void takeDownMoment(String opeUserId, String desUserId, String momentId, int status, final int position) {
        RxUtil.unsubscribe(requests[5]);

        // Take-down, permanent delete and delete share buildParams and the same success test, and
        // on success each removes the item at the position its caller gave.
        requests[5] = ApiHolder.getFeedApi().undercarriageMoment(buildParams(opeUserId, desUserId, momentId, status)).compose
                (RxUtil.<Messages.BOOL_OBJ>ioMainTransformer()).subscribe(new ResultSubscriber<Messages
                .BOOL_OBJ>() {

            @Override
            public void onResult(Messages.BOOL_OBJ data, int errorCode) {

                if (data != null && data.data != null && data.data.result != null && data.data
                        .result) {
                    view.showMessage("下架成功", Toast.LENGTH_SHORT);

                    view.removeMomentAt(position);
                } else {
                    view.showMessage("下架失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void deleteMomentPermanently(String opeUserId, String desUserId, String momentId, int status, final int position) {
        RxUtil.unsubscribe(requests[6]);

        requests[6] = ApiHolder.getFeedApi().clearMoments(buildParams(opeUserId, desUserId, momentId, status))
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {

                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int errorCode) {
                        if (data != null && data.data != null && data.data.result != null && data.data
                                .result) {
                            view.showMessage("永久删除成功", Toast.LENGTH_SHORT);

                            view.removeMomentAt(position);
                        } else {
                            view.showMessage("永久删除失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public void deleteMoment(final String userId, String momentId, int status, final int position) {
        RxUtil.unsubscribe(requests[7]);

        // The same user id fills both ope_user_id and des_user_id.
        requests[7] = ApiHolder.getFeedApi().deleteMoment(buildParams(userId, userId, momentId, status))
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {

                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int errorCode) {
                        if (data != null && data.data != null && data.data.result != null && data.data
                                .result) {
                            view.showMessage("删除成功", Toast.LENGTH_SHORT);
                            // Only the plain delete also calls onMomentDeleted; take-down and
                            // permanent delete stop at removeMomentAt.
                            view.removeMomentAt(position);
                            // 回调结果
                            view.onMomentDeleted();
                        } else {
                            view.showMessage("删除失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Builds the form shared by the take-down and delete calls, with status sent as its decimal
     * string.
     */
    @NonNull
    private Map<String, String> buildParams(String opeUserId, String desUserId, String momentId, int status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ope_user_id", opeUserId);
        params.put("des_user_id", desUserId);
        params.put("moment_id", momentId);
        params.put("status", String.valueOf(status));
        return params;
    }

    @Override
    public void loadForbidInfo() {
        RxUtil.unsubscribe(requests[10]);

        requests[10] = ApiHolder.getMainApi().checkMomentPostable()
                .compose(RxUtil.<Messages.FORBID_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.FORBID_OBJ>() {

                    @Override
                    public void onResult(Messages.FORBID_OBJ data, int errorCode) {
                        if (data != null && data.data != null && data.data.result != null) {
                            forbidInfo = data.data.result;
                        }
                    }
                });
    }

    @Override
    public ForbidBean getForbidInfo() {
        return forbidInfo;
    }

    private void loadFirstPage(final int loadType, final String extra) {
        RxUtil.unsubscribe(requests[8]);
        requests[8] = model.loadRemoteMoments(loadType, extra)
                .compose(RxUtil.<List<MomentInfo>>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<List<MomentInfo>>() {
                    @Override
                    public void onResult(List<MomentInfo> data, int errorCode) {
                        // Cleared before the chained call so loadMoments takes the paging path
                        // instead of coming back here; the chained load runs even when the first
                        // page was empty or failed.
                        firstLoad = false;

                        if (data != null && data.size() > 0) {
                            // A non-empty first page is shown as a refresh, replacing the list.
                            view.showMomentList(true, data);
                        }
                        loadMoments(true, loadType, extra);
                    }
                });
    }
}
