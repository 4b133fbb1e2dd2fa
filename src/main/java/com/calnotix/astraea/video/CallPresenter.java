/*
 * Runs one video call session on the presenter side. It asks the server to start the session, and
 * once the server agrees it runs a one-second billing timer and a thirty-second duration report,
 * charges gifts, and pushes every result to the view. Each network call goes through ApiHolder and
 * keeps its Subscription in a fixed slot of the subscriptions array, so a repeat call cancels the
 * earlier one and onReload can cancel them all. The balance, reserved fee and gift cost fields are
 * shared by the tick handler, gift payment and onReload, and only the side where isCaller is false
 * tracks them. Billing starts only from a positive reply to the request sent by onStop.
 */
package com.calnotix.astraea.video;

import android.content.Context;
import android.text.TextUtils;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.Logger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.CryptoUtils;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

public class CallPresenter implements VideoChatContract.Presenter {
    private Context context;
    private int callType;
    private VideoChatContract.View2 view;
    private CommandInfo peerInfo;
    private String channelName;
    /**
     * Slots by index: 0 peer profile, 1 follow, 2 one-second billing timer, 3 session start
     * request, 4 gift payment, 5 gift catalogue, 6 duration report, 7 gift history.
     */
    private Subscription subscriptions[];
    private final boolean isCaller;
    private boolean started;
    /**
     * The tick handler and gift payment subtract gift cost and reserved fee from this value for
     * display without changing it.
     */
    private long balance;
    /**
     * Call fee for the elapsed time, recomputed on every tick from the session price, then
     * subtracted from the cached user balance by onReload.
     */
    private long reserved;
    /**
     * Latest tick value, which is the number of whole seconds since billing started.
     */
    private long duration;
    /**
     * Running sum of price times count for gifts paid on the side where isCaller is false.
     */
    private long giftCost;
    /**
     * Set when the remaining balance first falls to one price or less, so showLoading runs at most
     * once per presenter.
     */
    private boolean warned;

    public CallPresenter(Context context, VideoChatContract.View2 view, String channelName, CommandInfo peerInfo, int callType) {
        this.context = context;
        this.view = view;
        // The view receives this presenter before channel, peer and call type are assigned.
        this.view.setPresenter(this);
        this.channelName = channelName;
        this.peerInfo = peerInfo;
        this.callType = callType;
        // isCaller is true only for callType 1; balance tracking, gift cost and low-balance checks
        // all run only when it is false.
        isCaller = callType == 1;
        subscriptions = new Subscription[8];
        if (!isCaller) {
            // The balance is read once here and afterwards changes only through setBalance. The
            // caller side keeps 0.
            this.balance = UserManager.getUser().total_balance;
        }
    }

    public CallPresenter(Context context, VideoChatContract.View2 view, CallInfo call) {
        // page id 1 marks the receiving side, as VideoChatActivity passes it.
        this(context, view, call.channel, call.peer, call.incoming ? 1 : 0);
    }

