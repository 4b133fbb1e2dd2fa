/*
 * Sets up and drives the app's RongIM messaging session. init configures push, the SDK, the custom
 * message types with their view providers, the chat extension module and the receive listener, and
 * it must run first because it stores the application Context that later callbacks read. connect
 * opens the session with a token. On success it installs a send listener that stamps the current
 * user's profile onto outgoing messages; on a rejected token it clears the saved token and retries
 * through reconnect, which uses a saved token or fetches a new one from the server. Incoming
 * messages arrive through MessageReceiveListener into handleReceivedMessage, and the send helpers
 * wrap each custom content in a private-conversation Message.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.PermissionUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.dao.NoticeDao;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.NoticeInfo;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.video.CallSignalManager;

import com.google.gson.Gson;

import rx.Subscription;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;

import java.util.Iterator;
import java.util.List;

/**
 * All state and methods are static, so the class is used without instances.
 */
public class ImManager {

    /**
     * Counts retries after a rejected token. Only init resets it, so one init allows at most three
     * retries, even when successful connects happen in between.
     */
    private static int reconnectCount;
    /**
     * Holds the token request in flight, so fetchTokenAndConnect can cancel an older one before
     * starting another; it is set to null once a result arrives.
     */
    private static Subscription pendingRequest;
    /**
     * Saved by init and read by handleReceivedMessage and onTokenIncorrect, so init must run
     * before any message or connect callback arrives.
     */
    private static Context appContext;


