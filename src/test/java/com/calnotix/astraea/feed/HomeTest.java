/*
 * Robolectric tests that register users on the server from AppTest.server(), open the home screen,
 * the hot-users screen or search, and check what the lists show. Each test waits with
 * AppTest.idleUntil until its own users appear in the adapter data, since loading is asynchronous.
 * The static counters lastMobile and lastFans last for the whole run. They give every registered
 * user a new mobile number and nickname suffix. They also let a test give its users more fans than
 * users registered by earlier tests.
 */
package com.calnotix.astraea.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.feed.views.HotUsersActivity;
import com.calnotix.astraea.feed.views.SearchActivity;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.views.WebEmbedActivity;
import com.calnotix.backend.HomeApi;
import com.calnotix.backend.Store;
import com.facebook.drawee.view.SimpleDraweeView;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: its banner, hot users and user list; all hot users; search by user number.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Counts upward from 13700000, and user appends "000": the first call gives mobile
     * "13700001000" and nickname suffix 13700001. This keeps HomeTest's numbers apart from
     * MomentsTest, which counts from 13900000.
     */
    private static int lastMobile = 13700000;
    /**
     * Only moreFans changes this value, adding 100 on each call, so values handed out later in a
     * run are always higher.
     */
    private static int lastFans = 1000000;

    /**
     * Registers with password "pwd" and sets the nickname to the prefix plus the counter, so the
     * same prefix used in several tests still gives distinct nicknames. Tests find rows by
     * nickname. Tests set fields such as banner, fans or gender on the returned object afterwards
     * and expect the screens to show them.
     */
    static Store.User user(String nickname) {
        Store.User user = AppTest.server().register(String.valueOf(++lastMobile) + "000", "pwd");
        user.nickname = nickname + lastMobile;
        return user;
    }

    /** More fans than any user of an earlier test has, so the hot lists start with this test's users. */
    private static int moreFans() {
        // The compound assignment raises the counter and returns the new value. The first call in
        // a run gives 1000100 and the next gives 1000200.
        return lastFans += 100;
    }

    /**
     * Reads the adapter's data rather than the laid-out rows, so users scrolled off screen are
     * included. The cast to BaseQuickAdapter<UserInfo> is unchecked, hence the suppression. An
     * adapter of another type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static List<String> nicknames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (UserInfo user : ((BaseQuickAdapter<UserInfo>) list.getAdapter()).getData()) {
            names.add(user.nickname);
        }
        return names;
    }

    /**
     * setup() drives the activity through create, start and resume. The wait has two conditions:
     * the hot-users view must exist, and the main list must hold the last user in users, the most
     * recently registered. Asserts that follow therefore don't race the load. users must not be
     * empty, or get(size - 1) throws.
     */
    private static MainActivity home(List<Store.User> users) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.idleUntil(() -> main.findViewById(R.id.rv_hot) != null
                && nicknames(main.findViewById(R.id.rv)).contains(users.get(users.size() - 1).nickname));
        return main;
    }

    @Test
    public void homeShowsServersBannerHotUsersAndUsersRefreshesAndLoadsMore() {
        // 21 users is one more than the first page of 20. star is the oldest and gets the banner
        // and the most fans, so it heads the hot list and the banner.
        List<Store.User> users = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            users.add(user("首页"));
        }
        Store.User star = users.get(0);
        star.banner = "image/star.png";
        star.fans = moreFans();
        MainActivity main = home(users);
        RecyclerView list = main.findViewById(R.id.rv);
        // row 0 is the channel header; then the newest users
        assertEquals(users.get(20).nickname, nicknames(list).get(1));
        assertEquals(star.nickname, nicknames(main.findViewById(R.id.rv_hot)).get(0));
        // The banner view's first child is the ViewPager; clicking its first laid-out page must
        // open star's profile.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFeedActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star.user_id, profile.getStringExtra("user_id"));

        // Registered after the list has loaded, so this user can only show up through the refresh
        // below.
        Store.User fresh = user("新人");
        ((in.srain.cube.views.ptr.PtrFrameLayout) main.findViewById(R.id.ptr)).autoRefresh();
        AppTest.idleUntil(() -> fresh.nickname.equals(nicknames(list).get(1)));
        // the first page holds 20 users: the oldest of these comes with the next page
        assertFalse(nicknames(list).contains(star.nickname));
        // Scrolling to the last item triggers load-more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTest.idleUntil(() -> nicknames(list).contains(star.nickname));
        // After the refresh, the first page is fresh plus users 20 down to 2, which is 20 users.
        // The next page starts with users 1 and then star. Star right after users.get(1) shows the
        // pages join with no gap or duplicate.
        assertEquals(nicknames(list).indexOf(users.get(1).nickname) + 1, nicknames(list).indexOf(star.nickname));
    }

    @Test
    public void aRowOfAUserWithoutGenderShowsTheIconAgainForTheNext() {
        List<Store.User> users = new ArrayList<>();
        users.add(user("男"));
        users.add(user("无"));
        users.get(0).gender = 1;
        // users.get(1) is the newest user. With the header count added, it sits at adapter
        // position channel + 1, and the male users.get(0) sits at channel + 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv);
        AppTest.idleUntil(() -> nicknames(list).contains(users.get(1).nickname));
        int channel = ((BaseQuickAdapter<?>) list.getAdapter()).getHeaderLayoutCount();
        AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(channel + 1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(channel + 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_gender).getVisibility());
        // the row is reused for the male user next to it
        list.getAdapter().bindViewHolder(row, channel + 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_gender).getVisibility());
    }

    @Test
    public void rowsShowEachHostsCallStateAndOnlineOnlyLeavesOutOfflineHosts() {
        List<Store.User> hosts = new ArrayList<>();
        // Each host gets live_status equal to its index, 0, 1 or 2. texts[state] and icons[state]
        // below are the label and call icon expected for that status.
        for (int state = 0; state < 3; state++) {
            hosts.add(user("状态"));
            hosts.get(state).role_id = 1;
            hosts.get(state).live.live_status = state;
        }
        MainActivity main = home(hosts);
        RecyclerView list = main.findViewById(R.id.rv);
        String[] texts = {"可撩", "在聊", "离线"};
        int[] icons = {R.drawable.call_free, R.drawable.call_living, R.drawable.call_offline};
        int channel = ((BaseQuickAdapter<?>) list.getAdapter()).getHeaderLayoutCount();
        for (int state = 0; state < 3; state++) {
            // the newest user comes first, after the channel header
            int position = channel + 3 - state;
            list.scrollToPosition(position);
            AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            assertEquals(hosts.get(state).nickname, ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
            assertEquals(texts[state], ((TextView) row.findViewById(R.id.tv_hello)).getText().toString());
            // Robolectric's shadow records the resource a drawable was made from, so the icon is
            // compared by resource id.
            assertEquals(icons[state], shadowOf(((ImageView) row.findViewById(R.id.iv_call)).getDrawable()).getCreatedFromResId());
        }

        // Position channel, before any user row, holds the control whose selector filters to
        // online hosts.
        list.scrollToPosition(channel);
        AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(channel) != null);
        View selector = list.findViewHolderForAdapterPosition(channel).itemView.findViewById(R.id.linear_selector);
        AppTest.tap(list, selector);
        // The first tap leaves out only hosts[2], whose status 2 carries the offline label. The
        // second tap below brings it back.
        AppTest.idleUntil(() -> !nicknames(list).contains(hosts.get(2).nickname));
        assertTrue(nicknames(list).contains(hosts.get(0).nickname));
        assertTrue(nicknames(list).contains(hosts.get(1).nickname));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap, not a double tap
        AppTest.tap(list, list.findViewHolderForAdapterPosition(channel).itemView.findViewById(R.id.linear_selector));
        AppTest.idleUntil(() -> nicknames(list).contains(hosts.get(2).nickname));
    }

    @Test
    public void linkBannerOpensItsPageInWebEmbed() {
        // Port 1 on the local host has nothing listening, so the page never loads. lastMobile
        // makes the href differ between runs of this class.
        String href = "http://127.0.0.1:1/activity" + lastMobile + ".html";
        HomeApi.addLinkBanner("image/link.png", href);
        List<Store.User> users = new ArrayList<>();
        users.add(user("横幅"));
        MainActivity main = home(users);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Jumps without animation to the last banner so that the newly added link banner is laid
        // out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Intent web = null;
        // Each click is paired with its own intent, because getNextStartedActivity takes started
        // intents off in order. If no child opens WebEmbedActivity, web stays null and the assert
        // throws. A click that starts nothing makes next null, which also throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (WebEmbedActivity.class.getName().equals(next.getComponent().getClassName())) {
                web = next;
            }
        }
        assertEquals(href, web.getStringExtra("video_url"));
        WebEmbedActivity page = Robolectric.buildActivity(WebEmbedActivity.class, web).setup().get();
        // The shadow WebView records the last URL passed to it, so this checks the href reached
        // the page without any network.
        assertEquals(href, shadowOf((WebView) page.findViewById(R.id.wb_embed_details)).getLastLoadedUrl());
    }

    @Test
    public void hotUsersComeTenAPageMostFollowedFirst() {
        List<Store.User> users = new ArrayList<>();
        // One moreFans value shared by all 11 users, minus i, ranks users.get(0) first and
        // users.get(10) last. All of them rank above users of earlier tests.
        int fans = moreFans();
        for (int i = 0; i < 11; i++) {
            users.add(user("热门"));
            users.get(i).fans = fans - i;
        }
        HotUsersActivity hot = Robolectric.buildActivity(HotUsersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotUsersActivity.class)).setup().get();
        RecyclerView list = hot.findViewById(R.id.rv);
        // Waits for at least ten users and then asserts exactly ten, so a first page that was too
        // long would fail.
        AppTest.idleUntil(() -> nicknames(list).size() >= 10);
        assertEquals(users.get(0).nickname, nicknames(list).get(0));
        assertEquals(users.get(9).nickname, nicknames(list).get(9));
        assertEquals(10, nicknames(list).size());
        // Scrolling to the end loads the second page, which holds the eleventh user.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTest.idleUntil(() -> nicknames(list).size() > 10);
        assertEquals(users.get(10).nickname, nicknames(list).get(10));
    }

    @Test
    public void searchByUserNumberOpensTheProfileAndAnUnknownNumberSaysSo() {
        Store.User found = user("搜索");
        found.avatar = "image/found.jpg";
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        RecyclerView list = search.findViewById(R.id.rv);
        // Searches by the server-assigned user_no, not by nickname.
        field.setText(found.user_no);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.idleUntil(() -> nicknames(list).size() == 1);
        assertEquals(found.nickname, nicknames(list).get(0));
        // The adapter data can fill before the row is laid out, and AppTest.tap needs a laid-out
        // view.
        AppTest.idleUntil(() -> list.getChildCount() == 1);
        AppTest.tap(list, list.getChildAt(0));
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserFeedActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(found.user_id, profile.getStringExtra("user_id"));
        // The profile intent also carries the page_id value that the search screen passes.
        assertEquals(80000004, profile.getIntExtra("page_id", 0));
        // the row goes to a user without avatar, and the avatar before goes with it
        Store.User plain = user("无头像");
        field.setText(plain.user_no);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.idleUntil(() -> nicknames(list).contains(plain.nickname) && list.getChildCount() == 1);
        // The controller's string form names the image it loads, so found.jpg must not show in it.
        assertFalse(String.valueOf(((SimpleDraweeView) list.getChildAt(0).findViewById(R.id.sdv_avatar)).getController())
                .contains("found.jpg"));

        // No test registers a user with this number, so the list empties and the search screen
        // shows the no_user message.
        field.setText("999999999");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.idleUntil(() -> nicknames(list).isEmpty());
        assertEquals(search.getString(R.string.no_user), ShadowToast.getTextOfLatestToast());
    }
}
