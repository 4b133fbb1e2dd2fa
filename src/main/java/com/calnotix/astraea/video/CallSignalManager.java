/*
 * Drives call signaling for video chat. It places outgoing calls with an encrypted server request
 * followed by an IM invite, routes incoming IM command messages by code, and reports the end of a
 * call to the server. One instance from getInstance holds the shared state: the current
 * channelName and channelKey, the inCall flag and peerInfo for the remote user. startCall checks
 * preconditions, requestCallForUser builds the caller's CommandInfo, and requestCall stores the
 * server-assigned channel before opening CallWaitingActivity. onCommandMessage and notifyCallEnd
 * reuse whatever channel the last incoming invite or outgoing request stored.
 */
package com.calnotix.astraea.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.CryptoUtils;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CallInfoBean;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class CallSignalManager {
    /**
     * Holds at most one pending call request. requestCall passes the previous entry to
     * RxUtil.unsubscribe before storing the new one, and notifyCallEnd's request is never kept
     * here.
     */
    private Subscription[] subscription = new Subscription[1];
    private Context appContext;

    /**
     * Channel of the current call. It is written when an incoming code 101 arrives or when the
     * server answers requestCall. It is read when code 10001 opens VideoChatActivity and by
     * buildCallParams.
     */
    private String channelName;
    private String channelKey;

    private static CallSignalManager instance;

    /**
     * Set to true when an incoming invite is taken or an outgoing invite is sent. While it is
     * true, a further incoming code 101 gets a 10003 reply instead of a second waiting screen.
     * Volatile, so writes made on one thread are seen on others.
     */
    public volatile boolean inCall = false;

    /**
     * Remote user shown on the outgoing waiting screen and passed to VideoChatActivity on code
     * 10001; startCall assigns it.
     */
    public CommandInfo peerInfo;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to the
     * Activity that first asked for it.
     */
    private CallSignalManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Routes an incoming command message by its code; a null message or an unlisted code does
     * nothing. Example: code 101 while inCall is true sends a 10003 message carrying the local
     * user back to msgBean.income_user.user_id and opens no screen.
     */
    public void onCommandMessage(AstraeaCommandMessage msgBean) {
        if (msgBean != null) {
            Logger.debug("SignalModel", "msgBean.code:" + msgBean.code);
            switch (msgBean.code) {
                case 101:
                    if (inCall) {
                        // 繁忙中
                        AstraeaCommandMessage busyMsg = new AstraeaCommandMessage(10003);
                        fillLocalUser(busyMsg);
                        ImManager.sendCommandMessage(busyMsg, msgBean.income_user.user_id);
                    } else {
                        // 非繁忙中
                        inCall = true;
                        // Stored so that a later code 10001 and buildCallParams use the channel
                        // from this invite.
                        channelName = msgBean.channel_name;
                        channelKey = msgBean.channel_key;

                        Intent i = new Intent(appContext, CallWaitingActivity.class);
                        i.putExtra("channel", msgBean.channel_name);
                        i.putExtra("channel_key", msgBean.channel_key);
                        i.putExtra("user", msgBean.income_user);
                        // Starting an activity from the application context requires
                        // FLAG_ACTIVITY_NEW_TASK. page_id is 1 on this incoming path and 0 on the
                        // outgoing one.
                        i.putExtra("page_id", 1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(i);
                    }
                    break;
                case 103:
                case 104:
                case 105:
                case 106:
                case 10003:
                case 10004:
                case 10005:
                case 10006:
                    // These codes only reach subscribers of the BusProvider bus; no field of this
                    // class changes.
                    BusProvider.getInstance().post(msgBean);
                    break;
                case 10001:
                    // Like the codes above, 10001 is posted to the bus, and it also opens
                    // VideoChatActivity with the stored channel and peerInfo.
                    BusProvider.getInstance().post(msgBean);

                    Intent i = new Intent(appContext, VideoChatActivity.class);
                    i.putExtra("channel", channelName);
                    i.putExtra("channel_key", channelKey);
                    i.putExtra("user", peerInfo);
                    i.putExtra("page_id", 0);

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server for a channel, then sends the IM invite and opens the waiting screen. Other
     * event types end in onError.
     */
    private void requestCall(final Context context,
                             final CallListener listener,
                             final String desUserId,
                             final String desUserNo,
                             final CommandInfo income_user) {
        RxUtil.unsubscribe(subscription[0]);
        HashMap<String, String> bodyMap = new HashMap<>();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("userNo", income_user.user_no);
        dataMap.put("userId", income_user.user_id);
        // Example: a null or empty desUserNo is sent as "0", while desUserId is sent unchanged.
        dataMap.put("desUserNo", TextUtils.isEmpty(desUserNo) ? "0" : desUserNo);
        dataMap.put("desUserId", desUserId);
        dataMap.put("sessionType", String.valueOf(101));

        // The JSON of dataMap is encrypted into the single data field, and targetTime carries the
        // current time in milliseconds.
        bodyMap.put("data", CryptoUtils.encrypt(JsonUtils.toJson(dataMap)));
        bodyMap.put("targetTime", String.valueOf((System.currentTimeMillis())));
        subscription[0] = ApiHolder.getMainApi().callbackIm(bodyMap)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
                    @Override
                    public void onResult(Messages.STR_OBJ object, int flag) {
                        if (object != null) {
                            // Only code 10000 with a non-null data.result is decrypted. Any other
                            // reply passes object.message to onError, and a null reply gives the
                            // fixed failure text.
                            if (object.data != null && object.data.result != null && object.code == 10000) {
                                String result = CryptoUtils.decrypt(object.data.result);
                                try {
                                    Logger.info("VideoChat", "getCallInfo received");

                                    JSONObject callInfoObj = new JSONObject(result);
                                    int eventType = callInfoObj.optInt("eventType");
                                    if (eventType == 101) {
                                        JSONObject dataObj = callInfoObj.optJSONObject("result");
                                        CallInfoBean callInfo = new CallInfoBean();
                                        // The caller keeps channelKey, while sendCallInvite sends
                                        // targetChannelKey to the callee, so each side gets its
                                        // own key for the same channelName.
                                        callInfo.channelKey = dataObj.optString("channelKey");
                                        callInfo.channelName = dataObj.optString("channelName");
                                        callInfo.targetChannelKey = dataObj.optString("targetChannelKey");
                                        callInfo.userId = income_user.user_id;
                                        callInfo.targetUserId = desUserId;

                                        // Stored before the invite goes out, so a 10001 reply
                                        // opens VideoChatActivity on this channel.
                                        channelKey = callInfo.channelKey;
                                        channelName = callInfo.channelName;
                                        sendCallInvite(callInfo, income_user);
                                        // Ringing out counts as in a call: an incoming 101 now
                                        // gets the busy reply.
                                        inCall = true;
                                        // onFinish runs after the invite is sent and before the
                                        // waiting screen starts. No FLAG_ACTIVITY_NEW_TASK is
                                        // added, so startActivity needs context to be an Activity.
                                        listener.onFinish();
                                        Intent i = new Intent(context, CallWaitingActivity.class);
                                        i.putExtra("channel", channelName);
                                        i.putExtra("channel_key", channelKey);
                                        i.putExtra("user", peerInfo);
                                        i.putExtra("page_id", 0);
                                        context.startActivity(i);
                                    } else {
                                        listener.onError("呼叫失败");
                                    }
                                } catch (JSONException e) {
                                    listener.onError("呼叫失败");
                                    e.printStackTrace();
                                }

                            } else {
                                listener.onError(object.message);
                            }
                        } else {
                            listener.onError("呼叫失败");
                        }
                    }
                });

    }

    /**
     * Callback for requestCallForUser and startCall. onFinish is called after the invite is sent,
     * and onError gets a message text when a precondition, the server reply or parsing fails.
     */
    public interface CallListener {
        void onFinish();

        void onError(String msg);
    }

    /**
     * Replaces msg.income_user with the logged-in user's profile from UserManager, so the receiver
     * sees who replied.
     */
    private void fillLocalUser(AstraeaCommandMessage msg) {
        UserInfo myInfo = UserManager.getUser();
        msg.income_user = new CommandInfo()
                .setUser_id(myInfo.user_id)
                .setUser_no(myInfo.user_no)
                .setRole_id(myInfo.role_id)
                .setAvatar(myInfo.avatar)
                .setGender(myInfo.gender)
                .setNickname(myInfo.nickname);
    }

    /**
     * Copies the given user's profile, including role and gender, into a CommandInfo and passes it
     * to requestCall as the caller.
     */
    public void requestCallForUser(final Context context,
                                   final CallListener listener,
                                   final String desUserId,
                                   final String desUserNo,
                                   final UserInfo user) {

        CommandInfo income_user = new CommandInfo()
                .setUser_id(user.user_id)
                .setUser_no(user.user_no)
                .setAvatar(user.avatar)
                .setNickname(user.nickname)
                .setRole_id(user.role_id)
                .setGender(user.gender);

        requestCall(context, listener, desUserId, desUserNo, income_user);
    }

    /**
     * Sends code 101 to targetUserId through ImManager. It carries the shared channelName, the
     * callee's targetChannelKey and the caller's profile, and the receiving side handles it in
     * onCommandMessage case 101.
     */
    private void sendCallInvite(CallInfoBean callInfo, CommandInfo local) {
        AstraeaCommandMessage callMsg = new AstraeaCommandMessage(101);
        callMsg.channel_key = callInfo.targetChannelKey;
        callMsg.channel_name = callInfo.channelName;
        callMsg.income_user = local;
        ImManager.sendCommandMessage(callMsg, callInfo.targetUserId);
    }

    /**
     * Reports the call end to the server with sessionType 103 and the stored channelName. The
     * reply is only logged: when result.stop is true, balance and deal are written to the log.
     * Parse errors are printed, and nothing reaches the caller.
     */
    public void notifyCallEnd(CommandInfo peerInfo, boolean isMeNoAnswer) {
        ApiHolder.getMainApi().callbackIm(buildCallParams(103, peerInfo, isMeNoAnswer))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
                    @Override
                    public void onResult(Messages.STR_OBJ object, int flag) {
                        if (object != null && object.data != null && !TextUtils.isEmpty(object.data.result)) {
                            String result = CryptoUtils.decrypt(object.data.result);
                            try {
                                Logger.info("VideoChat", "tellServerCallEnd: " + result);

                                JSONObject callInfoObj = new JSONObject(result);
                                int eventType = callInfoObj.optInt("eventType");
                                if (eventType == 103) {
                                    JSONObject dataObj = callInfoObj.optJSONObject("result");
                                    if (dataObj != null) {
                                        boolean end = dataObj.optBoolean("stop");
                                        if (end) {
                                            long balance = dataObj.optLong("balance");
                                            Log.d("VideoChat", "end balance: " + balance);
                                            long deal = dataObj.optLong("deal");
                                            Log.d("VideoChat", "end deal: " + deal);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * Builds the encrypted request body; isMeNoAnswser swaps the two sides. Example: with local
     * user A and peer B, false gives userId A and desUserId B, while true gives userId B and
     * desUserId A, and userNo and desUserNo follow the same way.
     */
    private HashMap<String, String> buildCallParams(int event, CommandInfo peerInfo, boolean isMeNoAnswser) {
        HashMap<String, String> bodyMap = new HashMap<>();

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("channelName", channelName);
        dataMap.put("userId", isMeNoAnswser ? peerInfo.user_id : UserManager.getUser().user_id);
        dataMap.put("userNo", isMeNoAnswser ? peerInfo.user_no : UserManager.getUser().user_no);
        dataMap.put("desUserId", isMeNoAnswser ? UserManager.getUser().user_id : peerInfo.user_id);
        dataMap.put("desUserNo", isMeNoAnswser ? UserManager.getUser().user_no : peerInfo.user_no);
        dataMap.put("sessionType", String.valueOf(event));

        String data = JsonUtils.toJson(dataMap);

        bodyMap.put("data", CryptoUtils.encrypt(data));
        bodyMap.put("targetTime", String.valueOf((System.currentTimeMillis())));

        Logger.debug("VideoChat", "event: " + event);
        Logger.debug("VideoChat", "channel_name: " + channelName);

        return bodyMap;
    }

    /**
     * Creates the single instance on the first call; later calls ignore their context argument.
     */
    public static CallSignalManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallSignalManager(context);
        }
        return instance;
    }

    /**
     * Entry point for outgoing calls. It fails through the callback when the RongIM client is not
     * connected or when userId equals the logged-in user's id; otherwise it requests the call.
     */
    public static void startCall(Context context, CallSignalManager.CallListener callback, String userId, String nickname, String userNo, String avatar) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError("尚未连接到聊天服务器");
        } else if (TextUtils.equals(UserManager.getUser().user_id, userId)) {
            callback.onError("不能跟自己视频哦");
        } else {
            CommandInfo peerInfo = new CommandInfo().setAvatar(avatar)
                    .setUser_id(userId)
                    .setNickname(nickname)
                    .setUser_no(userNo);

            CallSignalManager callSignalManager = CallSignalManager.getInstance(context.getApplicationContext());
            callSignalManager.requestCallForUser(context, callback, userId, userNo, UserManager.getUser());
            // peerInfo is assigned right after the request is issued, and the response handler
            // reads it when it opens the waiting screen.
            callSignalManager.peerInfo = peerInfo;
        }
    }

}
