/*
 * Robolectric tests of the app's start, which reach the backend replacement through
 * AppTest.server(). One follows SplashActivity's hand-over to MainActivity and switches tabs. One
 * checks that the guest session made on first start is saved and then resumed with a new
 * credential. Two set the server's version or activity flag before building MainActivity and then
 * work the dialog it shows, and one calls MainActivity.isNewer directly. resetServer clears both
 * server settings after every test.
 */
package com.calnotix.astraea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.model.entity.VersionInfo;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.AuthConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the launcher hands over to the tab host, the device gets its guest session, and
 * the tab host shows the server's update and activity dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after each test so a version or activity flag set by one test does not bring up dialogs
     * in the next test's MainActivity.
     */
    @After
    public void resetServer() {
        AppTest.server().setVersion(null);
        AppTest.server().setActivityTop(false);
    }

    @Test
    public void launcherReachesMainActivityWithItsTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The splash starts the tab host asynchronously, so the looper is idled until a started
        // intent shows up.
        AppTest.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Home is selected at start; clicking the mine tab must move the selection rather than add
        // to it.
        assertTrue(main.findViewById(R.id.main_tab_home).isSelected());
        main.findViewById(R.id.main_tab_mine).performClick();
        assertTrue(main.findViewById(R.id.main_tab_mine).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_home).isSelected());
    }

    @Test
    public void guestSessionIsRegisteredOnceAndResumedWithItsCredential() {
        // Kept as a controller so this splash can later be taken through pause, stop and destroy
        // like a closed screen.
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The guest registration reply sets AuthConfig.credential off the main thread, so the test
        // waits for it.
        AppTest.idleUntil(() -> AuthConfig.credential != null);
        String userId = AuthConfig.userId;
        String credential = AuthConfig.credential;
        Store.User onServer = AppTest.server().user(userId);
        assertNotNull(onServer);
        // The DAO row is written after the credential is set, so the test polls for the saved
        // credential instead of reading once.
        AppTest.idleUntil(() -> credential.equals(UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(userId).credential));
        assertEquals(1002, UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(userId).userType);

        // the last screen goes away; the next start finds the saved guest and logs in with it
        first.pause().stop().destroy();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A resumed login brings a fresh credential, so a changed value marks it done; the user id
        // must stay the same and the server must count two logins for this user.
        AppTest.idleUntil(() -> !credential.equals(AuthConfig.credential));
        assertEquals(userId, AuthConfig.userId);
        assertEquals(2, onServer.total_login_count);
        UserInfo saved = UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(userId);
        assertEquals(AuthConfig.credential, saved.credential);
    }

    @Test
    public void updateDialogCancelClosesOrLeavesAsVersionInfoForceSays() {
        VersionInfo info = new VersionInfo();
        info.version = "2.1.0";
        info.desc = "新功能";
        info.url = "http://127.0.0.1:18080/app.apk";
        AppTest.server().setVersion(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog appears only after the server's version reply, so the latest dialog is
        // polled.
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_tv_cancel).performClick();
        // Without force, cancel only dismisses the dialog and the tab host stays open.
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second tab host is built after force is set on the same VersionInfo; this time cancel
        // is expected to finish the activity.
        info.force = true;
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first dialog is still the latest one until the new reply arrives, so the test waits
        // for a different instance.
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_tv_cancel).performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // Parts are compared as numbers: 2.0.10 beats 2.0.9 although it sorts lower as a string,
        // and for 1.9 against 2.0.0 the first part (1 < 2) decides.
        assertFalse(MainActivity.isNewer("2.0.0", "2.0.0"));
        assertTrue(MainActivity.isNewer("2.0.10", "2.0.9"));
        assertFalse(MainActivity.isNewer("1.9", "2.0.0"));
    }

    @Test
    public void serversActivityIsShownAndItsButtonClosesIt() {
        AppTest.server().setActivityTop(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the dialog is showing as well, not merely created.
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotEquals(null, dialog.findViewById(R.id.gift_btn_close));
        dialog.findViewById(R.id.gift_btn_close).performClick();
        assertFalse(dialog.isShowing());

        // the home tab's 福利 button brings it back
        main.findViewById(R.id.frame_fuli).performClick();
        // Reopening creates a new dialog, so the test waits for one other than the dismissed
        // instance.
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
