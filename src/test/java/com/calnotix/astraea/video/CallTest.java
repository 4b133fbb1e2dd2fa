/*
 * Plays both ends of one-to-one video calls in one process. The app signs in as either caller or
 * host. The other party's commands are injected as received IM messages, and the app's outgoing
 * commands and saved call records are read back from the IM client. Apart from the encryption
 * test, each test reaches a call through ringOut or ringIn, and callAnswered builds on ringOut to
 * reach a running call. Ringing and billing timers move only through tick, which advances the test
 * scheduler installed in users and then drains the main looper. Balances live on the server's user
 * objects, so assertions read them directly once the app's requests finish.
 */
package com.calnotix.astraea.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.CryptoUtils;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.CallMessage;
import com.calnotix.astraea.im.views.ConversationActivity;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.GiftInfo;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.backend.CallApi;
import com.calnotix.backend.Store;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * One-to-one video calls: ringing out from a chat, the incoming screen, the call with its billing
 * and controls, gifts. The app's timers (ringing, billing) run on a test clock; the other side of
 * each call is played over the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * A virtual clock; its time moves only when tick advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User caller;
    private Store.User host;

    @Before
    public void users() {
        // RxJava's computation scheduler, the default for its timers and intervals, is replaced by
        // the test clock. Ringing and billing then wait for tick instead of real time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        caller = user("阿明", 0);
        // The caller starts with 1000 and the host charges 100 on both fee fields. The billing
        // test traces these to 900 and 100 on answer, then 850 and 150 after 61 seconds.
        caller.total_balance = 1000;
        host = user("小美", 1);
        host.fee_standard = 100;
        host.live.fee_standard = 100;
    }

    @After
    public void realTime() {
        // Hooks are reset so the next test gets real schedulers again, and the window property set
        // by the gift-history test is cleared.
        RxJavaHooks.reset();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void callFromChatRingsOutAndCancelTellsHostAndRecordsIt() {
        Intent waiting = ringOut();
        AstraeaCommandMessage invite = lastCommandTo(host);
        // The invite reaches the host with code 101 and names the caller as its sender.
        assertEquals(101, invite.code);
        assertEquals(caller.user_id, invite.income_user.user_id);
        assertEquals(CallWaitingActivity.class.getName(), waiting.getComponent().getClassName());
        assertEquals(invite.channel_name, waiting.getStringExtra("channel"));
        // The server must already know the call's channel by the time the waiting screen opens.
        assertNotNull(CallApi.call(invite.channel_name));
        // The waiting screen is given a channel key that differs from the one in the invite.
        assertNotEquals(invite.channel_key, waiting.getStringExtra("channel_key"));

        ActivityController<CallWaitingActivity> screen = Robolectric.buildActivity(CallWaitingActivity.class, waiting).setup();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.cancel).getVisibility());
        screen.get().findViewById(R.id.cancel).performClick();
        assertEquals(103, lastCommandTo(host).code);
        AppTest.idleUntil(() -> lastRecordWith(host) != null);
        assertEquals(CallMessage.CANCEL_BY_CALLER, lastRecordWith(host).code);
        // Destroying the screen must also clear the call state held by the signal manager.
        screen.pause().stop().destroy();
        assertFalse(CallSignalManager.getInstance(app).inCall);
    }

    @Test
    public void unansweredCallTimesOutAfter45Seconds() {
        ActivityController<CallWaitingActivity> screen = Robolectric.buildActivity(CallWaitingActivity.class, ringOut()).setup();
        // After 44 of the 45 seconds the screen is still ringing; the 45th tick ends it.
        tick(44);
        assertFalse(screen.get().isFinishing());
        tick(1);
        assertTrue(screen.get().isFinishing());
        assertEquals(106, lastCommandTo(host).code);
        assertEquals("对方未应答", ShadowToast.getTextOfLatestToast());
        AppTest.idleUntil(() -> lastRecordWith(host) != null);
        assertEquals(CallMessage.TIME_OUT, lastRecordWith(host).code);
    }

    @Test
    public void incomingCallRingsAndRefusalTellsCaller() {
        CallWaitingActivity screen = Robolectric.buildActivity(CallWaitingActivity.class, ringIn()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_choice).getVisibility());
        assertEquals(caller.nickname, ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
        screen.findViewById(R.id.refuse).performClick();
        // Refusing sends code 105 back to the caller and closes the incoming screen.
        assertEquals(105, lastCommandTo(caller).code);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void acceptOpensTheCallAndAnotherCallerGetsBusy() {
        ActivityController<CallWaitingActivity> screen = Robolectric.buildActivity(CallWaitingActivity.class, ringIn()).setup();
        screen.get().findViewById(R.id.accept).performClick();
        // Accepting tells the caller with 10001 and opens the call screen with page_id 1 on this
        // side.
        assertEquals(10001, lastCommandTo(caller).code);
        Intent chat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("page_id", 0));
        screen.pause().stop().destroy();
        // Setting up the call screen puts this device in a call, which the next invite must find.
        Robolectric.buildActivity(VideoChatActivity.class, chat).setup();

        Store.User other = user("阿强", 0);
        receive(other, command(101, other));
        // A second caller gets 10003, and no screen opens for them.
        assertEquals(10003, lastCommandTo(other).code);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callBillsWhileItRunsAndHangUpRecordsItsLength() {
        ActivityController<VideoChatActivity> call = callAnswered();
        VideoChatActivity screen = call.get();
        CallApi.Call onServer = CallApi.call(screen.getIntent().getStringExtra("channel"));
        // Answering bills 100 at once: the caller goes from 1000 to 900 and the host from 0 to
        // 100.
        assertEquals(900, caller.total_balance);
        assertEquals(100, host.total_balance);

        // the server's clock is the real one: the call started 61 s ago for it as for the app
        onServer.startedAt -= 61000;
        tick(61);
        // After 61 s a further 50 is taken, so the caller goes from 900 to 850, and the fee shown
        // is the running total of 150.
        AppTest.idleUntil(() -> caller.total_balance == 850);
        assertEquals("150", ((TextView) screen.findViewById(R.id.tv_call_fee)).getText().toString());

        screen.findViewById(R.id.mute_audio).performClick();
        assertTrue(RtcEngine.last().isLocalAudioMuted());
        screen.findViewById(R.id.switch_camera).performClick();
        assertFalse(RtcEngine.last().isFrontCamera());
        screen.findViewById(R.id.mute_video).performClick();
        assertTrue(RtcEngine.last().isLocalVideoMuted());
        // Turning the camera off tells the host with 10005.
        assertEquals(10005, lastCommandTo(host).code);

        screen.findViewById(R.id.end_call).performClick();
        assertEquals(103, lastCommandTo(host).code);
        // Hanging up sends 103, and the test waits for the server to mark the call ended before
        // destroying the screen.
        AppTest.idleUntil(() -> onServer.ended);
        call.pause().stop().destroy();
        AppTest.idleUntil(() -> lastRecordWith(host) != null);
        assertEquals(CallMessage.CALL_END, lastRecordWith(host).code);
        // The recorded duration is the 61 s the server saw, and the host keeps the 150 paid.
        assertEquals(61, lastRecordWith(host).duration);
        assertEquals(150, host.total_balance);
    }

    @Test
    public void lowBalanceOffersRechargeAndNoBalanceHangsUp() {
        // A balance of 100 covers only the first charge of 100 traced in the billing test.
        caller.total_balance = 100;
        VideoChatActivity screen = callAnswered().get();
        // tick(0) runs only what is due now without moving the clock, so zero-delay work runs and
        // raises the recharge prompt.
        tick(0);
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RechargeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // At 61 s the balance cannot pay the next charge, which brings a toast, the screen
        // finishing and 103 sent to the host.
        tick(61);
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(103, lastCommandTo(host).code);
    }

    @Test
    public void bothSidesMayTurnTheirVideoOffEachUnderItsOwnCover() {
        VideoChatActivity screen = callAnswered().get();
        // This side's camera goes off by a tap, the other side's by a 10005 command from the host.
        screen.findViewById(R.id.mute_video).performClick();
        receive(host, command(10005, host));
        for (int id : new int[] {R.id.self_preview_container, R.id.user_preview_container}) {
            ViewGroup box = screen.findViewById(id);
            // Both the local and the remote preview must end with a plain View laid over the
            // video.
            assertEquals(View.class, box.getChildAt(box.getChildCount() - 1).getClass());
        }
    }

    @Test
    public void giftFromTheMenuIsPaidAndShownToTheHost() {
        VideoChatActivity screen = callAnswered().get();
        screen.findViewById(R.id.gifts).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView gifts = menu.findViewById(R.id.rv);
        // More than one row means the gift list has loaded past its first item.
        AppTest.idleUntil(() -> gifts.getChildCount() > 1);
        // Row 1 is the gift that is sent as giftNo "2".
        AppTest.tap(gifts, gifts.getChildAt(1));
        menu.findViewById(R.id.tv_confirm).performClick();
        AppTest.idleUntil(() -> lastCommandTo(host).code == 10004);
        assertEquals("2", lastCommandTo(host).gift.giftNo);
        // The gift costs 50, moving the caller from 900 to 850 and the host from 100 to 150.
        assertEquals(850, caller.total_balance);
        assertEquals(150, host.total_balance);
    }

    @Test
    public void hostSeesAGiftInTipTotalAndHistory() {
        ActivityController<CallWaitingActivity> waiting = Robolectric.buildActivity(CallWaitingActivity.class, ringIn()).setup();
        waiting.get().findViewById(R.id.accept).performClick();
        // Fresco loads only into a shown drawee, and only a window marked visible shows its views.
        // Fresco's native memory can't load here and its decoder needs bitmap reuse, which the
        // shadow BitmapFactory lacks: images stay on the Java heap and are decoded plainly.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), bitmap -> { }, quality, 0))
                .build());
        VideoChatActivity screen = Robolectric.buildActivity(VideoChatActivity.class,
                shadowOf(waiting.get()).getNextStartedActivity()).setup().get();
        RecyclerView history = screen.findViewById(R.id.rv_history);
        // All four history entries must load before the gift arrives, so the gift's effect can be
        // checked against them.
        AppTest.idleUntil(() -> history.getAdapter().getItemCount() == 4);

        // A gift command as the caller's side sends it: price 50, count 1.
        AstraeaCommandMessage gift = command(10004, caller);
        gift.gift = new GiftInfo();
        gift.gift.giftNo = "2";
        gift.gift.price = 50;
        gift.gift.count = 1;
        gift.gift.href = "static/gift/2.png";
        receive(caller, gift);
        TextView tips = screen.findViewById(R.id.tv_tip_fee);
        // The tip total must read 50, one gift at price 50.
        AppTest.idleUntil(() -> "50".equals(tips.getText().toString()));
        // The history entry at index 1 must count one gift.
        assertEquals(1, ((GiftCountAdapter) history.getAdapter()).getData().get(1).count);
    }

    @Test
    public void callEventPayloadsDecryptOnlyWithTheSharedKey() {
        String plain = "{\"sessionType\":\"101\",\"nickname\":\"小美\"}";
        String once = CryptoUtils.encrypt(plain);
        // Encrypting the same text twice gives different output, yet the output decrypts back to
        // the plain text.
        assertNotEquals(once, CryptoUtils.encrypt(plain));
        assertEquals(plain, CryptoUtils.decrypt(once));
        // Text that was not encrypted with this key decrypts to the empty string instead of
        // throwing.
        assertEquals("", CryptoUtils.decrypt("bm90IGEgcGF5bG9hZCBvZiB0aGlzIGtleSEhISEhISEhISE="));
    }

    private Store.User user(String nickname, int role) {
        // The account name is built from nanoTime, so every user is new on the shared server.
        Store.User user = AppTest.server().register("1" + System.nanoTime(), "pwd");
        user.nickname = nickname;
        user.role_id = role;
        return user;
    }

    /** Signs user in as the app does and waits for the IM connection that calls go over. */
    private void signIn(Store.User user) {
        AppTest.signIn(user);
        // The IM connection is set up separately from signing in; call commands cannot pass until
        // it reports CONNECTED.
        UserManager.initChat(app);
        AppTest.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** The caller calls the host from their chat (fee prompt confirmed); the waiting screen's intent. */
    private Intent ringOut() {
        signIn(caller);
        Intent intent = new Intent(app, ConversationActivity.class).setData(Uri.parse(
                "rong://com.calnotix.astraea/conversation/private?targetId=" + host.user_id + "&title=" + host.nickname));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // The click is repeated on each poll until a dialog shows, so it does not matter when the
        // button starts responding.
        AppTest.idleUntil(() -> {
            chat.findViewById(R.id.start_call).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        // Confirming the fee prompt is what starts the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // A one-element array lets the lambda hand the intent back, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        AppTest.idleUntil(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The host, signed in, gets the caller's invite; the incoming screen's intent. */
    private Intent ringIn() {
        signIn(host);
        AstraeaCommandMessage invite = command(101, caller);
        // A fresh channel name per test keeps invites distinct on the server.
        invite.channel_name = "ch" + System.nanoTime();
        invite.channel_key = "key";
        receive(caller, invite);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallWaitingActivity.class.getName(), next.getComponent().getClassName());
        // page_id 1 marks the receiving side; callAnswered checks 0 for the calling side.
        assertEquals(1, next.getIntExtra("page_id", 0));
        return next;
    }

    /** The host accepts the caller's call and joins the channel; billing has started. */
    private ActivityController<VideoChatActivity> callAnswered() {
        ActivityController<CallWaitingActivity> waiting = Robolectric.buildActivity(CallWaitingActivity.class, ringOut()).setup();
        // The host's acceptance arrives as 10001. It must finish the waiting screen and start the
        // call screen.
        receive(host, command(10001, host));
        assertTrue(waiting.get().isFinishing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(0, chat.getIntExtra("page_id", 1));
        waiting.pause().stop().destroy();
        ActivityController<VideoChatActivity> call = Robolectric.buildActivity(VideoChatActivity.class, chat).setup();
        // Waits until the app has joined a channel in the RTC engine.
        AppTest.idleUntil(() -> RtcEngine.last().getChannel() != null);
        // The host joins with their user number as uid, so user_no must parse as an int.
        RtcEngine.last().simulateRemoteJoin(Integer.parseInt(host.user_no));
        TextView fee = call.get().findViewById(R.id.tv_call_fee);
        // A shown fee of 100 means the first charge has gone through.
        AppTest.idleUntil(() -> "100".equals(fee.getText().toString()));
        // the 30 s report subscribes on an io thread
        AppTest.idleUntil(() -> {
            // The lambda returns true at once, so this is a single real 100 ms pause that gives
            // the io thread time to run.
            Thread.sleep(100);
            return true;
        });
        return call;
    }

    /** The app's timers move on by whole seconds, the main thread handling each tick. */
    private void tick(int seconds) {
        // Runs anything already due before any advance, so tick(0) still fires zero-delay work.
        clock.triggerActions();
        for (int i = 0; i < seconds; i++) {
            // The clock moves one second at a time, so each second's main-thread work runs before
            // the next, as it would in real time.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AstraeaCommandMessage command(int code, Store.User from) {
        AstraeaCommandMessage command = new AstraeaCommandMessage(code);
        // The sender is shown as income_user, with id, number and nickname taken from the user.
        command.income_user = new CommandInfo().setUser_id(from.user_id).setUser_no(from.user_no)
                .setNickname(from.nickname);
        return command;
    }

    private void receive(Store.User from, AstraeaCommandMessage command) {
        // Delivered as arriving in the private conversation with from, stamped with the real time.
        RongIMClient.getInstance().deliver(Conversation.ConversationType.PRIVATE, from.user_id, command,
                System.currentTimeMillis());
        // Listeners post to the main thread; idling makes the command's effects visible by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AstraeaCommandMessage lastCommandTo(Store.User user) {
        AstraeaCommandMessage last = null;
        // Walks every sent message in order and keeps the last command addressed to user, or null
        // if there is none.
        for (Message message : RongIMClient.getInstance().getSentMessages()) {
            if (message.getContent() instanceof AstraeaCommandMessage && user.user_id.equals(message.getTargetId())) {
                last = (AstraeaCommandMessage) message.getContent();
            }
        }
        return last;
    }

    private static CallMessage lastRecordWith(Store.User user) {
        List<Message> messages = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, user.user_id);
        // Searches newest first, returning the most recent call record in that conversation, or
        // null when there is none.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getContent() instanceof CallMessage) {
                return (CallMessage) messages.get(i).getContent();
            }
        }
        return null;
    }
}
