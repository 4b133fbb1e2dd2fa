/*
 * Holds the static call session that CallActivity reads and runs the random-match request that
 * leads to a call. reset drops both the session and a pending request. startRandomCall fetches
 * recommended users on an IO thread and handles the reply on the main thread. It then filters the
 * users by gender, picks one of them and hands the call to CallSignalManager, reporting the
 * outcome through ResultCallback.
 */
package com.calnotix.astraea.call;

import android.content.Context;
import android.text.TextUtils;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.call.bean.RandomSelection;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.video.CallSignalManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The call CallActivity shows, and the random match that leads to a call.
 */
public class CallRegistry {

    public interface ResultCallback {
        void onResult(boolean isSuccess, String result);
    }

    private static CallSession session;
    private static rx.Subscription request;

    public static CallSession getSession() {
        return session;
    }

    /**
     * Drops the session and a pending match request.
     */
    public static void reset() {
        RxUtil.unsubscribe(request);
        session = null;
    }

    /**
     * Picks one of the recommended users of the chosen gender (0 all, 1 male, 2 female), not the
     * user himself, at random and calls them through CallSignalManager, whose screens take the
     * call from there; no session is registered for it.
     */
    public static void startRandomCall(Context context, RandomSelection selection, ResultCallback callback) {
        // Only one match request is live at a time: a new call cancels the previous one, so an
        // older reply can no longer start a second call.
        RxUtil.unsubscribe(request);
        request = ApiHolder.getFeedApi().getRecommendUsers(50)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ obj, int code) {
                        List<UserInfo> candidates = new ArrayList<>();
                        if (obj != null && obj.data != null && obj.data.result != null) {
                            for (UserInfo user : obj.data.result) {
                                // Gender 0 admits everyone. Example: users with genders 1, 2 and
                                // 2, selection 2, one of the 2s being the signed-in user, leave
                                // one candidate.
                                if ((selection.gender == 0 || user.gender == selection.gender)
                                        && !TextUtils.equals(user.user_id, UserManager.getUser().user_id)) {
                                    candidates.add(user);
                                }
                            }
                        }
                        // An empty or null reply ends here with a failure message. This check also
                        // keeps nextInt below from being called with 0, which would throw.
                        if (candidates.isEmpty()) {
                            callback.onResult(false, "暂时没有匹配到合适的人，请稍后再试");
                            return;
                        }
                        // nextInt(n) gives 0 to n-1, so with 4 candidates any index from 0 to 3 is
                        // picked with equal chance.
                        UserInfo peer = candidates.get(new Random().nextInt(candidates.size()));
                        // onFinish reports success with no text; onError passes the signal
                        // manager's message through as a failure.
                        CallSignalManager.startCall(context, new CallSignalManager.CallListener() {
                            @Override
                            public void onFinish() {
                                callback.onResult(true, null);
                            }

                            @Override
                            public void onError(String msg) {
                                callback.onResult(false, msg);
                            }
                        }, peer.user_id, peer.nickname, peer.user_no, peer.avatar);
                    }
                });
    }
}
