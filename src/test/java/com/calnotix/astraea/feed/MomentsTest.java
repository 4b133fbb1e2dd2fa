/*
 * Robolectric tests of the moments feed. Moments are posted straight into the test server's store,
 * users are signed in through AppTest, and rows are driven by synthetic touch events. Each test
 * checks both the rows on screen and the store's state. Some tests point ServiceManager at a local
 * port with nothing listening, to make requests fail or to read the cache. restoreServer points it
 * back at BackendServer after every test. The h2000dp qualifier makes the screen tall enough to
 * lay out many rows, which contents and row depend on because they read only laid-out children.
 */
package com.calnotix.astraea.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.feed.views.AtlasActivity;
import com.calnotix.astraea.feed.views.FeedFragment;
import com.calnotix.astraea.feed.views.LikeListActivity;
import com.calnotix.astraea.feed.views.MomentDetailsActivity;
import com.calnotix.astraea.feed.views.NoticeActivity;
import com.calnotix.astraea.im.NotificationMessage;
import com.calnotix.astraea.pay.RechargeActivity;
import com.teldalin.astraealib.util.AppSettings;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.ImageBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.net.ServiceManager;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The moments tab: its feeds, likes, moment details, paid moments, deleting, the atlas and notices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MomentsTest {
    /**
     * Counts from 13900000, apart from HomeTest's 13700000, so the two classes never register the
     * same mobile number. It is static, so it keeps counting across tests.
     */
    private static int lastMobile = 13900000;
    private final Store store = AppTest.server();

    /**
     * Runs after each test, including failed ones, so a test that cut the client off the server
     * cannot break the tests that follow.
     */
    @After
    public void restoreServer() {
        ServiceManager.setBaseUrls("http://127.0.0.1:" + BackendServer.port() + "/");
    }

    /**
     * As in HomeTest: the counter suffix makes each nickname unique, and tests look rows up by
     * nickname.
     */
    private Store.User user(String nickname) {
        Store.User user = store.register(String.valueOf(++lastMobile) + "000", "pwd");
        user.nickname = nickname + lastMobile;
        return user;
    }

    /**
     * Appending the author's nickname makes content unique across tests, and row and contents
     * match on that text. The paid tests pass status 2 with a price in beans.
     */
    private MomentInfo post(Store.User author, String content, int status, long price) {
        MomentInfo moment = new MomentInfo();
        moment.content = content + " " + author.nickname;
        moment.status = status;
        moment.price = price;
        moment.images = new ImageBean();
        // Wrapping the list in a new ArrayList keeps it mutable, so atlasOpensAtTheTappedImage can
        // add a second image later.
        moment.images.big = new ArrayList<>(Collections.singletonList(new ImageInfo(300, 200, "m/" + content + ".jpg")));
        // The returned moment carries the store's moment_id, which tests use to look up likes,
        // comments and removals.
        return store.moments.add(author, moment);
    }

    /**
     * MainActivity's moments tab, at the feed of tab index page, once it shows at least rows rows.
     */
    private RecyclerView openFeed(MainActivity main, int page, int rows) {
        // Clicking the moments tab is needed before any FeedFragment exists.
        main.findViewById(R.id.main_tab_moments).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array carries the list out of the lambda, which cannot assign a local.
        // With rows 0, the call only waits for the fragment's view.
        AppTest.idleUntil(() -> (list[0] = feedList(main, page)) != null && contents(list[0]).size() >= rows);
        return list[0];
    }

    /**
     * Returns null until the fragment is created and has a view, and idleUntil keeps polling until
     * then. Feed fragments are told apart by their "feedPage" argument, which equals 80000000 plus
     * the tab index.
     */
    private static RecyclerView feedList(MainActivity main, int page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment && fragment.getArguments().getInt("feedPage") == 80000000 + page
                    && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.rv);
            }
        }
        return null;
    }

    /**
     * The content texts of the moment rows the list has laid out, top first.
     */
    private static List<String> contents(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            // Rows without a visible tv_content, such as headers or the load-more footer, are
            // skipped, so indices count moments only.
            if (content != null && content.getVisibility() == View.VISIBLE) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Twelve moments are more than a first page, so both paging and the cache can be checked.
     */
    @Test
    public void latestFeedShowsNewestFirstPagesAndIsCachedForTheNextStart() {
        Store.User author = user("作者");
        for (int i = 1; i <= 12; i++) {
            post(author, "第" + i + "条", 1, 0);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeed(main, 0, 2);
        assertEquals("第12条 " + author.nickname, contents(list).get(0));
        assertEquals("第11条 " + author.nickname, contents(list).get(1));

        // load more: scrolling to the end brings the next page, after the tenth
        int firstPage = list.getAdapter().getItemCount();
        // firstPage is the item count before scrolling. Scrolling to its last item triggers
        // load-more, and the wait ends once more items arrive.
        list.scrollToPosition(firstPage - 1);
        AppTest.idleUntil(() -> list.getAdapter().getItemCount() > firstPage);

        // pull to refresh brings a moment published meanwhile to the top
        post(author, "新的", 1, 0);
        ((FeedFragment) feedFragment(main, 0)).refresh();
        // refresh() is called on the fragment directly rather than through a pull gesture.
        AppTest.idleUntil(() -> contents(list).get(0).startsWith("新的"));

        // the next start, offline, shows the cached first page
        ServiceManager.setBaseUrls("http://127.0.0.1:1/");
        // With the client pointed at a port with no server, this second MainActivity can only show
        // the first page saved by the earlier run. Its top row must be the moment posted just
        // before the refresh.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cached = openFeed(next, 0, 1);
        assertEquals("新的 " + author.nickname, contents(cached).get(0));
    }

    /**
     * Unlike feedList, this one does not need the fragment's view to exist.
     */
    private static Fragment feedFragment(MainActivity main, int page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment && fragment.getArguments().getInt("feedPage") == 80000000 + page) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * A tap on child (a view inside a row of list), as MotionEvents through the list's touch listener.
     */
    private static void tap(RecyclerView list, View child) {
        // The tap goes through the list's own touch handling instead of performClick, so item
        // touch listeners that act on row children see it.
        int[] at = new int[2];
        int[] origin = new int[2];
        child.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Converts the child's centre into the list's coordinates. Example: a child at window (40,
        // 300) sized 80 by 40, in a list at (0, 100), gives x = 80 and y = 220.
        float x = at[0] - origin[0] + child.getWidth() / 2f;
        float y = at[1] - origin[1] + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart read as a single tap. Idling the main looper
        // then runs the click and the work it posts.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The laid-out row of list whose content names moment.
     */
    private static View row(RecyclerView list, MomentInfo moment) {
        // Returns null if the row is not laid out, and the removal tests rely on that to see a row
        // disappear.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && moment.content.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Signing in before the activity is built means it starts with that user's session.
     */
    private MainActivity signedInMain(Store.User user) {
        AppTest.signIn(user);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void followingFeedSendsAGuestToLoginAndShowsOnlyFollowedUsers() {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With rows 0, this only waits for the latest feed fragment, so that switching the pager
        // has a target.
        openFeed(guest, 0, 0);
        ((ViewPager) guest.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        // Switching a guest to the following feed (pager index 1) must start LoginActivity instead
        // of showing the feed.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        Store.User viewer = user("读者");
        Store.User followed = user("关注的");
        store.follow(viewer, followed);
        MomentInfo wanted = post(followed, "关注", 1, 0);
        MomentInfo other = post(user("陌生"), "陌生", 1, 0);
        MainActivity main = signedInMain(viewer);
        // Opens the moments tab first; only then does the following feed at index 1 get a
        // fragment.
        openFeed(main, 0, 1);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        RecyclerView list = openFeed(main, 1, 1);
        // Exactly the followed user's moment is listed, not the stranger's moment posted at the
        // same time.
        assertEquals(Collections.singletonList(wanted.content), contents(list));
        assertFalse(contents(list).contains(other.content));
    }

    @Test
    public void likeAndUnlikeChangeTheServersCountAndTheRow() {
        Store.User viewer = user("点赞者");
        MomentInfo moment = post(user("被赞"), "赞我", 1, 0);
        RecyclerView list = openFeed(signedInMain(viewer), 0, 1);
        tap(list, row(list, moment).findViewById(R.id.iv_like));
        // The store keys likes by user id, so the viewer's own like is checked, not just a count.
        AppTest.idleUntil(() -> store.feed.likes(moment.moment_id).containsKey(viewer.user_id));
        // The row is looked up again after the wait, since it may have been rebound.
        assertEquals("1赞", ((TextView) row(list, moment).findViewById(R.id.tv_like)).getText().toString());
        assertTrue(((ImageViewCheckBox) row(list, moment).findViewById(R.id.iv_like)).isChecked());

        tap(list, row(list, moment).findViewById(R.id.iv_like));
        AppTest.idleUntil(() -> store.feed.likes(moment.moment_id).isEmpty());
        assertEquals("0赞", ((TextView) row(list, moment).findViewById(R.id.tv_like)).getText().toString());
    }

    @Test
    public void aFailedLikeIsRolledBack() {
        MomentInfo moment = post(user("被赞"), "失败的赞", 1, 0);
        RecyclerView list = openFeed(signedInMain(user("点赞者")), 0, 1);
        // Cut off after the feed has loaded, so the like request itself is the one that fails.
        ServiceManager.setBaseUrls("http://127.0.0.1:1/");
        tap(list, row(list, moment).findViewById(R.id.iv_like));
        // Reads the adapter's own MomentInfo, the object the row is bound to, not the store's
        // copy.
        MomentInfo shown = (MomentInfo) ((BaseQuickAdapter<?>) list.getAdapter()).getData().stream()
                .filter(m -> moment.moment_id.equals(((MomentInfo) m).moment_id)).findFirst().get();
        // The toast shows that the failed request has been handled; only then is the rolled-back
        // state checked.
        AppTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, shown.like_status);
        assertEquals(0, shown.like_count);
    }

    /**
     * The details screen the feed opens for a tap on moment's row.
     */
    private MomentDetailsActivity openDetails(MainActivity main, RecyclerView list, MomentInfo moment) {
        // Tapping the time text hits the row itself, not the like or image controls, so the row's
        // click opens the details.
        tap(list, row(list, moment).findViewById(R.id.tv_time));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MomentDetailsActivity.class, intent).setup().get();
    }

    /**
     * open is whatever opens the editor, such as the comment bar or a tap on a comment. The wait
     * covers both the fragment tagged "CommentEdit" and its view, because the editor field lives
     * in that view.
     */
    private static void comment(MomentDetailsActivity details, Runnable open, String text) {
        open.run();
        AppTest.idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag("CommentEdit") != null
                && details.getSupportFragmentManager().findFragmentByTag("CommentEdit").getView() != null);
        View dialog = details.getSupportFragmentManager().findFragmentByTag("CommentEdit").getView();
        EditText editor = dialog.findViewById(R.id.comment_edit);
        editor.setText(text);
        editor.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
    }

    private static List<String> comments(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only comment rows carry a delete control, so this tells them apart from the moment
            // header and footer rows.
            View del = list.getChildAt(i).findViewById(R.id.tv_del);
            if (del != null) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void momentDetailsPostsRepliesDeletesCommentsAndListsLikers() {
        Store.User author = user("楼主");
        Store.User viewer = user("评论者");
        MomentInfo moment = post(author, "详情", 1, 0);
        MainActivity main = signedInMain(viewer);
        RecyclerView feed = openFeed(main, 0, 1);
        // Liking first puts the viewer in the likers list checked at the end.
        tap(feed, row(feed, moment).findViewById(R.id.iv_like));
        AppTest.idleUntil(() -> !store.feed.likes(moment.moment_id).isEmpty());
        MomentDetailsActivity details = openDetails(main, feed, moment);
        RecyclerView list = details.findViewById(R.id.rv);

        comment(details, details.findViewById(R.id.ll_editComment)::performClick, "第一条评论");
        AppTest.idleUntil(() -> comments(list).contains("第一条评论"));
        // The count view lags the list, hence a separate wait for "1".
        assertEquals("第一条评论", store.feed.comments(moment.moment_id).get(0).content);
        AppTest.idleUntil(() -> "1".contentEquals(((TextView) details.findViewById(R.id.tv_count)).getText()));

        // the author replies to the viewer's comment (the author's own session, a new start)
        details.finish();
        AppTest.signIn(author);
        // A fresh details screen opened with only the moment_id, in the author's session, as a
        // cold start would open it.
        MomentDetailsActivity own = Robolectric.buildActivity(MomentDetailsActivity.class,
                new Intent().putExtra("moment_id", moment.moment_id)).setup().get();
        RecyclerView ownList = own.findViewById(R.id.rv);
        AppTest.idleUntil(() -> comments(ownList).size() == 1);
        // a reply shows in the list once the list has been loaded to its end
        AppTest.idleUntil(() -> ownList.findViewById(R.id.load_more_load_end_view) != null
                && ownList.findViewById(R.id.load_more_load_end_view).getVisibility() == View.VISIBLE);
        // Keeps the last laid-out comment row. With one comment, that is the viewer's.
        View[] first = new View[1];
        for (int i = 0; i < ownList.getChildCount(); i++) {
            if (ownList.getChildAt(i).findViewById(R.id.tv_del) != null) {
                first[0] = ownList.getChildAt(i);
            }
        }
        // Tapping a comment's date opens the editor as a reply to that comment's writer.
        comment(own, () -> tap(ownList, first[0].findViewById(R.id.tv_date)), "回复内容");
        AppTest.idleUntil(() -> store.feed.comments(moment.moment_id).size() == 2);
        // The reply is stored second, addressed to the viewer through des_user_id.
        assertEquals(viewer.user_id, store.feed.comments(moment.moment_id).get(1).des_user_id);
        // A reply row shows the reply marker, the addressee's nickname and the text.
        AppTest.idleUntil(() -> comments(ownList).contains("回复 " + viewer.nickname + "：回复内容"));
        AppTest.idleUntil(() -> "2".contentEquals(((TextView) own.findViewById(R.id.tv_count)).getText()));

        // delete own reply
        for (int i = 0; i < ownList.getChildCount(); i++) {
            TextView content = ownList.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().endsWith("回复内容")) {
                // Only the reply ends with its text, so the viewer's comment is left alone. The
                // confirm dialog that follows needs its positive button.
                tap(ownList, ownList.getChildAt(i).findViewById(R.id.tv_del));
            }
        }
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the store and the list must drop to one comment.
        AppTest.idleUntil(() -> store.feed.comments(moment.moment_id).size() == 1 && comments(ownList).size() == 1);
        AppTest.idleUntil(() -> "1".contentEquals(((TextView) own.findViewById(R.id.tv_count)).getText()));

        // likers strip -> LikeListActivity lists the viewer
        AppTest.idleUntil(() -> own.findViewById(R.id.tv_dianzan) != null);
        ((View) own.findViewById(R.id.tv_dianzan).getParent()).performClick();
        // The click on the likers strip's parent must start LikeListActivity, and that intent is
        // built here.
        Intent likes = shadowOf(own).getNextStartedActivity();
        assertEquals(LikeListActivity.class.getName(), likes.getComponent().getClassName());
        LikeListActivity likers = Robolectric.buildActivity(LikeListActivity.class, likes).setup().get();
        RecyclerView likeList = likers.findViewById(R.id.rv);
        // Waits for a laid-out row with a nickname, since the list fills asynchronously.
        AppTest.idleUntil(() -> likeList.getChildCount() > 0 && likeList.getChildAt(0).findViewById(R.id.tv_nickname) != null);
        assertEquals(viewer.nickname, ((TextView) likeList.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void paidMomentIsLockedUntilPaidAndRefusedWithoutEnoughBeans() {
        Store.User author = user("红包");
        Store.User payer = user("付款");
        // A balance of 100 covers the 30-bean moment but not the 500-bean one.
        payer.total_balance = 100;
        MomentInfo moment = post(author, "红包照片", 2, 30);
        MomentInfo dear = post(author, "贵的", 2, 500);
        MainActivity main = signedInMain(payer);
        RecyclerView list = openFeed(main, 0, 2);
        ViewGroup grid = row(list, moment).findViewById(R.id.miv_images);
        // The first image of a locked moment opens the pay dialog instead of the atlas.
        grid.getChildAt(0).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        pay.findViewById(R.id.tv_pay).performClick();
        // Paying moves 30 beans: the payer goes from 100 to 70 and the author gets 30.
        AppTest.idleUntil(() -> payer.total_balance == 70);
        assertEquals(30, author.total_balance);
        AppTest.idleUntil(() -> !pay.isShowing());
        // Drops any intent started during payment, so the check at 600 reads the intent of the
        // later click.
        shadowOf(main).getNextStartedActivity();

        // the moment reloaded unlocked: its image opens the atlas
        ((ViewGroup) row(list, moment).findViewById(R.id.miv_images)).getChildAt(0).performClick();
        // After payment the same image opens the atlas, which shows the moment was reloaded
        // unlocked.
        assertEquals(AtlasActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) row(list, dear).findViewById(R.id.miv_images)).getChildAt(0).performClick();
        // The refusal reuses the pay dialog: 500 is more than the 70 left, so paying cannot be
        // clicked.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertFalse(refused.findViewById(R.id.tv_pay).isClickable());
        refused.findViewById(R.id.tv_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Choosing recharge must not charge anything.
        assertEquals(70, payer.total_balance);
    }

    @Test
    public void adminTakesDownAndDeletesMoments() {
        Store.User admin = user("管理");
        // The store accepts admin actions only from this user.
        store.feed.setAdmin(admin.user_id);
        Store.User author = user("作者");
        MomentInfo down = post(author, "下架我", 1, 0);
        MomentInfo gone = post(author, "删除我", 1, 0);
        // The client flag that shows the take-down control, tv_xiajia, on every row.
        AppSettings.setSuperUser(RuntimeEnvironment.getApplication(), true);
        RecyclerView list = openFeed(signedInMain(admin), 0, 2);
        tap(list, row(list, down).findViewById(R.id.tv_xiajia));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button takes the moment down: the store marks it and the row leaves the
        // list.
        AppTest.idleUntil(() -> store.feed.isTakenDown(down.moment_id) && row(list, down) == null);

        tap(list, row(list, gone).findViewById(R.id.tv_xiajia));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button deletes instead: the store no longer has the moment.
        AppTest.idleUntil(() -> store.moments.moment(gone.moment_id) == null && row(list, gone) == null);
    }

    @Test
    public void atlasOpensAtTheTappedImage() {
        MomentInfo moment = post(user("图集"), "图集", 1, 0);
        // Added to the moment returned by the store before the feed opens, so the row shows two
        // images.
        moment.images.big.add(new ImageInfo(300, 200, "m/second.jpg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeed(main, 0, 1);
        ((ViewGroup) row(list, moment).findViewById(R.id.miv_images)).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AtlasActivity atlas = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
        // Tapping the second cell opens the atlas at index 1, and the label reads "2/2", one-based
        // out of the total.
        assertEquals(1, ((ViewPager) atlas.findViewById(R.id.atlas_vp)).getCurrentItem());
        assertEquals("2/2", ((TextView) atlas.findViewById(R.id.atlas_tv_page)).getText().toString());
    }

    @Test
    public void voiceClipPlaysFromTheFeedOneAtATime() {
        MomentInfo first = post(user("语音"), "语音一", 1, 0);
        // A 2500 ms clip shows as 3 seconds in the row.
        first.audio = new AudioBean(2500, "audio/one.mp3");
        MomentInfo second = post(user("语音"), "语音二", 1, 0);
        second.audio = new AudioBean(4000, "audio/two.mp3");
        // Every source reports 4000 ms with no preparation delay, so players start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the test can see which ones are playing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        RecyclerView list = openFeed(Robolectric.buildActivity(MainActivity.class).setup().get(), 0, 2);
        assertEquals("3″", ((TextView) row(list, first).findViewById(R.id.tv_audio_duration)).getText().toString());
        tap(list, row(list, first).findViewById(R.id.frame_audio));
        // Exactly one player, on the first clip, is playing.
        AppTest.idleUntil(() -> playing(players).equals(Collections.singletonList(clip(first))));
        // another clip stops the first
        tap(list, row(list, second).findViewById(R.id.frame_audio));
        // The second clip is now the only one playing, so starting it stopped the first.
        AppTest.idleUntil(() -> playing(players).equals(Collections.singletonList(clip(second))));
    }

    /**
     * Builds the source the way the player receives it, ImageLoader.baseUrl plus the clip's
     * audio_url, so equals compares like with like.
     */
    private static DataSource clip(MomentInfo moment) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ImageLoader.baseUrl + moment.audio.audio_url));
    }

    /**
     * Maps each playing player to the data source its shadow recorded.
     */
    private static List<DataSource> playing(List<MediaPlayer> players) {
        return players.stream().filter(MediaPlayer::isPlaying).map(p -> shadowOf(p).getDataSource()).collect(Collectors.toList());
    }

    @Test
    public void noticeShowsInTheFeedAndOpensItsMoment() {
        Store.User user = user("收通知");
        MomentInfo moment = post(user, "有评论", 1, 0);
        MainActivity main = signedInMain(user);
        // Sets up the chat client so that messages delivered below reach the app.
        UserManager.initChat(main);
        RecyclerView list = openFeed(main, 0, 1);
        NotificationMessage message = new NotificationMessage();
        // The notice payload names the moment by momentId. content is the text the notice list
        // shows, and type is 1.
        message.msg = "{\"momentId\":\"" + moment.moment_id + "\",\"senderNickName\":\"评论人\",\"content\":\"好看\",\"type\":1}";
        // Delivered as a system message from sender "10", as the feed's notice handling receives
        // it.
        RongIMClient.getInstance().deliver(Conversation.ConversationType.SYSTEM, "10", message, System.currentTimeMillis());
        // The feed list gains a view with the id count once the notice arrives, and tapping it
        // opens the notices.
        AppTest.idleUntil(() -> list.findViewById(R.id.count) != null);
        tap(list, list.findViewById(R.id.count));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        RecyclerView noticeList = notices.findViewById(R.id.rv);
        // Exactly one notice row, holding the message's content.
        AppTest.idleUntil(() -> noticeList.getChildCount() == 1);
        assertEquals("好看", ((TextView) noticeList.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // Tapping the notice opens the details of the moment it names.
        tap(noticeList, noticeList.getChildAt(0));
        Intent open = shadowOf(notices).getNextStartedActivity();
        MomentDetailsActivity details = Robolectric.buildActivity(MomentDetailsActivity.class, open).setup().get();
        AppTest.idleUntil(() -> details.findViewById(R.id.tv_content) != null);
        // The details show the moment named by momentId, which belongs to this user.
        assertEquals("有评论 " + user.nickname, ((TextView) details.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pagesContinueAfterTheCursorAndPaidImagesShowOnlyToPayers() {
        Store.User author = user("分页");
        for (int i = 1; i <= 11; i++) {
            // Only the eleventh, newest moment is paid (status 2); all eleven cost 10.
            post(author, "页" + i, i == 11 ? 2 : 1, 10);
        }
        AppTest.signIn(user("看客"));
        // Calls the feed API directly and blocks on the first result. -1 with "DOWN" fetches the
        // first page.
        List<MomentInfo> first = ApiHolder.getFeedApi().getLatestMoments(-1, "DOWN", 0).toBlocking().first().data.result;
        assertEquals(10, first.size());
        // The newest moment is the paid one. For a viewer who has not paid, its small image
        // carries an empty url and big is null.
        assertEquals("", first.get(0).images.small.get(0).image_url);
        assertEquals(null, first.get(0).images.big);
        // The tenth item's target_time is the cursor for the next page.
        long cursor = first.get(9).target_time;
        // Fetching "UP" from that cursor continues with the oldest moment, 页1, so nothing is
        // skipped between the pages.
        List<MomentInfo> next = ApiHolder.getFeedApi().getLatestMoments(cursor, "UP", 0).toBlocking().first().data.result;
        assertEquals("页1 " + author.nickname, next.get(0).content);

        AppTest.signIn(author);
        // Signed in as the author, the first page starts with the author's own paid moment.
        MomentInfo own = ApiHolder.getFeedApi().getLatestMoments(-1, "DOWN", 0).toBlocking().first().data.result.get(0);
        // The author sees the full image path that post stored.
        assertEquals("m/页11.jpg", own.images.big.get(0).image_url);
    }
}