    public static void init(Context context) {
        reconnectCount = 0;
        // The application Context is kept rather than the given one, so a passed-in Activity is
        // not held by the static field.
        appContext = context.getApplicationContext();
        // Push registration uses the app's fixed id and key and happens before the SDK itself is
        // initialised.
        RongPushClient.registerMiPush(context.getApplicationContext(), "2882303761517516370",
                "5661751691370");
        // RongIM.init must come before every RongIM.getInstance call below.
        RongIM.init(context.getApplicationContext(), "pkfcgjstfgpl8");
        // Makes the SDK carry the sender's UserInfo inside each message content, which both the
        // send listener and handleReceivedMessage read.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        // All registrations share one try, so an exception skips the remaining ones and is only
        // printed, and init carries on.
        try {
            // register vendor message
            RongIM.registerMessageType(RedPacketMessage.class);
            RongIM.registerMessageType(VideoMessage.class);
            RongIM.registerMessageType(CallMessage.class);
            // custom command message
            RongIM.registerMessageType(AstraeaCommandMessage.class);
            RongIM.registerMessageType(CommandMessage.class);
            RongIM.registerMessageType(NotificationMessage.class);
            // Each provider draws its message type in the chat list; the types themselves are
            // registered above.
            RongIM.getInstance().registerMessageTemplate(new RedPacketMessageProvider());
            RongIM.getInstance().registerMessageTemplate(new VideoMessageProvider());
            RongIM.getInstance().registerMessageTemplate(new CallMessageProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // replace the default extension module with the custom one
        RongExtensionManager manager = RongExtensionManager.getInstance();
        List<IExtensionModule> modules = manager.getExtensionModules();
        if (modules != null) {
            IExtensionModule defaultModule = null;
            for (IExtensionModule module : modules) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            // The custom module is registered only when a default one was found, so otherwise the
            // SDK's module list stays as it is.
            if (defaultModule != null) {
                manager.unregisterExtensionModule(defaultModule);
                manager.registerExtensionModule(new CustomExtensionModule());
            }
        }
        RongIM.getInstance().setOnReceiveMessageListener(MessageReceiveListener.getInstance());
    }

    /**
     * Handles every incoming message and always returns false. Command messages go to
     * CallSignalManager only while fresh; notifications become notices. For other messages, the user info attached by the sender
     * updates the local cache.
     */
    static boolean handleReceivedMessage(Message message, int left) {
        // A message with no content is skipped and still returns false.
        if (message.getContent() != null) {
            if (message.getContent() instanceof AstraeaCommandMessage) {
                // only commands sent within the last five minutes are handled
                if (System.currentTimeMillis() - message.getSentTime() < 5 * 60 * 1000) {
                    CallSignalManager.getInstance(appContext).onCommandMessage((AstraeaCommandMessage) message
                            .getContent());
                }
            } else if (message.getContent() instanceof NotificationMessage) {
                // a notice for the moments (comments, likes): stored, counted for the feed's header
                NoticeInfo notice = new Gson().fromJson(((NotificationMessage) message.getContent()).msg, NoticeInfo.class);
                if (notice != null) {
                    NoticeDao.getInstance(appContext).insertNotice(notice);
                    // The newest notice and a counter are kept in AppState, and then a RangeEvent
                    // with code 10004 goes out on the bus.
                    AppState.notice = notice;
                    AppState.syncCounter++;
                    BusProvider.getInstance().post(new RangeEvent(10004));
                }
            } else {
                UserInfo ui = message.getContent().getUserInfo();
                // A profile is taken only when its id matches the sender id, so one message cannot
                // change another user's cache entry.
                if (ui != null && TextUtils.equals(ui.getUserId(), message.getSenderUserId())) {
                    UserInfo cached = RongUserInfoManager.getInstance().getUserInfo(ui.getUserId());
                    if (cached != null) {
                        // Portraits are compared by URI path only, so two links that differ just
                        // in scheme or host count as equal and cause no refresh.
                        if (!TextUtils.equals(cached.getName(), ui.getName()) ||
                                !TextUtils.equals(portraitPath(cached), portraitPath(ui))) {
                            RongIM.getInstance().refreshUserInfoCache(ui);
                        }
                    } else {
                        RongIM.getInstance().refreshUserInfoCache(ui);
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns null when user_id is empty. An avatar without "http" is treated as a relative key,
     * so "a/b.jpg" becomes baseUrl + "a/b.jpg", as the other screens build it.
     */
    public static UserInfo toRongUserInfo(com.calnotix.astraea.model.entity.UserInfo user) {
        if (TextUtils.isEmpty(user.user_id)) return null;
        String avatar = user.avatar;
        // contains matches anywhere in the string, so https links and any value holding http are
        // kept as they are. An empty or null avatar gives a null portrait Uri.
        if (!TextUtils.isEmpty(avatar) && !avatar.contains("http")) {
            avatar = ImageLoader.baseUrl + avatar;
        }
        return new UserInfo(user.user_id, user.nickname, TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
    }

    /**
     * A user without an avatar has no portrait.
     */
    private static String portraitPath(UserInfo user) {
        // Only the path part is returned, so scheme, host and query play no part in comparisons;
        // for example, two links that both end in /a/b.jpg match.
        return user.getPortraitUri() == null ? null : user.getPortraitUri().getPath();
    }

    /**
     * Starts the session with the token. All follow-up work happens in the callback, whether it
     * succeeds, the token is rejected or an error occurs.
     */
    public static void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                Logger.log("IMModel", "RongIM connect success: " + id);

                // The send listener is installed on each successful connect, never before one.
                RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                    @Override
                    public Message onSend(Message message) {
                        // Command messages pass through unchanged; every other message gets the
                        // current user's profile.
                        if (message.getContent() != null &&
                                !(message.getContent() instanceof AstraeaCommandMessage)) {
                            boolean needSigUser = false;
                            // The profile is rebuilt from UserManager on every send, so a changed
                            // name or avatar applies from the next message.
                            UserInfo dst = toRongUserInfo(UserManager.getUser());
                            UserInfo user = message.getContent().getUserInfo();
                            // The content's profile is replaced when it is missing or differs in
                            // id, name or portrait path; an equal one stays in place.
                            if (user == null ||
                                    !TextUtils.equals(user.getUserId(), dst.getUserId()) ||
                                    !TextUtils.equals(user.getName(), dst.getName()) ||
                                    !TextUtils.equals(portraitPath(user), portraitPath(dst))) {
                                needSigUser = true;
                            }
                            if (needSigUser) {
                                message.getContent().setUserInfo(dst);
                            }

                            // The local cache entry for the current user is also refreshed when it
                            // is absent or differs, so it matches what is sent.
                            user = RongUserInfoManager.getInstance().getUserInfo(dst.getUserId());
                            if (user == null) {
                                RongIM.getInstance().refreshUserInfoCache(dst);
                            } else {
                                if (!TextUtils.equals(user.getName(), dst.getName()) ||
                                        !TextUtils.equals(portraitPath(user), portraitPath(dst))) {
                                    RongIM.getInstance().refreshUserInfoCache(dst);
                                }
                            }
                        }
                        // The same message object is returned, changed in place.
                        return message;
                    }

                    @Override
                    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                        return false;
                    }
                });

                UserInfo ui;
                // An IllegalStateException from building or setting the current user is only
                // printed, and the remaining setup still runs.
                try {
                    ui = ImManager.toRongUserInfo(UserManager.getUser());
                    RongIM.getInstance().setCurrentUserInfo(ui);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
                RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目
                RongUserInfoManager.getInstance().setIsCacheUserInfo(true);
                // A RangeEvent with code 10002 is posted on the bus as the last step of a
                // successful connect.
                BusProvider.getInstance().post(new RangeEvent(10002));
            }

            @Override
            public void onTokenIncorrect() {
                Logger.log("IMModel", "onTokenIncorrect");
                // Saves null as this user's token, so reconnect, on reading an empty token,
                // fetches a new one instead of reusing the rejected one.
                PermissionUtils.saveImToken(appContext, UserManager.getUser().user_id, null);
                // Starting from 0, the first three rejections raise the count to 1, 2 and 3 and
                // each retries; a fourth rejection stops, until init runs again.
                if (reconnectCount < 3) {
                    ++reconnectCount;
                    reconnect(appContext);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Other connect errors are only logged, and nothing retries here.
                Logger.log("IMModel", "RongIM connect error: " + errorCode.getMessage());
            }
        });
    }

    /**
     * Uses the token saved for the current user's id when there is one, and otherwise asks the
     * server.
     */
    public static void reconnect(Context context) {
        String token = PermissionUtils.getImToken(context, UserManager.getUser().user_id);
        if (!TextUtils.isEmpty(token)) {
            connect(token);
        } else {
            fetchTokenAndConnect(context);
        }
    }

    public static void fetchTokenAndConnect(final Context context) {
        // Cancelling the earlier request first means only the latest fetch can save a token and
        // connect.
        RxUtil.unsubscribe(pendingRequest);
        pendingRequest = ApiHolder.getMainApi().getImToken()
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.STR_OBJ>() {
                    @Override
                    public void onResult(Messages.STR_OBJ str_obj, int code) {
                        pendingRequest = null;
                        // A reply without a token, or with an empty one, is ignored: nothing is
                        // saved and no connect follows.
                        if (str_obj != null && str_obj.data != null && !TextUtils.isEmpty(str_obj.data.result)) {
                            // The token is saved under the user's id before connecting, so a later
                            // reconnect can reuse it.
                            PermissionUtils.saveImToken(context, UserManager.getUser().user_id, str_obj.data
                                    .result);
                            connect(str_obj.data.result);
                        }
                    }
                });
    }

    public static void logout() {
        // logout is skipped when getInstance returns null.
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.logout();
        }
    }

    /**
     * Sends the video as a private message to uid with a fixed push text. The callbacks are empty,
     * so a failed send is not reported.
     */
    public static void sendVideoMessage(VideoBean video, String uid) {
        VideoMessage vm = new VideoMessage(video);
        Message msg = Message.obtain(uid, Conversation.ConversationType.PRIVATE, vm);
        RongIM.getInstance().sendMessage(msg, "您收到了一条视频消息", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * The amount goes into the message as given; the provider prints it with String.valueOf, so
     * 500 shows as 500.
     */
    public static void sendRedPacketMessage(String uid, String desc, long amount) {
        RedPacketMessage vm = new RedPacketMessage(desc, amount);
        Message msg = Message.obtain(uid, Conversation.ConversationType.PRIVATE, vm);
        RongIM.getInstance().sendMessage(msg, "您收到了一笔打赏", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }


    /**
     * Sends a call record to targetId with no push text; the callbacks only write debug logs.
     */
    public static void sendCallMessage(String targetId, final int callType, final long time) {
        final CallMessage callMessage = new CallMessage(callType, time);
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, callMessage);
        RongIM.getInstance().sendMessage(message, null,
                null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        // Logs the content captured from the enclosing method, not the message
                        // passed to the callback.
                        Log.d("IMModel", "msg:" + callMessage);
                    }

                    @Override
                    public void onSuccess(Message message) {
                        Log.d("IMModel", "message:" + message);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode
                    ) {
                        Log.d("IMModel", "errorCode:" + errorCode);
                    }
                });
    }

    /**
     * Sends a command to targetId. The send listener passes these through without attaching the
     * user's profile, and the callbacks are empty.
     */
    public static void sendCommandMessage(AstraeaCommandMessage commandMessage, String targetId) {
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                commandMessage);
        RongIM.getInstance().sendMessage(message, "", null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

}
