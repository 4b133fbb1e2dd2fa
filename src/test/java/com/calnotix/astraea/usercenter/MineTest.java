/*
 * Tests the mine tab's entries and holds the helpers that EarningsTest also uses: newUser,
 * mineTab, text and follow. Each test registers fresh accounts on the server, with mobile numbers
 * taken from one shared counter so accounts in a run do not collide. It signs one in through
 * AppTest, clicks through the screens, builds each next activity from the intent the last one
 * started, and waits with idleUntil until the views, UserManager or the server record show the
 * result.
 */
package com.calnotix.astraea.usercenter;

import static com.calnotix.astraea.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.im.views.ConversationActivity;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.usercenter.views.BlacklistActivity;
import com.calnotix.astraea.usercenter.views.ChangeNicknameActivity;
import com.calnotix.astraea.usercenter.views.DebugActivity;
import com.calnotix.astraea.usercenter.views.MineInfoActivity;
import com.calnotix.astraea.usercenter.views.MyFansActivity;
import com.calnotix.astraea.usercenter.views.UserInfoActivity;
import com.calnotix.astraea.usercenter.views.VersionActivity;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.net.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The mine tab's jobs, each started as the tab starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Seeded from the clock, modulo 10^8, so that separate runs start from different numbers;
     * incremented once per registered user.
     */
    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** A new account on the server; role_id > 0 makes it a host. */
    static Store.User newUser(String nickname, int roleId) {
        // "13" plus 100000000 + n % 900000000 always gives a nine-digit tail, so the mobile has 11
        // digits: n = 42 gives "13100000042", and the largest tail is 999999999.
        Store.User user = AppTest.server().register("13" + (100000000L + MOBILES.incrementAndGet() % 900000000L), "pwd");
        // Appending user_id makes each nickname unique; the nickname test relies on this to find a
        // taken name and to check "old" + user_id.
        user.nickname = nickname + user.user_id;
        user.role_id = roleId;
        return user;
    }

    /** MainActivity with its mine tab shown. */
    static MainActivity mineTab() {
        // setup() takes the activity through create, start and resume. The tab tap posts work to
        // the main looper, so idling runs it before the caller reads any views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The intent is checked by class name and then used to build the target, so its extras reach
     * the new activity. If nothing was started, next is null and the test fails there.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void mineTabShowsLoginToGuestsAndTheServersProfileToUsers() {
        // No account is signed in yet at this point in the test, so the tab shows the login entry
        // and hides the nickname.
        MainActivity guest = mineTab();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.mine_tv_nickname).getVisibility());
        guest.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Store.User user = newUser("mine", 0);
        AppTest.signIn(user);
        // The counts are set on the server record after sign-in but before the tab is built. The
        // tab must fetch them, so the test waits until the balance reads 777 before checking the
        // rest.
        user.fans = 3;
        user.follows = 2;
        user.moments = 4;
        user.total_balance = 777;
        MainActivity main = mineTab();
        idleUntil(() -> text(main, R.id.mine_tv_earned).equals("777"));
        assertEquals(user.nickname, text(main, R.id.mine_tv_nickname));
        assertTrue(text(main, R.id.mine_tv_id).contains(user.user_no));
        assertEquals("3", text(main, R.id.mine_tv_fans));
        assertEquals("2", text(main, R.id.mine_tv_follows));
        assertEquals("4", text(main, R.id.mine_tv_moments));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void callSwitchSetsTheLiveStateAndARefusalPutsItBack() {
        Store.User host = newUser("host", 1);
        // Worked rate: 3 answers out of 3 + 1 calls is 75%, the prefix shown; a host's switch
        // starts checked.
        host.live.answers = 3;
        host.live.refuses = 1;
        AppTest.signIn(host);
        MainActivity main = mineTab();
        SwitchCompat callSwitch = main.findViewById(R.id.call_switch);
        assertTrue(callSwitch.isChecked());
        assertTrue(text(main, R.id.tv_accept_call_percent).startsWith("75%"));
        // Turning the switch off must set live_status to 2 both in UserManager's copy and on the
        // server's record.
        callSwitch.performClick();
        idleUntil(() -> UserManager.getUser().live.live_status == 2);
        assertEquals(2, host.live.live_status);

        // Demoting the account on the server makes the next toggle fail. The switch flips on at
        // once and goes back off only when the refusal arrives, and the status stays 2.
        host.role_id = 0;
        callSwitch.performClick();
        assertTrue(callSwitch.isChecked());
        idleUntil(() -> !callSwitch.isChecked());
        assertEquals(2, host.live.live_status);
    }

    @Test
    public void clearCacheDeletesTheFilesAndShowsZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two 3000-byte files, one in the app's cache directory and one under
        // StoragePaths.APP_DIR, show that both places are counted and cleared; the photo folder
        // has to be created before writing there.
        File cached = new File(app.getCacheDir(), "img.tmp");
        File saved = new File(StoragePaths.APP_DIR, "photo/a.jpg");
        saved.getParentFile().mkdirs();
        for (File file : new File[]{cached, saved}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[3000]);
            }
        }
        MainActivity main = mineTab();
        // other tests of this run may have left files in the app folder too
        idleUntil(() -> text(main, R.id.mine_tv_cache_size).endsWith("KB") && !text(main, R.id.mine_tv_cache_size).equals("0 KB"));
        main.findViewById(R.id.mine_frame_clear_cache).performClick();
        // After the clear the label must read exactly "0 KB", and both files must be gone.
        idleUntil(() -> text(main, R.id.mine_tv_cache_size).equals("0 KB"));
        assertFalse(cached.exists());
        assertFalse(saved.exists());
    }

    @Test
    public void nicknameIsSavedShownRefusedWhenTakenAndUnchangedJustCloses() {
        // Registered first, so that its nickname already exists when the user tries to take it.
        Store.User other = newUser("taken", 0);
        Store.User user = newUser("old", 0);
        AppTest.signIn(user);
        MainActivity main = mineTab();
        main.findViewById(R.id.frame_mine_info).performClick();
        UserInfoActivity info = follow(main, UserInfoActivity.class);
        info.findViewById(R.id.info_frame_nickname).performClick();
        // The nickname screen is started for a result, and this one request intent is reused to
        // build three separate screens: taken, changed and unchanged.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;

        ChangeNicknameActivity taken = Robolectric.buildActivity(ChangeNicknameActivity.class, request).setup().get();
        ((EditText) taken.findViewById(R.id.profile_et_nickname)).setText(other.nickname);
        taken.findViewById(R.id.toolbar_tv_more).performClick();
        // Any toast counts as the refusal. The screen must stay open and the server nickname must
        // stay as it was.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(taken.isFinishing());
        assertEquals("old" + user.user_id, user.nickname);

        ChangeNicknameActivity change = Robolectric.buildActivity(ChangeNicknameActivity.class, request).setup().get();
        ((EditText) change.findViewById(R.id.profile_et_nickname)).setText("新名字" + user.user_id);
        change.findViewById(R.id.toolbar_tv_more).performClick();
        idleUntil(change::isFinishing);
        assertEquals("新名字" + user.user_id, user.nickname);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Feeding the OK result back is what makes the info page show the new nickname.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(user.nickname, text(info, R.id.info_tv_nickname));

        // Nothing is typed here, so saving the field as loaded must finish the screen at once,
        // with no idle and no request awaited.
        ChangeNicknameActivity same = Robolectric.buildActivity(ChangeNicknameActivity.class, request).setup().get();
        same.findViewById(R.id.toolbar_tv_more).performClick();
        assertTrue(same.isFinishing());
    }

    @Test
    public void croppedAvatarIsUploadedAndSaved() {
        Store.User user = newUser("avatar", 0);
        AppTest.signIn(user);
        // Built directly rather than through the tab; only the signed-in user matters here.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.info_frame_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_gallery).performClick();
        PhotoEntry picked = new PhotoEntry(1, 1, 0, "/sdcard/DCIM/a.jpg");
        // The gallery result carries the picked photo under "image_list". The activity answers it
        // by starting a crop request, which the test takes next.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("image_list", picked));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 256x256 bitmap under "data", as the camera's crop action
        // returns it.
        Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Once UserManager has an avatar, the same value must be on the server record, and an
        // object must be stored under that key in "astraea".
        idleUntil(() -> UserManager.getUser().avatar != null);
        assertEquals(UserManager.getUser().avatar, user.avatar);
        assertNotNull(AppTest.server().object("astraea", user.avatar));
    }

    @Test
    public void fansPageThroughTheServerAndOpenProfiles() {
        Store.User user = newUser("idol", 0);
        // 21 fans is one more than the 20 rows of the first load, so scrolling to the end must
        // fetch another page.
        for (int i = 0; i < 21; i++) {
            AppTest.server().follow(newUser("fan", 0), user);
        }
        AppTest.signIn(user);
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_frame_fans).performClick();
        MyFansActivity fans = follow(main, MyFansActivity.class);
        RecyclerView list = fans.findViewById(R.id.rv);
        idleUntil(() -> list.getAdapter().getItemCount() >= 20);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The wait is for 22 items, one more than the 21 fans.
        idleUntil(() -> list.getAdapter().getItemCount() >= 22);
        list.scrollToPosition(0);
        idleUntil(() -> list.getChildCount() > 0);
        // The second visible row's adapter position indexes the server's fan list, so the list
        // must keep the server's order.
        View row = list.getChildAt(1);
        AppTest.tap(list, row.findViewById(R.id.fans_sdv_avatar));
        Intent profile = shadowOf(fans).getNextStartedActivity();
        assertEquals(UserFeedActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(AppTest.server().fans(user.user_id).get(list.getChildAdapterPosition(row)), profile.getStringExtra("user_id"));
    }

    @Test
    public void followingListShowsTheServersFollowsAndOpensProfiles() {
        Store.User user = newUser("follower", 0);
        Store.User idol = newUser("idol", 1);
        AppTest.server().follow(user, idol);
        AppTest.signIn(user);
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_frame_following).performClick();
        MineInfoActivity following = follow(main, MineInfoActivity.class);
        RecyclerView list = following.findViewById(R.id.rv);
        // Waits until the first row is bound and its cover view exists before tapping it.
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.sdv_cover) != null);
        AppTest.tap(list, list.getChildAt(0).findViewById(R.id.sdv_cover));
        Intent profile = shadowOf(following).getNextStartedActivity();
        assertEquals(idol.user_id, profile.getStringExtra("user_id"));
        assertEquals(80000004, profile.getIntExtra("page_id", 0));
    }

    @Test
    public void blacklistRemovalReachesTheServerAndTheTabsCount() {
        Store.User host = newUser("host", 1);
        Store.User pest = newUser("pest", 0);
        // Two users are blacklisted, so the tab must count "2" before anything is removed.
        AppTest.server().setBlack(host, pest.user_id, true);
        AppTest.server().setBlack(host, newUser("other", 0).user_id, true);
        AppTest.signIn(host);
        MainActivity main = mineTab();
        idleUntil(() -> text(main, R.id.mine_tv_blacklist_size).equals("2"));
        main.findViewById(R.id.mine_frame_black_list).performClick();
        // The blacklist is started for a result; its result is how the tab learns of removals.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class, request).setup().get();
        RecyclerView list = blacklist.findViewById(R.id.rv);
        idleUntil(() -> list.getChildCount() >= 2 && list.getChildAt(1).findViewById(R.id.tv_remove) != null);
        // The row at position 1 is expected to be pest, as the server check below shows.
        AppTest.tap(list, list.getChildAt(1).findViewById(R.id.tv_remove));
        idleUntil(() -> ((BaseQuickAdapter<?>) list.getAdapter()).getData().size() == 1);
        assertEquals(1, AppTest.server().blacks(host.user_id).size());
        assertFalse(AppTest.server().blacks(host.user_id).contains(pest.user_id));
        blacklist.finish();
        // The tab's count only changes to "1" once the finished blacklist's result code and intent
        // are fed back to it.
        shadowOf(main).receiveResult(request, shadowOf(blacklist).getResultCode(), shadowOf(blacklist).getResultIntent());
        assertEquals("1", text(main, R.id.mine_tv_blacklist_size));
    }

    @Test
    public void logoutGoesBackToTheGuest() {
        AppTest.signIn(newUser("leaving", 0));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logout takes effect at once, with no idle: the user becomes a guest and the info page
        // finishes.
        info.findViewById(R.id.info_tv_logout).performClick();
        assertTrue(UserManager.isGuest());
        assertTrue(info.isFinishing());
    }

    @Test
    public void feedbackOpensTheCustomerServiceChat() {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_frame_feedback).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        // The feedback intent is a URI whose targetId query parameter equals the
        // customer_service_id string and whose path contains "customer_service".
        assertEquals(main.getString(R.string.customer_service_id), chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getData().getPath().contains("customer_service"));
        // A conversation opened with that intent hides the call button.
        ConversationActivity service = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals(View.GONE, service.findViewById(R.id.start_call).getVisibility());
    }

    @Test
    public void versionTapsAskForTheKeyAndDebugSwitchesTheEnvironment() {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_frame_version).performClick();
        VersionActivity version = follow(main, VersionActivity.class);
        // Five taps on the version label, each idled, bring up the key dialog.
        for (int i = 0; i < 5; i++) {
            version.findViewById(R.id.app_version).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("wrong");
        // A wrong key must start nothing and show the key-error toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(version).getNextStartedActivity());
        assertEquals("密钥错误", ShadowToast.getTextOfLatestToast());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        DebugActivity.DebugPreferenceFragment prefs = (DebugActivity.DebugPreferenceFragment)
                debug.getFragmentManager().getFragments().get(0);
        try {
            // The fragment's change handler is called directly with "1", skipping the UI; the
            // environment index must follow.
            prefs.onPreferenceChange(prefs.findPreference("domainIndex"), "1");
            assertEquals(1, ServiceManager.getEnvIndex());
        } finally {
            // The index is read and set through static ServiceManager calls, so it is put back to
            // 0 even when the assertion fails, keeping later tests on the first environment.
            ServiceManager.setEnvIndex(0);
        }
    }
}