    @Override
    public void onStart() {
        // The view is updated only when response, data and result are all non-null; a failed or
        // empty response is dropped without a message.
        RxUtil.unsubscribe(subscriptions[7]);
        subscriptions[7] = ApiHolder.getMainApi().getGiftHistory(peerInfo.user_id) // 获取礼物列表
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.GIFTS_OBJ>() {
                    @Override
                    public void onResult(Messages.GIFTS_OBJ giftsObj, int errorCode) {
                        if (giftsObj != null && giftsObj.data != null && giftsObj.data.result != null) {
                            view.showGiftList(giftsObj.data.result);
                        }
                    }
                });
    }

    @Override
    public void hangUp(boolean isWaiting) {
        // Command 103 carries this user's profile in income_user and is sent whether or not the
        // session started.
        AstraeaCommandMessage astraeaCommandMessage = new AstraeaCommandMessage(103);
        fillIncomeUser(astraeaCommandMessage);
        ImManager.sendCommandMessage(astraeaCommandMessage, peerInfo.user_id);

        // The end notice goes out only when the caller passes true and onStop had confirmed the
        // start; the failure paths in onStop pass false, so they only send the command.
        if (isWaiting && started) {
            CallSignalManager.getInstance(context).notifyCallEnd(peerInfo, isCaller);
        }
    }

    @Override
    public void loadPeerInfo(String peerId) {
        RxUtil.unsubscribe(subscriptions[0]);
        subscriptions[0] = ApiHolder.getMainApi().getUserById(peerId) // 获取用户信息
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ userOBJ, int errorCode) {
                        if (userOBJ != null && userOBJ.data != null && userOBJ.data.result != null) {
                            view.showUserInfo(userOBJ.data.result);
                        }
                    }
                });
    }

    @Override
    public void onGiftSelected(GiftInfo gift) {
        // Drops the result of any pending payment, so only the latest request's outcome reaches
        // the view.
        RxUtil.unsubscribe(subscriptions[4]);
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelName", channelName);
        map.put("userId", UserManager.getUser().user_id);
        // desUserId is this user when isCaller is true and the peer otherwise, matching the
        // desUser fields in buildParams.
        map.put("desUserId", isCaller ? UserManager.getUser().user_id : peerInfo.user_id);
        map.put("giftNo", gift.giftNo);
        map.put("count", String.valueOf(gift.count));
        // The map becomes JSON encrypted by CryptoUtils into one data field, sent with the current
        // time in milliseconds as targetTime.
        params.put("data", CryptoUtils.encrypt(JsonUtils.toJson(map)));
        params.put("targetTime", String.valueOf(System.currentTimeMillis()));
        subscriptions[4] = ApiHolder.getMainApi().giftPay(params) // 赠送礼物
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ booleanOBJ, int errorCode) {
                        if (booleanOBJ != null) {
                            // Success needs a non-null true result; false or missing shows the
                            // server's message, and a null response shows the network error text.
                            if (booleanOBJ.data != null && booleanOBJ.data.result != null && booleanOBJ.data.result) {
                                AstraeaCommandMessage astraeaCommandMessage = new AstraeaCommandMessage(10004);
                                astraeaCommandMessage.gift = gift;
                                ImManager.sendCommandMessage(astraeaCommandMessage, peerInfo.user_id);
                                if (!isCaller) {
                                    // Example: price 20 and count 3 add 60 to giftCost, and the
                                    // shown balance drops by 60 at once instead of at the next
                                    // tick.
                                    giftCost += gift.price * gift.count;
                                    view.showBalance(balance - giftCost - reserved);
                                }
                                view.showGiftsMenu(false);
                                view.showGift(gift);
                            } else {
                                view.showMessage(booleanOBJ.message);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.network_error_msg));
                        }
                    }
                });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        view.onJoinChannelSuccess(channel, uid);
    }

    @Override
    public void loadGifts(boolean force) {
        RxUtil.unsubscribe(subscriptions[5]);
        subscriptions[5] = ApiHolder.getFeedApi().getGifts() // 获取礼物列表
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.GIFTS_OBJ>() {
                    @Override
                    public void onResult(Messages.GIFTS_OBJ giftsObj, int errorCode) {
                        // Only a non-empty catalogue is handled; every gift image is prefetched
                        // into Fresco's disk cache whether or not force is set.
                        if (giftsObj != null && giftsObj.data != null && giftsObj.data.result != null && giftsObj.data.result.size() > 0) {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            for (int i = 0; i < giftsObj.data.result.size(); i++) {
                                GiftInfo gift = giftsObj.data.result.get(i);
                                imagePipeline.prefetchToDiskCache(ImageLoader.buildRequest(gift.href), null);
                            }
                            if (force) {
                                // Sorts the response list in place by GiftInfo's natural order;
                                // without force the catalogue is only prefetched, never shown.
                                Collections.sort(giftsObj.data.result);
                                view.showGiftHistory(giftsObj.data.result);
                            }
                        }
                    }
                });
    }

    @Override
    public void onReload() {
        // Stops every pending request and both billing timers, then, on the paying side, subtracts
        // the call and gift cost from the cached user balance. Each call subtracts again, so this
        // must run once per call.
        RxUtil.unsubscribeAll(subscriptions);
        if (!isCaller) {
            UserManager.getUser().total_balance -= (reserved + giftCost);
        }
    }

    @Override
    public void followPeer(String peerId) {
        // Controls are hidden before the request, whatever its outcome.
        view.hideControls();
        RxUtil.unsubscribe(subscriptions[1]);
        UserInfo userInfo = new UserInfo();
        userInfo.setUser_id(peerId);
        subscriptions[1] = ApiHolder.getMainApi().followUser(userInfo) // 用户关注操作
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int errorCode) {
                        // A null response shows the server error text; a response without a true
                        // result shows the failure text.
                        if (result != null) {
                            if ((result.data != null && result.data.result != null && result.data.result)) {
                                view.showMessage("关注成功");
                            } else {
                                view.showMessage("关注失败");
                            }
                        } else {
                            view.showMessage(context.getString(R.string.server_error_msg));
                        }
                    }
                });
    }

    /**
     * Builds the encrypted payload for callbackIm: userId and userNo name the side where isCaller
     * is false, the desUser fields name the other side, and eventType becomes sessionType.
     * Example: when isCaller is true, userId is the peer's id and desUserId is this user's. Only
     * event and channel are logged.
     */
    private HashMap<String, String> buildParams(int eventType) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelName", channelName);
        map.put("userId", isCaller ? peerInfo.user_id : UserManager.getUser().user_id);
        map.put("userNo", isCaller? peerInfo.user_no : UserManager.getUser().user_no);
        map.put("desUserId", isCaller ? UserManager.getUser().user_id : peerInfo.user_id);
        map.put("desUserNo", isCaller ? UserManager.getUser().user_no : peerInfo.user_no);
        map.put("sessionType", String.valueOf(eventType));
        params.put("data", CryptoUtils.encrypt(JsonUtils.toJson(map)));
        params.put("targetTime", String.valueOf(System.currentTimeMillis()));
        Logger.info("VideoChat", "event: " + eventType);
        Logger.info("VideoChat", "channel_name: " + channelName);
        return params;
    }

    @Override
    public boolean isActive() {
        // True only after the server confirmed the start in onStop; nothing here resets it.
        return started;
    }

    @Override
    public void setBalance(long payment) {
        if (!isCaller) {
            // The next billing tick uses the new value.
            this.balance = payment;
        }
    }

    @Override
    public long getElapsedTime() {
        return duration;
    }

    @Override
    public long getCallFee() {
        // The fee as of the latest tick, not a sum over ticks.
        return reserved;
    }

    @Override
    public long getTipFee() {
        return giftCost;
    }

    @Override
    public long getRemainingTime() {
        // Returns the balance field itself, not a time and not the balance less fees.
        return balance;
    }

    private void startBilling(final long pricePerMinute) {
        // Cancelling slots 2 and 6 first keeps a repeated start from running two timers of either
        // kind.
        RxUtil.unsubscribe(subscriptions[2]);
        // Emits 0 at once, then 1, 2, 3 each second, so each value is whole seconds elapsed;
        // observeOn runs the handler on the main thread, where it updates the view.
        subscriptions[2] = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BillingTickAction.create(this, pricePerMinute), ThrowableLogger.getInstance());
        RxUtil.unsubscribe(subscriptions[6]);
        // 上报通话时长
        subscriptions[6] = Observable.interval(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultSubscriber<Long>() {
                    @Override
                    public void onResult(Long value, int errCode) {
                        if (value != null) {
                            ApiHolder.getMainApi().callbackIm(buildParams(100))
                                    .compose(RxUtil.ioMainTransformer())
                                    .subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
                                        @Override
                                        public void onResult(Messages.STR_OBJ result, int errCode) {
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Stores the tick as duration and shows it formatted from milliseconds, hence the factor 1000.
     */
    void onBillingTick(final long pricePerTime, Long tick) {
        this.duration = tick;
        view.showText(DateFormatter.formatDuration(tick * 1000));
        // 按 30 秒分段计费：超过两段后每段收取半价，否则按一个单价计
        int times = (int) Math.ceil(tick / 30f);
        if (times - 2 > 0) {
            // Long division drops an odd price's half unit: price 9 charges 4 per segment. The fee
            // is shown only in this branch.
            this.reserved = times * (pricePerTime / 2);
            view.showTextStatus(String.valueOf(reserved));
        } else {
            this.reserved = pricePerTime;
        }
        if (!isCaller) {
            // Example: balance 100, giftCost 20 and reserved 15 show 65.
            long remaining = balance - giftCost - reserved;
            view.showBalance(remaining);
            if (remaining < 0) {
                view.showMessage("余额不足，请充值");
                view.finishCall();
            }
            // Example: with price 10, the signal fires the first time remaining is 10 or less.
            if (!warned && remaining <= pricePerTime) {
                warned = true;
                view.showLoading();
            }
        }
    }

    @Override
    public void onStop() {
        RxUtil.unsubscribe(subscriptions[3]);
        // Event 102 asks the server to start the session; no fee accrues until its reply starts
        // billing.
        subscriptions[3] = ApiHolder.getMainApi().callbackIm(buildParams(102))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
                    @Override
                    public void onResult(Messages.STR_OBJ result, int errCode) {
                        if (result != null && result.data != null && !TextUtils.isEmpty(result.data.result)) {
                            // The reply is decrypted before parsing; a parse error, or a null
                            // reply, data or empty result, shows the video error and calls
                            // hangUp(false).
                            String response = CryptoUtils.decrypt(result.data.result);
                            try {
                                Logger.debug("VideoChat", "tellServerCallStart: " + response);
                                JSONObject json = new JSONObject(response);
                                int event = json.optInt("eventType");
                                // Only event type 102 is acted on; any other, including a missing
                                // key read as 0, leaves the session unstarted.
                                switch (event) {
                                    case 102:
                                        JSONObject jsonObject = json.optJSONObject("result");
                                        if (jsonObject != null) {
                                            // This local shadows the field, hence the
                                            // CallPresenter.this qualifier below.
                                            boolean started = jsonObject.optBoolean("start");
                                            if (!started) {
                                                // The message shown comes from the outer response,
                                                // not from the decrypted JSON.
                                                view.showMessage(result.message);
                                                hangUp(false);
                                            } else {
                                                CallPresenter.this.started = true;
                                                // The server balance is only logged; the balance
                                                // field keeps its earlier value.
                                                long balance = jsonObject.optLong("balance");
                                                // deal becomes the per-segment price for billing; a
                                                // missing key reads as 0, making every fee 0.
                                                long price = jsonObject.optLong("deal");
                                                view.showTextStatus(String.valueOf(price));
                                                startBilling(price);
                                                Logger.info("VideoChat", "started balance: " + balance);
                                            }
                                        } else {
                                            view.showMessage(context.getString(R.string.video_error));
                                            hangUp(false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.showMessage(context.getString(R.string.video_error));
                                hangUp(false);
                            }
                        } else {
                            view.showMessage(context.getString(R.string.video_error));
                            hangUp(false);
                        }
                    }
                });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        view.onRemoteUserJoined(uid);
    }


    @Override
    public void onUserOffline(int uid, int reason) {
        view.onUserOffline(uid);
    }

    @Override
    public void onEngineEvent(int type, Object... args) {
        view.showEngineEvent(type, args);
    }

    // CommandInfo incomeUser
    private void fillIncomeUser(AstraeaCommandMessage message) {
        UserInfo user = UserManager.getUser();
        // Copies profile fields of the current user into a new CommandInfo built by chained
        // setters.
        message.income_user = new CommandInfo()
                .setUser_id(user.user_id)
                .setUser_no(user.user_no)
                .setRole_id(user.role_id)
                .setAvatar(user.avatar)
                .setGender(user.gender)
                .setNickname(user.nickname);
    }
}
