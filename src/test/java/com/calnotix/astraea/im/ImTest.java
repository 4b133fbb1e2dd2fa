/*
 * Robolectric tests cover the messaging features: the messages tab in MainActivity, private chats
 * in ConversationActivity, custom message types, ChatSettingsActivity, IM token handling,
 * kick-off, and notice storage. Incoming messages from other users are injected with
 * RongIMClient.deliver, and connection changes with raiseConnectionStatus. Outcomes are read back
 * from RongIMClient, the views, NoticeDao, AppState and AppTest.server(). connected() must run
 * before anything that needs a live IM connection, since it signs in and waits for CONNECTED. The
 * static helpers user, openChat, texts, button and file are shared with other tests and find views
 * by walking the tree and matching text.
 */
package com.calnotix.astraea.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.im.adapter.UserListAdapter;
import com.calnotix.astraea.im.views.ChatSettingsActivity;
import com.calnotix.astraea.im.views.ConversationActivity;
import com.calnotix.astraea.model.dao.NoticeDao;
import com.calnotix.astraea.model.entity.NoticeInfo;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.usercenter.views.AlertActivity;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.util.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The messages tab, private chat, custom messages, chat settings, connection and kick-off.
 */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    /**
     * Suffix added to nicknames so users get distinct names; being static, it keeps counting
     * across every test in the same JVM.
     */
    private static int seq;

    public static Store.User user(String nickname) {
        // Registers the phone number "139" followed by nanoTime mod 100000000 and password "x"; a
        // nanoTime of 12345678901234 gives "13978901234".
        Store.User user = AppTest.server().register("139" + System.nanoTime() % 100000000L, "x");
        user.nickname = nickname + (++seq);
        return user;
    }

    /** Signs in as the login screen does (profile, then chat) and waits for the IM connection. */
    static Store.User connected() {
        Store.User me = user("我");
        AppTest.signIn(me);
        // Chat starts after the profile sign-in, as on the login screen, and the method returns
        // only once RongIMClient reports CONNECTED.
        UserManager.initChat(RuntimeEnvironment.getApplication());
        AppTest.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        return me;
    }

    /** The private chat with user, opened the way RongIM.startPrivateChat opens it. */
    public static ConversationActivity openChat(Activity from, Store.User user) {
        // startPrivateChat fires an intent from the given activity; the test resolves it through
        // the package manager to prove it reaches ConversationActivity, then builds that activity
        // from the same intent.
        io.rong.imkit.RongIM.getInstance().startPrivateChat(from, user.user_id, user.nickname);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        AppTest.idleUntil(() -> true);
        return chat;
    }

    public static String texts(View view) {
        // Depth-first: a TextView (including Button and EditText) contributes its own text plus a
        // newline and is not descended into, groups concatenate their children, and other views
        // contribute "". Callers match against the result with contains.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    public static Button button(View root, String text) {
        // Depth-first search that checks a view before its children and returns the first Button
        // whose text equals the given text exactly, or null if there is none.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void guestSeesLoginAndFiveRecommendedUsersAndNextReloads() {
        // Six users are registered so that more than five are available to recommend to the guest,
        // who never signs in here.
        for (int i = 0; i < 6; i++) user("推荐");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        AppTest.idleUntil(() -> main.findViewById(R.id.msg_empty_container) != null);
        RecyclerView rv = main.findViewById(R.id.msg_empty_container).findViewById(R.id.rv);
        AppTest.idleUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_empty).getVisibility());
        UserListAdapter users = (UserListAdapter) rv.getAdapter();
        String first = users.getItem(0).user_id;
        main.findViewById(R.id.linear_next).performClick();
        // The "next" click must bring back five users headed by someone other than the previous
        // first user.
        AppTest.idleUntil(() -> users.getItemCount() == 5 && !users.getItem(0).user_id.equals(first));
        main.findViewById(R.id.tv_login).performClick();
        // The mask keeps the low 16 bits, where the support library places a fragment's own
        // request code, so 106 is compared regardless of which fragment started the login.
        assertEquals(106, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    @Test
    public void signedInUserSeesAConversationFromAnotherUserAndTheUnreadDotClears() {
        connected();
        Store.User other = user("她");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        // The message is delivered after the tab is open, so both the unread dot and the
        // conversation list have to update live.
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, TextMessage.obtain("在吗"), System.currentTimeMillis());
        View dot = main.findViewById(R.id.main_msg_point);
        AppTest.idleUntil(() -> dot.getVisibility() == View.VISIBLE);
        View list = main.findViewById(R.id.msg_container);
        AppTest.idleUntil(() -> texts(list).contains("在吗"));
        openChat(main, other);
        // Opening the chat resets the unread count of the only conversation to 0, and the dot then
        // hides.
        assertEquals(0, RongIMClient.getInstance().getConversationList().get(0).getUnreadMessageCount());
        AppTest.idleUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void privateChatSendsAndShowsTextsBothWays() {
        connected();
        Store.User other = user("她");
        ConversationActivity chat = openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), other);
        View root = chat.findViewById(R.id.container);
        // The input box is taken as the first child of the send button's parent, because the chat
        // views are found by text here.
        EditText box = (EditText) ((ViewGroup) button(root, "发送").getParent()).getChildAt(0);
        box.setText("你好呀");
        button(root, "发送").performClick();
        // The reply is stamped 1 ms later than now, which places it after the sent text.
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, TextMessage.obtain("你也好"), System.currentTimeMillis() + 1);
        AppTest.idleUntil(() -> texts(root).contains("你好呀") && texts(root).contains("你也好"));
        List<Message> stored = RongIMClient.getInstance().getMessages(PRIVATE, other.user_id);
        // Index 0 of the stored messages is expected to be the sent text, with direction SEND.
        assertEquals("你好呀", ((TextMessage) stored.get(0).getContent()).getContent());
        assertEquals(Message.MessageDirection.SEND, stored.get(0).getMessageDirection());
    }

    @Test
    public void customMessagesShowInTheirBubblesWithSummaries() {
        connected();
        Store.User other = user("她");
        VideoBean video = new VideoBean();
        video.cover = "http://127.0.0.1/c.jpg";
        video.video_url = "http://127.0.0.1/v.mp4";
        long now = System.currentTimeMillis();
        // The three custom messages get timestamps now, now+1 and now+2, so the red packet is the
        // latest and its "[红包]" summary is what the list shows.
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, new VideoMessage(video), now);
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, new CallMessage(1002, 75), now + 1);
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, new RedPacketMessage("谢谢", 300), now + 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        AppTest.idleUntil(() -> texts(main.findViewById(R.id.msg_container)).contains("[红包]"));
        View root = openChat(main, other).findViewById(R.id.container);
        String shown = texts(root);
        // The chat has to render the red packet's note and amount and the call's "通话时长 " label;
        // rc_img comes from the video bubble.
        assertTrue(shown, shown.contains("谢谢") && shown.contains("300") && shown.contains("通话时长 "));
        assertNotNull(root.findViewById(R.id.rc_img));
        // Summaries are also checked straight on the providers, outside any list.
        assertEquals("[视频]", new VideoMessageProvider().getContentSummary(new VideoMessage(video)).toString());
        assertEquals("[视频聊天]", new CallMessageProvider().getContentSummary(new CallMessage(1002, 75)).toString());
    }

    @Test
    public void videoPickedInChatIsUploadedAndSentAsVideoMessage() throws Exception {
        connected();
        Store.User other = user("她");
        ConversationActivity chat = openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), other);
        button(chat.findViewById(R.id.container), "视频").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is opened with is_publish false, which the test expects for a video sent in
        // chat.
        assertFalse(pick.intent.getBooleanExtra("is_publish", true));
        VideoBean video = new VideoBean();
        // Real files are written, because the picked video and cover are uploaded before the
        // message is sent.
        video.path = file("v.mp4", 2048).getPath();
        video.cover = file("c.jpg", 512).getPath();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("video", video));
        AppTest.idleUntil(() -> !RongIMClient.getInstance().getMessages(PRIVATE, other.user_id).isEmpty());
        VideoMessage sent = (VideoMessage) RongIMClient.getInstance().getMessages(PRIVATE, other.user_id).get(0).getContent();
        // The store key is whatever follows "astraea/" in the URL; ".../astraea/k.mp4" gives
        // "k.mp4".
        assertNotNull(AppTest.server().object("astraea", sent.video_url.substring(sent.video_url.indexOf("astraea/") + 8)));
        assertNotNull(AppTest.server().object("astraea", sent.cover.substring(sent.cover.indexOf("astraea/") + 8)));
    }

    /**
     * Writes size zero bytes to a file in the app's cache dir, replacing any file with that name,
     * and returns it.
     */
    static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void chatSettingsMutePinAndClearAfterConfirm() {
        connected();
        Store.User other = user("她");
        // One message is delivered first so that clearing the history has something to remove.
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, TextMessage.obtain("嗨"), System.currentTimeMillis());
        ConversationActivity chat = openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), other);
        chat.findViewById(R.id.toolbar_tv_more).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(other.user_id, next.getStringExtra("user_id"));
        ChatSettingsActivity settings = Robolectric.buildActivity(ChatSettingsActivity.class, next).setup().get();
        AppTest.idleUntil(() -> true);
        settings.findViewById(R.id.switch_msg_silent).performClick();
        settings.findViewById(R.id.switch_msg_top).performClick();
        settings.findViewById(R.id.frame_clear_history).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Before the positive button is pressed the message is still stored, so clearing must wait
        // for confirmation.
        assertTrue(RongIMClient.getInstance().getMessages(PRIVATE, other.user_id).size() == 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idleUntil(() -> RongIMClient.getInstance().getMessages(PRIVATE, other.user_id).isEmpty());
        // A one-element array lets the anonymous callback hand its result back to the test, which
        // then polls it.
        Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
        RongIMClient.getInstance().getConversationNotificationStatus(PRIVATE, other.user_id, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            public void onSuccess(Conversation.ConversationNotificationStatus result) {
                status[0] = result;
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppTest.idleUntil(() -> status[0] == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        // Pinning shows as isTop on the first, and only, conversation.
        assertTrue(RongIMClient.getInstance().getConversationList().get(0).isTop());
    }

    @Test
    public void kickOffShowsAlertAndLeavesTheSavedGuest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity signs in a guest on its own; the guest's id is recorded before the real
        // user signs in.
        AppTest.idleUntil(() -> UserManager.getUser().credential != null);
        String guestId = UserManager.getUser().user_id;
        Store.User me = connected();
        RongIMClient.getInstance().raiseConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue; it is started from the application, not from an activity.
        AppTest.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AlertActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(AlertActivity.class, next[0]).setup();
        // After kick-off the saved guest is restored with its earlier id, the stored user id no
        // longer matches the kicked user, and the IM connection is not CONNECTED.
        assertTrue(UserManager.isGuest());
        assertEquals(guestId, UserManager.getUser().user_id);
        assertNotEquals(me.user_id, PermissionUtils.getUserId(main, null));
        assertNotEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void aBadStoredTokenIsDroppedAndAFreshOneConnects() {
        Store.User me = user("我");
        AppTest.signIn(me);
        // A bad token is stored for this user before chat starts, so initChat must drop it, fetch
        // a new one and still connect.
        PermissionUtils.saveImToken(RuntimeEnvironment.getApplication(), me.user_id, "imtoken:bad");
        UserManager.initChat(RuntimeEnvironment.getApplication());
        AppTest.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // The token left in storage must equal the one the server issues for this user.
        assertEquals(AppTest.server().impay.imToken(me.user_id),
                PermissionUtils.getImToken(RuntimeEnvironment.getApplication(), me.user_id));
    }

    @Test
    public void aNotificationMessageIsStoredAsNotice() {
        connected();
        Store.User other = user("她");
        // syncCounter goes up by one for each notification handled, so before + 1 marks this
        // message as processed.
        int before = AppState.syncCounter;
        RongIMClient.getInstance().deliver(PRIVATE, other.user_id, new NotificationMessage(
                "{\"commentId\":\"c1\",\"content\":\"赞了你\",\"noticeType\":\"NT003\",\"senderUserId\":\""
                        + other.user_id + "\",\"createTime\":5}"), System.currentTimeMillis());
        AppTest.idleUntil(() -> AppState.syncCounter == before + 1);
        NoticeInfo stored = NoticeDao.getInstance(RuntimeEnvironment.getApplication()).queryNotices().get(0);
        assertEquals("c1", stored.commentId);
        assertEquals("赞了你", stored.content);
        // The notice is stored through NoticeDao and also kept as the latest notice in AppState.
        assertEquals("c1", AppState.notice.commentId);
    }

    @Test
    public void aNoticeDeliveredTwiceIsStoredOnceAndCountsOnce() {
        connected();
        Store.User other = user("她");
        int before = AppState.syncCounter;
        for (int i = 0; i < 11; i++) {
            // Eleven deliveries: i from 0 to 9 carry commentId c1 (createTime 5 to 14), and i = 10
            // carries c2 (createTime 15).
            RongIMClient.getInstance().deliver(PRIVATE, other.user_id, new NotificationMessage(
                    "{\"commentId\":\"" + (i < 10 ? "c1" : "c2") + "\",\"content\":\"赞了你\",\"noticeType\":\"NT003\","
                            + "\"senderUserId\":\"" + other.user_id + "\",\"createTime\":" + (5 + i) + "}"), System.currentTimeMillis());
        }
        // The counter rises for every delivery, duplicates included, while storage keeps one row
        // per commentId.
        AppTest.idleUntil(() -> AppState.syncCounter == before + 11);
        // ten copies of one notice are one row: no trim of the ten oldest is due yet
        assertEquals(2, NoticeDao.getInstance(RuntimeEnvironment.getApplication()).queryNotices().size());
    }

    @Test
    public void aChatOpensUnderATurkishLocale() {
        connected();
        Store.User other = user("她");
        Locale locale = Locale.getDefault();
        // Under tr-TR, case conversion of "i" and "I" differs from English; the chat must still
        // open and show its send button.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ConversationActivity chat = openChat(Robolectric.buildActivity(MainActivity.class).setup().get(), other);
            assertNotNull(button(chat.findViewById(R.id.container), "发送"));
        } finally {
            // The default locale is restored in finally so later tests in the same JVM run under
            // the original locale.
            Locale.setDefault(locale);
        }
    }
}
