/*
 * Home feed screen with a two-tab pager (latest, following) driven by a tab indicator, plus a
 * publish button for users whose role_id is above 0. The button starts an asynchronous
 * forbid-status query and opens a three-choice popup. Each choice checks the last known forbid
 * status, and the red-packet and video choices also need at least three moments. The screen
 * remembers the selected tab across recreation. Guests who select the following tab are sent to
 * login, and a login that does not return RESULT_OK moves the pager back to tab 0. Bus events on
 * logout, role change and user update show or hide the publish button.
 */
package com.calnotix.astraea.feed.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.base.ToolbarFragment;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.common.widgets.tabindicator.TabPagerIndicator;
import com.calnotix.astraea.feed.FeedTab;
import com.calnotix.astraea.feed.adapter.FeedPagerAdapter;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.publish.view.PublishActivity;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;

import rx.Subscription;

/**
 * 首页
 */

@SuppressWarnings("ALL")
public class DiscoveryFragment extends ToolbarFragment
        implements ViewPager.OnPageChangeListener {

    /**
     * The request codes tell apart the login and publish results in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 106;
    private static final int REQUEST_CODE_PUBLISH = 107;

    @BindView(R.id.main_tabs)
    TabPagerIndicator mPagerTabs;
    @BindView(R.id.main_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.publish)
    View mPublish;
    private FeedPagerAdapter pagerAdapter;
    // now page index
    private int currentPage = 0;
    private boolean userVisible;
    /**
     * Holds the single forbid-status subscription in a one-slot array, so a new query can cancel
     * the previous one and onDestroy can cancel whatever is still running.
     */
    private Subscription[] subscriptions = new Subscription[1];
    // pop menu
    private ImageSelectPopup publishChooser;
    /**
     * Null until a query reply arrives; checkForbidden lets every action through while it is null.
     */
    private ForbidBean forbidInfo;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("page_index", 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs();
        // Registering here and unregistering in onDestroyView means bus callbacks that touch
        // mViewPager and mPublish only arrive while the views exist.
        BusProvider.getInstance().register(this);
        updatePublishVisibility(UserManager.getUser().role_id > 0);
    }

    private void initTabs() {
        // Tab order matters: position 0 is "latest" and position 1 is "following", which
        // onPageSelected and onActivityResult rely on.
        FeedTab[] feedTabs = new FeedTab[]{
                new FeedTab(80000000, getString(R.string.page_latest), 0)
                , new FeedTab(80000001, getString(R.string.page_following), 0)
        };
        pagerAdapter = new FeedPagerAdapter(getFragmentManager(), feedTabs);
        mViewPager.setAdapter(pagerAdapter);
        mPagerTabs.setViewPager(mViewPager);
        mPagerTabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPagerTabs.setOnPageChangeListener(this);
        // Tab taps go to refreshPage, which only acts when the tapped tab is already selected.
        mPagerTabs.setOnTabClickListener(this::refreshPage);
    }

    private void refreshPage(int position) {
        // For example, with tab 0 showing, a tap on tab 0 reloads it, while a tap on tab 1 does
        // nothing here.
        if (position == currentPage)
            pagerAdapter.getFragment(currentPage).refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // 只刷新当前页
        pagerAdapter.getFragment(currentPage).refresh();
    }

    /********************************* ViewPager Callback ***********************************/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPage)
            currentPage = position;
        // A guest landing on the following tab is sent to login; onActivityResult handles the way
        // back.
        if (position == 1 && UserManager.isGuest()) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /******************************************************************************/

    /**
     * Fragment被回收时保存状态
     *
     * @param outState 要保存的状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab so that onCreate can read "page_index" back when the fragment is
        // recreated.
        if (outState != null) {
            outState.putInt("page_index", currentPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // pagerAdapter is null until onViewCreated, and the child fragment may not exist or be
        // added yet, so the visibility hint is forwarded only to an added, current child.
        if (pagerAdapter != null && pagerAdapter.getFragments()[currentPage] != null) {
            if (pagerAdapter.getFragments()[currentPage].isAdded()) {
                pagerAdapter.getFragments()[currentPage].setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /************************************************************************
     * Publish
     ***********************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful publish (photo or video) reloads tab 0. Any non-OK login result returns the
        // pager to tab 0, while a successful login leaves the user on the following tab.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PUBLISH && pagerAdapter != null) {
                FeedFragment baseFragment = pagerAdapter.getFragment(0);
                if (baseFragment != null) {
                    baseFragment.refresh();
                }
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * 差评师才能发布照片
     *
     * @param shouldShow 是否是差评师
     */
    private void updatePublishVisibility(boolean shouldShow) {
        if (shouldShow) {
            // The popup is built once and reused; hiding the button later leaves it in place.
            if (publishChooser == null) {
                publishChooser = new ImageSelectPopup(getContext(),
                        "普通照片", "红包照片", "视频",
                        this::onNormalPhotoClick, this::onRedPacketClick,
                        this::onVideoPublishClick);
            }
            mPublish.setVisibility(View.VISIBLE);
            mPublish.setOnClickListener(this::onPublishButtonClick);
        } else {
            mPublish.setVisibility(View.GONE);
        }
    }

    private void onNormalPhotoClick(View itemView) {
        // Passing false skips the paid-moment limit, so only the forbid flag can block; when
        // blocked, the popup stays open.
        if (checkForbidden(false)) {
            startPublish(1);
            publishChooser.dismiss();
        }
    }

    void onRedPacketClick(View itemView) {
        if (checkForbidden(false)) {
            // Needs at least three moments: with moments = 2 the toast shows and the popup stays;
            // with 3 the red-packet publish (type 2) starts.
            if (UserManager.getUser().moments < 3) {
                ToastUtils.show(getContext(), "请先至少发布3条普通照片动态", Toast.LENGTH_SHORT);
            } else {
                startPublish(2);
                publishChooser.dismiss();
            }
        }
    }

    void onVideoPublishClick(View itemView) {
        if (checkForbidden(false)) {
            if (UserManager.getUser().moments < 3) {
                ToastUtils.show(getContext(), "请先至少发布3条普通照片动态", Toast.LENGTH_SHORT);
            } else {
                // Uses the publish request code, so a successful video post also reloads tab 0.
                startActivityForResult(new Intent(getContext(), VideoGalleryActivity.class), REQUEST_CODE_PUBLISH);
                publishChooser.dismiss();
            }
        }
    }

    void onPublishButtonClick(View view) {
        // The query is asynchronous and the popup opens at once, so until the reply arrives the
        // choices use forbidInfo from an earlier press, or null.
        loadForbidInfo();
        publishChooser.show();
    }

    private void startPublish(int type) {
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("publish_type", type);
        startActivityForResult(intent, REQUEST_CODE_PUBLISH);
    }

    private void loadForbidInfo() {
        // query self forbid
        // 查询当前差评师是否被禁言
        RxUtil.unsubscribe(subscriptions[0]);
        // The previous query was cancelled just above, so only the newest reply can update
        // forbidInfo.
        subscriptions[0] = ApiHolder.getMainApi().checkMomentPostable()
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.FORBID_OBJ>() {
                    @Override
                    public void onResult(Messages.FORBID_OBJ result, int code) {
                        // A reply with any missing level leaves the earlier forbidInfo unchanged.
                        if (result != null && result.data != null && result.data.result != null) {
                            forbidInfo = result.data.result;
                        }
                    }
                });
    }

    /**
     * Returns true (allowed) when no status is known. A set forbid flag blocks and shows
     * forbid_msg. With shouldCheckMoments, a pay_moment_cnt of 3 or more blocks and shows
     * limit_msg; e.g. forbid=false and pay_moment_cnt=3 gives false.
     */
    private boolean checkForbidden(boolean shouldCheckMoments) {
        boolean result = true;
        if (forbidInfo != null) {
            if (forbidInfo.forbid) {
                ToastUtils.show(getContext(), forbidInfo.forbid_msg, Toast.LENGTH_SHORT);
                result = false;
            } else if (shouldCheckMoments && forbidInfo.pay_moment_cnt >= 3) {
                ToastUtils.show(getContext(), forbidInfo.limit_msg, Toast.LENGTH_SHORT);
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a forbid query still in flight so its callback does not run after destruction.
        RxUtil.unsubscribeAll(subscriptions);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLogout(RangeEvent event) {
        // start 10000 resets the pager to tab 0 and recomputes the button from the current user;
        // start 10003 shows it when event.end > 0; any other start value is ignored.
        if (event.start == 10000) {
            mViewPager.setCurrentItem(0);
            updatePublishVisibility(UserManager.getUser().role_id > 0);
        } else if (event.start == 10003) {
            updatePublishVisibility(event.end > 0);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUserInfoChanged(UserUpdateEvent event) {
        // The button follows the updated user's role_id, using the same > 0 rule as onViewCreated.
        updatePublishVisibility(event.user.role_id > 0);
    }

}
