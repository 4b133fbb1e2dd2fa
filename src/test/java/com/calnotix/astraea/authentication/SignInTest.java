/*
 * Robolectric tests of the sign-in screens against the backend replacement. Each test creates its
 * users through AppTest.server() and opens a screen, usually after launch has set up the tab host
 * and guest session. It types into EditTexts, clicks views, and checks toasts, started intents,
 * result codes, the server's user record and the row UserInfoDao saved. For partner logins the
 * test builds WXEntryActivity from the login screen's intent and plays the partner's part: an
 * installed QQ package, a real HTTP fetch of the Weibo authorize page, or a SendAuth reply for
 * WeChat.
 */
package com.calnotix.astraea.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.BindMobileActivity;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.authentication.view.RegisterActivity;
import com.calnotix.astraea.authentication.view.UserInfoCompletionActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ResultEvent;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.BeansTest;
import com.calnotix.astraea.usercenter.views.UserInfoActivity;
import com.calnotix.astraea.wxapi.WXEntryActivity;
import com.calnotix.backend.Store;
import com.calnotix.backend.WeChatApi;
import com.teldalin.astraealib.AuthConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.HashUtils;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Sign-in: password login, registration with profile completion, password reset, mobile binding
 * and partner login, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * One generator for all tests, so each test registers numbers unlikely to collide with those
     * already on the server.
     */
    private static final Random RANDOM = new Random();
    private final Application app = RuntimeEnvironment.getApplication();

    static String newMobile() {
        // 100000000 + nextInt(899999999) is always nine digits, so the result has eleven: nextInt
        // returning 23456789 gives 123456789 and the mobile 13123456789.
        return "13" + (100000000 + RANDOM.nextInt(899999999));
    }

    /**
     * The app's launch: the tab host, the device's guest session and its profile fetch (which asks
     * sign-in screens open at that time to complete the profile) come first.
     */
    private MainActivity launch() {
        // The probe subscribes before MainActivity is built so it cannot miss the first
        // ResultEvent from the profile fetch; the array carries the event out of the anonymous
        // class.
        ResultEvent[] fetched = new ResultEvent[1];
        Object probe = new Object() {
            @Subscribe
            public void on(ResultEvent event) {
                fetched[0] = event;
            }
        };
        BusProvider.getInstance().register(probe);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.idleUntil(() -> fetched[0] != null);
        // Unregistered once the event arrives so the probe does not stay on the bus for the rest
        // of the test.
        BusProvider.getInstance().unregister(probe);
        return main;
    }

    /** LoginActivity as the mine tab's login row starts it. */
    private LoginActivity login() {
        MainActivity main = launch();
        click(main, R.id.main_tab_mine);
        click(main, R.id.tv_login);
        // Uses the intent the mine tab's login row actually started, so LoginActivity sees the
        // same extras as in the app.
        return Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The tab host is dropped; only its side effects are needed, namely the guest session and
        // profile fetch that must exist before the screen opens.
        launch();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One idle runs the work the click posted right away; replies from the server arrive later
        // on other threads and need idleUntil or awaitToast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) {
        // Compares the latest toast only; if it already has this text the call returns at once,
        // even if that toast came from an earlier step.
        AppTest.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so repeated calls yield successive
        // starts in order.
        AppTest.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private UserInfo saved(String userId) {
        return UserInfoDao.getInstance(app).getUserInfo(userId);
    }

    private void requestCode(Activity activity, String mobile) {
        type(activity, R.id.reg_et_mobile, mobile);
        click(activity, R.id.reg_tv_verify_hint);
        // The countdown view becoming visible marks the send; the server must then hold a code for
        // exactly this mobile.
        AppTest.idleUntil(() -> activity.findViewById(R.id.reg_tv_code_send_sec).getVisibility() == View.VISIBLE);
        assertNotNull(AppTest.server().lastSmsCode(mobile));
    }

    private void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // A minimal PackageInfo is enough for Robolectric's package manager to report QQ as
        // installed; without it the QQ button only shows a toast.
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** Taps QQ on the login screen and runs the library's sign-in screen that it starts. */
    private void partnerSignIn(LoginActivity login) {
        click(login, R.id.iv_qq);
        Intent social = next(login);
        // The social library's screen is WXEntryActivity for QQ too; the test only continues once
        // that screen has finished.
        assertEquals(WXEntryActivity.class.getName(), social.getComponent().getClassName());
        Activity sdk = Robolectric.buildActivity(WXEntryActivity.class, social).setup().get();
        AppTest.idleUntil(sdk::isFinishing);
    }

    @Test
    public void passwordLogin() {
        String mobile = newMobile();
        // The server stores the hash of the password while the form gets the plain text, so a
        // successful login shows the two match.
        Store.User user = AppTest.server().register(mobile, HashUtils.hash("secret1"));
        user.nickname = "登录" + mobile;
        LoginActivity login = login();
        type(login, R.id.login_et_mobile, mobile);
        type(login, R.id.login_et_pwd, "wrong1");
        click(login, R.id.iv_ok);
        // After the refusal the same LoginActivity stays open and is reused for the second try.
        awaitToast("密码错误");

        type(login, R.id.login_et_pwd, "secret1");
        click(login, R.id.iv_ok);
        AppTest.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.user_id, UserManager.getUser().user_id);
        assertEquals(user.nickname, saved(user.user_id).nickname);
        // The credential after login must be the registered user's, replacing the guest's.
        assertEquals(user.credential, AuthConfig.credential);
    }

    @Test
    public void registerWithSmsCodeThenCompleteProfile() throws Exception {
        String mobile = newMobile();
        // A second user holding a nickname, so the completion form can be made to hit a name that
        // is taken.
        Store.User other = AppTest.server().register(newMobile(), "x");
        other.nickname = "已有" + mobile;
        // register_type 0 opens the form as registration; the reset test opens the same activity
        // with 1.
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("register_type", 0));
        requestCode(register, mobile);
        TextView countdown = register.findViewById(R.id.reg_tv_code_send_sec);
        AppTest.idleUntil(() -> countdown.getText().length() > 0);
        // More than 55 seconds left shows the countdown has just started, and it must not be
        // clickable while it runs.
        assertTrue(Integer.parseInt(countdown.getText().toString()) > 55);
        assertFalse(countdown.isClickable());
        type(register, R.id.reg_et_verify, AppTest.server().lastSmsCode(mobile));
        type(register, R.id.reg_et_pwd, "secret1");
        click(register, R.id.iv_ok);
        Intent toCompletion = next(register);
        Store.User user = AppTest.server().userByMobile(mobile);

        UserInfoCompletionActivity completion = Robolectric.buildActivity(UserInfoCompletionActivity.class, toCompletion).setup().get();
        click(completion, R.id.complete_sdv_avatar);
        // The avatar opens a picker dialog; its gallery item starts an activity whose intent
        // receiveResult needs to answer it.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_gallery).performClick();
        Intent gallery = next(completion);
        File image = File.createTempFile("avatar", ".png");
        // A real image file copied from the bean drawable gives the crop and upload steps bytes to
        // work on.
        try (InputStream in = app.getResources().openRawResource(R.drawable.bean); FileOutputStream out = new FileOutputStream(image)) {
            out.write(in.readAllBytes());
        }
        // The gallery answer carries a PhotoEntry under image_list pointing at the temporary file.
        shadowOf(completion).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new PhotoEntry(0, 0, 0, image.getPath())));
        Intent crop = next(completion);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // After the gallery answer a crop is requested; answering it with the file's URI leads to
        // the upload.
        shadowOf(completion).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        awaitToast("上传头像成功");

        click(completion, R.id.complete_tv_female);
        type(completion, R.id.complete_et_nickname, other.nickname);
        click(completion, R.id.toolbar_tv_more);
        // The nickname held by the other user is refused, and the form stays open for a second
        // name.
        awaitToast(app.getString(R.string.nickname_exist));
        type(completion, R.id.complete_et_nickname, "新人" + mobile);
        click(completion, R.id.toolbar_tv_more);
        AppTest.idleUntil(completion::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(completion).getResultCode());

        assertEquals("新人" + mobile, user.nickname);
        assertEquals(2, user.gender);
        // The avatar key the server saved must point to an object stored under astraea.
        assertNotNull(AppTest.server().object("astraea", user.avatar));
        UserInfo row = saved(user.user_id);
        assertEquals(user.nickname, row.nickname);
        assertEquals(user.avatar, row.avatar);
        assertEquals(1003, row.userType);
        // The register screen finishes only after completion answers OK; receiveResult plays that
        // answer back.
        shadowOf(register).receiveResult(toCompletion, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String mobile = newMobile();
        Store.User user = AppTest.server().register(mobile, HashUtils.hash("old-pwd"));
        user.nickname = "重置" + mobile;
        RegisterActivity reset = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("register_type", 1));
        requestCode(reset, mobile);
        type(reset, R.id.reg_et_verify, AppTest.server().lastSmsCode(mobile));
        type(reset, R.id.reg_et_pwd, "new-pwd");
        click(reset, R.id.iv_ok);
        // A reset ends by finishing the form; the new password is then tried on a separate login
        // screen.
        AppTest.idleUntil(reset::isFinishing);

        // Built directly; the guest session from start() is still in place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        type(login, R.id.login_et_mobile, mobile);
        type(login, R.id.login_et_pwd, "new-pwd");
        click(login, R.id.iv_ok);
        AppTest.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.user_id, UserManager.getUser().user_id);
    }

    @Test
    public void bindMobileFromTheUserInfoScreen() {
        Store.User user = AppTest.server().register(newMobile(), "x");
        // Clearing the mobile on the server record leaves this user with no bound number when the
        // info screen opens.
        user.mobile = null;
        user.nickname = "绑定" + user.user_id;
        String taken = AppTest.server().register(newMobile(), "x").mobile;
        AppTest.signIn(user);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.info_frame_phone);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, next(info)).setup().get();

        type(bind, R.id.reg_et_mobile, taken);
        click(bind, R.id.reg_tv_verify_hint);
        // A number already bound to someone else is refused when the code is requested, before any
        // code is sent.
        awaitToast("这个手机号已经被使用过啦");

        String mobile = newMobile();
        requestCode(bind, mobile);
        type(bind, R.id.reg_et_verify, AppTest.server().lastSmsCode(mobile));
        click(bind, R.id.bind_iv_ok);
        AppTest.idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The server record and the saved row both take the newly bound number.
        assertEquals(mobile, user.mobile);
        assertEquals(mobile, saved(user.user_id).mobile);
    }

    @Test
    public void partnerLoginThroughQq() {
        installQq();
        LoginActivity login = login();
        partnerSignIn(login);
        Intent toCompletion = next(login);
        // A first QQ sign-in does not finish the login screen; it starts profile completion with
        // user_type 1004, and UserManager already holds the new user.
        assertEquals(1004, toCompletion.getIntExtra("user_type", 0));
        String userId = UserManager.getUser().user_id;

        UserInfoCompletionActivity completion = Robolectric.buildActivity(UserInfoCompletionActivity.class, toCompletion).setup().get();
        // Submitted without edits, so the nickname preset from the partner extras is what the
        // server must end up with.
        click(completion, R.id.toolbar_tv_more);
        AppTest.idleUntil(completion::isFinishing);
        Store.User user = AppTest.server().user(userId);
        assertEquals(toCompletion.getStringExtra("nickname"), user.nickname);
        assertEquals(1, user.gender);
        assertEquals(1004, saved(userId).userType);
        // The login screen takes completion's OK as its own result.
        shadowOf(login).receiveResult(toCompletion, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void partnerLoginThroughWeibo() throws Exception {
        LoginActivity login = login();
        click(login, R.id.iv_wb);
        Activity sdk = Robolectric.buildActivity(WXEntryActivity.class, next(login)).setup().get();
        // The library shows its authorization in a WebView with this id.
        WebView page = sdk.findViewById(com.teldalin.athena.social.R.id.web_auth);
        // What the WebView does: load the authorize page and hand its redirect to the client.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // The client must claim the redirect, which is where the library picks up the
        // authorization.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location")));
        AppTest.idleUntil(sdk::isFinishing);
        Intent toCompletion = next(login);
        assertEquals(1006, toCompletion.getIntExtra("user_type", 0));
        String userId = UserManager.getUser().user_id;

        UserInfoCompletionActivity completion = Robolectric.buildActivity(UserInfoCompletionActivity.class, toCompletion).setup().get();
        click(completion, R.id.toolbar_tv_more);
        AppTest.idleUntil(completion::isFinishing);
        assertTrue(AppTest.server().user(userId).nickname.startsWith("微博用户"));
        assertEquals(1, AppTest.server().user(userId).gender);
        assertEquals(1006, saved(userId).userType);
    }

    @Test
    public void partnerLoginThroughWeChat() throws Exception {
        LoginActivity missing = login();
        click(missing, R.id.iv_wx);
        // Without WeChat installed the button only toasts, and no library screen is started.
        assertEquals("登录失败,未安装微信客户端", ShadowToast.getTextOfLatestToast());
        BeansTest.installWeChat();
        // A fresh login screen is needed once WeChat is installed, because the first one has
        // already handled its click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        weChatSignIn(login);
        Intent toCompletion = next(login);
        assertEquals(1005, toCompletion.getIntExtra("user_type", 0));
        String userId = UserManager.getUser().user_id;
        // The server's partner record for WeChat, keyed by the prefix plus the open id, must point
        // to the new user.
        assertEquals(userId, AppTest.server().partner("02:" + WeChatApi.OPENID).user_id);

        UserInfoCompletionActivity completion = Robolectric.buildActivity(UserInfoCompletionActivity.class, toCompletion).setup().get();
        // Completion opens with a nickname already filled in from the WeChat profile.
        assertTrue(((TextView) completion.findViewById(R.id.complete_et_nickname)).getText().toString().startsWith("微信用户"));
        click(completion, R.id.toolbar_tv_more);
        AppTest.idleUntil(completion::isFinishing);
        assertTrue(AppTest.server().user(userId).nickname.startsWith("微信用户"));
        assertEquals(2, AppTest.server().user(userId).gender);
        assertEquals(1005, saved(userId).userType);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        // The same open id again skips completion: the login screen finishes with OK as the same
        // user.
        weChatSignIn(again);
        AppTest.idleUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(userId, UserManager.getUser().user_id);
    }

    /** Taps WeChat on the login screen; the WeChat app agrees and answers the library's screen with a code. */
    private void weChatSignIn(LoginActivity login) {
        click(login, R.id.iv_wx);
        ActivityController<WXEntryActivity> sdk = Robolectric.buildActivity(WXEntryActivity.class, next(login)).setup();
        // The library's screen starts the WeChat app; that start is recorded on the application,
        // not on the login screen.
        Intent toWx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        // The reply is built from the request's own extras and echoes its state and transaction,
        // as the WeChat app would.
        SendAuth.Req req = new SendAuth.Req(toWx.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = WeChatApi.authCode();
        resp.state = req.state;
        resp.transaction = req.transaction;
        // The answer reaches the library's screen as a new intent, which is how it arrives from
        // the WeChat app.
        sdk.newIntent(BeansTest.wxAnswer(WXEntryActivity.class, resp, ""));
        AppTest.idleUntil(sdk.get()::isFinishing);
    }

    @Test
    public void partnerLoginWithoutQqInstalledOnlyToasts() {
        LoginActivity login = login();
        click(login, R.id.iv_qq);
        assertEquals("登录失败,未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        // Without QQ installed no activity is started, and the dialog shown for the attempt is
        // closed again.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void returningPartnerUserLogsStraightInAndABackedOutSignInFails() {
        installQq();
        LoginActivity first = login();
        partnerSignIn(first);
        // The first sign-in is left at profile completion and never completed.
        assertEquals(UserInfoCompletionActivity.class.getName(), next(first).getComponent().getClassName());
        String userId = UserManager.getUser().user_id;
        // The nickname is changed on the server so the returning login has to fetch it, not reuse
        // the first one.
        AppTest.server().user(userId).nickname = "回访" + userId;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        partnerSignIn(login);
        AppTest.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(userId, UserManager.getUser().user_id);
        assertEquals(1004, saved(userId).userType);
        // The saved row carries the server's current nickname, so the returning user's profile was
        // fetched again.
        assertEquals("回访" + userId, saved(userId).nickname);

        // The switch is static, so finally resets it even if an assertion fails; otherwise later
        // QQ sign-ins in the same run would be cancelled too.
        Tencent.setCancelLogin(true);
        try {
            LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
            partnerSignIn(cancelled);
            awaitToast("授权失败");
            assertFalse(cancelled.isFinishing());
            // A cancelled authorization leaves the login screen open and closes its dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Tencent.setCancelLogin(false);
        }
    }

    @Test
    public void loginFormChecksItsFieldsAndShowsTheServersRefusal() {
        LoginActivity login = login();
        click(login, R.id.iv_ok);
        // The form checks locally, mobile first and then password, before anything is sent.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_mobile, newMobile());
        click(login, R.id.iv_ok);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_pwd, "secret1");
        click(login, R.id.iv_ok);
        awaitToast("该手机号未注册");
        // An unregistered number is refused by the server, and the device stays on its guest
        // session.
        assertTrue(UserManager.isGuest());
    }

    @Test
    public void codeRequestsAndRegistrationFormFollowTheirRules() throws Exception {
        String registered = AppTest.server().register(newMobile(), "x").mobile;
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("register_type", 0));
        type(register, R.id.reg_et_mobile, "1381234567");
        click(register, R.id.reg_tv_verify_hint);
        assertEquals("请先输入11位手机号码", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is refused locally, so the server holds no code for it.
        assertEquals(null, AppTest.server().lastSmsCode("1381234567"));
        type(register, R.id.reg_et_mobile, registered);
        click(register, R.id.reg_tv_verify_hint);
        // Registration refuses a number that is already registered.
        awaitToast("该手机号已注册");

        String mobile = newMobile();
        requestCode(register, mobile);
        String code = AppTest.server().lastSmsCode(mobile);
        type(register, R.id.reg_et_verify, code);
        type(register, R.id.reg_et_pwd, "12345");
        click(register, R.id.iv_ok);
        // A five-character password is refused locally before the code is checked.
        assertEquals("请至少输入6位密码", ShadowToast.getTextOfLatestToast());
        // Keeps the first five characters and ends with a digit different from the last one: for a
        // six-character code 123450 gives 123451, and 123451 gives 123450.
        type(register, R.id.reg_et_verify, code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));
        type(register, R.id.reg_et_pwd, "123456");
        Thread.sleep(1100);
        click(register, R.id.iv_ok);
        awaitToast("验证码错误");
        // A failed registration must leave no user on the server for this number.
        assertEquals(null, AppTest.server().userByMobile(mobile));

        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("register_type", 1)).setup().get();
        type(reset, R.id.reg_et_mobile, newMobile());
        click(reset, R.id.reg_tv_verify_hint);
        // Reset mode refuses a number that is not registered.
        awaitToast("该手机号未注册");
    }

    @Test
    public void bindMobileAllowsThreeCodesADay() {
        Store.User user = AppTest.server().register(newMobile(), "x");
        user.nickname = "限次" + user.user_id;
        AppTest.signIn(user);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent(app, BindMobileActivity.class)).setup().get();
        String mobile = newMobile();
        for (int i = 0; i < 3; i++) {
            // Three requests for the same number succeed; a fourth, made from the countdown view,
            // must be refused.
            requestCode(bind, mobile);
        }
        click(bind, R.id.reg_tv_code_send_sec);
        awaitToast("同一个手机号一天最多只能申请3次验证码哦");
    }

    @Test
    public void profileCompletionNeedsNicknameGenderAndAvatar() {
        UserInfoCompletionActivity completion = Robolectric.buildActivity(UserInfoCompletionActivity.class,
                new Intent(app, UserInfoCompletionActivity.class).putExtra("page_id", "注册")).setup().get();
        click(completion, R.id.toolbar_tv_more);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(completion, R.id.complete_et_nickname, "无头像");
        click(completion, R.id.toolbar_tv_more);
        assertEquals("必须选择性别", ShadowToast.getTextOfLatestToast());
        click(completion, R.id.complete_tv_male);
        click(completion, R.id.toolbar_tv_more);
        assertEquals("必须上传头像", ShadowToast.getTextOfLatestToast());
        // The checks run in order, nickname then gender then avatar, and any failure keeps the
        // screen open.
        assertFalse(completion.isFinishing());
    }
}
