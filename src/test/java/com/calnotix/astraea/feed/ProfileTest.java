/*
 * Robolectric tests drive UserFeedActivity as a profile page, both for another user whose details
 * arrive as intent extras and for the signed-in user's own page, and check the outcome against the
 * Store returned by AppTest.server(). Each test seeds users and moments in that store, signs
 * someone in through AppTest and builds the activity. It then waits with AppTest.idleUntil until
 * the loaded header and moment list match the store before clicking anything. Helpers read the
 * list adapter's moments, open the header menu sheet and press the positive button of the latest
 * dialog, so confirm() has to follow the click that opened that dialog. Results are verified
 * through store queries (followed, blacks, moments, object) and through the intents the page
 * starts.
 */
package com.calnotix.astraea.feed;

import static com.calnotix.astraea.feed.HomeTest.nicknames;
import static com.calnotix.astraea.feed.HomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.publish.view.PublishActivity;
import com.calnotix.astraea.usercenter.views.MineInfoActivity;
import com.calnotix.astraea.usercenter.views.MyFansActivity;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile page: another user's (info, moments, follow, blacklist, chat, their lists) and
 * one's own (moments, delete, publish, banner).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared server state: the users and moments added here are what the pages load, and what the
     * assertions read back.
     */
    private final Store store = AppTest.server();

    /**
     * Builds a moment with status 1 and appends the author's nickname to the text, so texts differ
     * between users; for example "你好" by a user named "主页3" becomes "你好主页3".
     */
    private MomentInfo post(Store.User author, String content) {
        MomentInfo moment = new MomentInfo();
        moment.content = content + author.nickname;
        moment.status = 1;
        // The tests compare contents against the moment returned by the store, not the local
        // object.
        return store.moments.add(author, moment);
    }

    /**
     * The adapter of R.id.rv is cast to a BaseQuickAdapter of MomentInfo; any other adapter type
     * ends in a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static List<String> contents(UserFeedActivity page) {
        // Copies each moment's content in adapter order, so index 0 is the first moment listed,
        // which the own-page test shows is the newest.
        List<String> contents = new ArrayList<>();
        for (MomentInfo moment : ((BaseQuickAdapter<MomentInfo>) ((RecyclerView) page.findViewById(R.id.rv)).getAdapter()).getData()) {
            contents.add(moment.content);
        }
        return contents;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent from the page.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Another user's page as the home list opens it, once their info and moments are shown. */
    private static UserFeedActivity profileOf(Store.User user) {
        // The extras carry the user's fields the way the home list passes them; page_id 80000004
        // is what the tests use for another user's page, against 80000005 for one's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFeedActivity.class)
                .putExtra("nickname", user.nickname).putExtra("avatar", user.avatar).putExtra("role_id", user.role_id)
                .putExtra("banner", user.banner).putExtra("user_no", user.user_no).putExtra("user_id", user.user_id)
                .putExtra("page_id", 80000004);
        // setup() runs the activity through create, start and resume; info and moments then load
        // asynchronously, which is why the method waits.
        UserFeedActivity page = Robolectric.buildActivity(UserFeedActivity.class, intent).setup().get();
        // Returns only once the header's moment count and the list size both equal user.moments;
        // for a user with no moments that means the header shows "0" and the list is empty.
        AppTest.idleUntil(() -> text(page, R.id.user_header_tv_moments).equals(String.valueOf(user.moments))
                && contents(page).size() == user.moments);
        return page;
    }

    /** Opens the page's menu and returns its sheet. */
    private static Dialog menu(UserFeedActivity page) {
        // getLatestDialog returns the most recently shown dialog, so the sheet must be read right
        // after the click.
        page.findViewById(R.id.header_tv_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the latest dialog is a support-library AlertDialog; any other dialog fails the cast.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void otherUsersPageShowsTheirInfoAndMomentsAndFollowsAndUnfollows() {
        Store.User me = user("访客");
        AppTest.signIn(me);
        Store.User her = user("主页");
        MomentInfo moment = post(her, "你好");
        UserFeedActivity page = profileOf(her);
        assertEquals(her.nickname, text(page, R.id.user_header_tv_nickname));
        assertEquals(moment.content, contents(page).get(0));

        // The follow button stays visible until a follow succeeds and is then hidden, so its
        // visibility is the signal the test polls.
        View follow = page.findViewById(R.id.follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        AppTest.idleUntil(() -> follow.getVisibility() == View.GONE);
        assertTrue(store.followed(me.user_id).contains(her.user_id));

        // Once she is followed, the menu's gallery item reads "取消关注", and unfollowing goes through
        // a confirmation dialog.
        TextView unfollow = menu(page).findViewById(R.id.popup_tv_gallery);
        assertEquals("取消关注", unfollow.getText().toString());
        unfollow.performClick();
        confirm();
        AppTest.idleUntil(() -> follow.getVisibility() == View.VISIBLE);
        assertFalse(store.followed(me.user_id).contains(her.user_id));
    }

    @Test
    public void hostsPageAndCallPromptShowTheHostsPrice() {
        // A host is role_id 1; with fee_standard 120 both the page's price label and the call
        // prompt must show "120 豆/分钟".
        AppTest.signIn(user("来电"));
        Store.User host = user("价格");
        host.role_id = 1;
        host.fee_standard = 120;
        UserFeedActivity page = profileOf(host);
        AppTest.idleUntil(() -> text(page, R.id.tv_price).equals("120 豆/分钟"));
        // The call click is expected to show the prompt dialog synchronously, because the test
        // reads it straight away.
        page.findViewById(R.id.call).performClick();
        assertEquals("与TA视频通话将按 120 豆/分钟收费，确定拨打吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint)).getText().toString());
    }

    @Test
    public void followStateIsShownFromTheServersInfo() {
        Store.User me = user("粉丝");
        AppTest.signIn(me);
        Store.User her = user("已关注");
        // The follow is made in the store before the page opens, so the follow state can only come
        // from the info the page loads.
        store.follow(me, her);
        UserFeedActivity page = profileOf(her);
        // Waiting for a fans count of "1" makes sure the loaded info is shown before the follow
        // button is checked.
        AppTest.idleUntil(() -> text(page, R.id.user_header_tv_fans).equals("1"));
        assertEquals(View.GONE, page.findViewById(R.id.follow).getVisibility());
        assertEquals("取消关注", ((TextView) menu(page).findViewById(R.id.popup_tv_gallery)).getText().toString());
    }

    @Test
    public void onlyHostsCanBlacklist() {
        Store.User me = user("用户");
        AppTest.signIn(me);
        Store.User her = user("拉黑");
        UserFeedActivity page = profileOf(her);
        // A signed-in user who is not a host gets "举报" in the camera slot of the menu.
        assertEquals("举报", ((TextView) menu(page).findViewById(R.id.popup_tv_camera)).getText().toString());

        // verified as a host (CodeVerifyActivity saves role 1), the next page offers the blacklist
        UserManager.saveUser(UserManager.getUser().setRole_id(1));
        // A fresh page is built after the role is saved locally; the test relies on that new page
        // reading the saved role.
        UserFeedActivity again = profileOf(her);
        TextView black = menu(again).findViewById(R.id.popup_tv_camera);
        assertEquals("加入黑名单", black.getText().toString());
        black.performClick();
        confirm();
        // Blacklisting is checked only in the store, polled until the request has landed.
        AppTest.idleUntil(() -> store.blacks(me.user_id).contains(her.user_id));
    }

    @Test
    public void chatOpensThePrivateConversation() {
        AppTest.signIn(user("聊天"));
        Store.User her = user("对象");
        UserFeedActivity page = profileOf(her);
        // The chat button starts a rong: URI whose path ends in /conversation/private, with her
        // user_id as targetId.
        page.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertTrue(chat.getData().getPath().endsWith("/conversation/private"));
        assertEquals(her.user_id, chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void theirFollowingAndFansOpen() {
        AppTest.signIn(user("看客"));
        Store.User her = user("人气");
        Store.User followed = user("被关注");
        Store.User fan = user("追随");
        // She follows one user and one user follows her, so each list has a known nickname to wait
        // for.
        store.follow(her, followed);
        store.follow(fan, her);
        UserFeedActivity page = profileOf(her);

        page.findViewById(R.id.frame_following).performClick();
        Intent following = shadowOf(page).getNextStartedActivity();
        // The following list is a MineInfoActivity opened with page_id 80000010.
        assertEquals(80000010, following.getIntExtra("page_id", 0));
        MineInfoActivity list = Robolectric.buildActivity(MineInfoActivity.class, following).setup().get();
        // R.id.rv is null-checked first because the list view may not exist until the page has
        // finished laying out.
        AppTest.idleUntil(() -> list.findViewById(R.id.rv) != null && nicknames(list.findViewById(R.id.rv)).contains(followed.nickname));

        page.findViewById(R.id.frame_fans).performClick();
        Intent fans = shadowOf(page).getNextStartedActivity();
        // The fans list opens MyFansActivity, which the test builds from the same intent.
        assertEquals(MyFansActivity.class.getName(), fans.getComponent().getClassName());
        MyFansActivity fansPage = Robolectric.buildActivity(MyFansActivity.class, fans).setup().get();
        AppTest.idleUntil(() -> nicknames(fansPage.findViewById(R.id.rv)).contains(fan.nickname));
    }

    @Test
    public void ownPageShowsOwnMomentsDeletesOneAndPublishesFromItsHeader() {
        Store.User me = user("主播");
        me.role_id = 1;
        MomentInfo first = post(me, "第一条");
        MomentInfo second = post(me, "第二条");
        // Moments are posted before sign-in, so the page loads both of them on its first fetch.
        AppTest.signIn(me);
        // Built with page_id 80000005 and no user extras, so the page shows the signed-in user.
        UserFeedActivity page = Robolectric.buildActivity(UserFeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserFeedActivity.class).putExtra("page_id", 80000005)).setup().get();
        AppTest.idleUntil(() -> contents(page).size() == 2);
        // The newer moment (second) is listed first.
        assertEquals(second.content, contents(page).get(0));

        RecyclerView list = page.findViewById(R.id.rv);
        // Waiting for position 2 to be bound ensures the header and both moment rows exist, so
        // position 1 is the newest moment.
        AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        // row 0 is the publish header
        AppTest.tap(list, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_menu));
        // Idling the main looper lets the delete confirmation appear before confirm() reads the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        AppTest.idleUntil(() -> contents(page).size() == 1);
        assertEquals(first.content, contents(page).get(0));
        // After the delete the list keeps only the first moment, and the deleted one is gone from
        // the store.
        assertNull(store.moments.moment(second.moment_id));

        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_gallery).performClick();
        Intent publish = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(1, publish.getIntExtra("publish_type", 0));
        // The third moment is written to the store before the OK result is delivered, so the
        // reload that follows the result lists it first.
        MomentInfo third = post(me, "第三条");
        shadowOf(page).receiveResult(publish, Activity.RESULT_OK, null);
        AppTest.idleUntil(() -> contents(page).size() == 2);
        assertEquals(third.content, contents(page).get(0));
    }

    @Test
    public void ownBannerIsPickedCroppedUploadedAndSaved() {
        Store.User me = user("封面");
        me.role_id = 1;
        AppTest.signIn(me);
        UserFeedActivity page = Robolectric.buildActivity(UserFeedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserFeedActivity.class).putExtra("page_id", 80000005)).setup().get();
        page.findViewById(R.id.user_header_iv_banner).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_gallery).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("image_list", new PhotoEntry(1, 1, 0, "/sdcard/DCIM/a.jpg")));
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888)));
        // Polls the locally saved user until a banner is set, then checks that it equals the store
        // user's banner and that an object exists under that key in the "astraea" bucket.
        AppTest.idleUntil(() -> UserManager.getUser().banner != null);
        assertEquals(me.banner, UserManager.getUser().banner);
        assertTrue(store.object("astraea", me.banner) != null);
    }
}
