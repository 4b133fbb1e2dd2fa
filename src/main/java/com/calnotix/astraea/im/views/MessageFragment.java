/*
 * Runs the message tab: it embeds the IM library's conversation list as a child fragment and, for
 * guests or after a hide event, shows an empty state with a login button and a list of recommended
 * users instead. Each initConversationList call builds a new child list and a new recommendation
 * footer, and the footer loads up to five users from the feed API and reloads them from its next
 * button. setUserVisibleHint, onPause and onResume pass visibility on to the child list, pair the
 * page start and end log calls, and call ImManager.fetchTokenAndConnect when the IM status is
 * TOKEN_INCORRECT. Bus events rebuild or hide the list, and onDestroy releases the bus
 * registration and the subscriptions.
 */
package com.calnotix.astraea.im.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.ToolbarFragment;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.im.adapter.UserListAdapter;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class MessageFragment extends ToolbarFragment {
    @BindView(R.id.msg_empty)
    FrameLayout mFrameEmpty;
    @BindView(R.id.msg_empty_container)
    FrameLayout mFrameEmptyContainer;
    private ConversationListFragmentEx conversationListFragment;
    private ViewGroup footerView;
    private RecyclerView recyclerView;
    private UserListAdapter adapter;
    /**
     * Backing list given to the adapter when it is built; later loads pass their results through
     * setNewData.
     */
    private ArrayList<UserInfo> userList;
    /**
     * Slot 0 holds the in-flight recommendation request so a new load can cancel it; the whole
     * array is released in onDestroy.
     */
    private Subscription[] subscriptions = new Subscription[2];
    /**
     * Set when onPause runs while the tab is visible, so that onResume restores the child's
     * visibility and restarts page logging only in that case.
     */
    private boolean pausedWhileVisible;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, matching the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        userList = new ArrayList<>();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackVisible(false);
        setMoreVisible(false);
        setTitle(getString(R.string.msg));
        initConversationList();
    }

    private void initConversationList() {
        // Each call creates a fresh child fragment and URI, so a later call rebuilds the list
        // instead of reusing the old one.
        conversationListFragment = new ConversationListFragmentEx();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话，该会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话，该会话聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话，该会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话，该会话非聚合显示
                .build();
        conversationListFragment.setUri(uri);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out whatever child is already in msg_container, so a rebuild after a bus
        // event does not stack two lists.
        transaction.replace(R.id.msg_container, conversationListFragment);
        // Guests still get the list added, but hidden, with the empty state shown. Signed-in users
        // see the list, and the empty frame is gone.
        if (UserManager.isGuest()) {
            transaction.hide(conversationListFragment);
            mFrameEmpty.setVisibility(View.VISIBLE);
        } else {
            mFrameEmpty.setVisibility(View.GONE);
        }
        initFooterView();
        // commitAllowingStateLoss lets this run from a bus event after the state has been saved
        // without throwing, at the cost of the change being lost if the fragment is restored.
        transaction.commitAllowingStateLoss();
    }

    private void initFooterView() {
        footerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.footer_user_recommand, null);
        footerView.findViewById(R.id.linear_next).setOnClickListener(MessageFragmentClickListener.create(this));
        recyclerView = footerView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new UserListAdapter(R.layout.item_user_recommand, userList);
        recyclerView.addOnItemTouchListener(itemChildClickListener);
        recyclerView.setAdapter(adapter);
        // Drops the footer from any earlier call before the new one is added.
        mFrameEmptyContainer.removeAllViews();
        mFrameEmptyContainer.addView(footerView);

        // Every footer build starts a request, so a rebuild also refreshes the recommendations.
        loadRecommendUsers();
    }

    // Called from MessageFragmentClickListener
    void onRecommendNextClick(View view) {
        loadRecommendUsers();
    }

    private void loadRecommendUsers() {
        // Cancels the previous request first, so repeated next presses leave only the latest
        // response to update the adapter.
        RxUtil.unsubscribe(subscriptions[0]);
        subscriptions[0] = ApiHolder.getFeedApi().getRecommendUsers(5)
                .compose(RxUtil.ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USERS_OBJ>() {
                    @Override
                    public void onResult(Messages.USERS_OBJ usersObj, int errorLevel) {
                        // Missing or empty results, and the errorLevel value, leave the list on
                        // screen unchanged. Example: if 7 users come back, the loop removes the
                        // last two and the first 5 are shown.
                        if (usersObj != null && usersObj.data != null && usersObj.data.result != null && usersObj.data.result.size() > 0) {
                            // keep at most 5 recommended users
                            while (usersObj.data.result.size() > 5) {
                                usersObj.data.result.remove(usersObj.data.result.size() - 1);
                            }
                            adapter.setNewData(usersObj.data.result);
                        }
                    }
                });
    }

    @OnClick(R.id.tv_login)
    public void login() {
        // Uses request code 106, the same code the guest hello tap uses below.
        startActivityForResult(new Intent(getContext(), LoginActivity.class), 106);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    /**
     * Setup happens in onViewCreated, so the lazy hook is empty.
     */
    @Override
    public void lazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped until the child is added, since this hint can be set before onViewCreated
        // creates it.
        if (conversationListFragment != null && conversationListFragment.isAdded()) {
            conversationListFragment.setUserVisibleHint(isVisibleToUser);
        }
        if (isVisibleToUser) {
            // Only signed-in users with the TOKEN_INCORRECT status trigger a token fetch; other
            // statuses are left alone here.
            if (!UserManager.isGuest() && RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
                ImManager.fetchTokenAndConnect(getContext().getApplicationContext());
            }
            // pageStart and pageEnd take the same page-name constant, which brackets each visible
            // period in the event log.
            EventLogger.pageStart("\u6d88\u606f");
        } else {
            EventLogger.pageEnd("\u6d88\u606f");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the child list as not visible while this fragment is paused; onResume sets it
        // back.
        if (getUserVisibleHint() && conversationListFragment != null) {
            conversationListFragment.setUserVisibleHint(false);
        }
        if (getUserVisibleHint()) {
            pausedWhileVisible = true;
            EventLogger.pageEnd("\u6d88\u606f");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions are needed: the pause must have interrupted a visible period, and the
        // tab must still be visible now.
        if (pausedWhileVisible && getUserVisibleHint()) {
            if (conversationListFragment != null) {
                conversationListFragment.setUserVisibleHint(true);
            }
            EventLogger.pageStart("\u6d88\u606f");
        }
        // Cleared on every resume so that a stale flag never carries into a later one.
        pausedWhileVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        RxUtil.unsubscribeAll(subscriptions);
    }

    /**
     * Events are delivered on the main thread, so the view changes below can run directly.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLogSuccess(RangeEvent range) {
        // A start of 10002 rebuilds the list and footer, which then show the list or the empty
        // state according to UserManager.isGuest(). A start of 10000 hides any existing list and
        // shows the empty state. Other values do nothing.
        if (range.start == 10002) {
            initConversationList();
        } else if (range.start == 10000) {
            //注销
            if (conversationListFragment != null)
                getChildFragmentManager().beginTransaction().hide(conversationListFragment).commitAllowingStateLoss();
            mFrameEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built as a field initializer, so it exists before initFooterView registers it.
     */
    private OnItemChildClickListener itemChildClickListener = new OnItemChildClickListener() {
        @Override
        public void onSimpleItemChildClick(BaseQuickAdapter adpter, View view, int position) {
            // Reads the user from the outer adapter field, not from the adpter parameter.
            UserInfo userInfo = adapter.getItem(position);
            switch (view.getId()) {
                case R.id.tv_hello:
                    // Guests are sent to login instead of to a chat. For signed-in users, the IM
                    // user cache is refreshed before the private chat starts.
                    if (UserManager.isGuest()) {
                        startActivityForResult(new Intent(getContext(), LoginActivity.class), 106);
                    } else {
                        refreshUserCache(userInfo);
                        RongIM.getInstance().startPrivateChat(getContext(), userInfo.user_id, userInfo.nickname);
                    }
                    break;
                // Taps on the avatar or the whole row open the user's feed, with the profile
                // fields passed as extras.
                case R.id.sdv_avatar:
                case R.id.root:
                    Intent intent = new Intent(getContext(), UserFeedActivity.class);
                    intent.putExtra("nickname", userInfo.nickname);
                    intent.putExtra("avatar", userInfo.avatar);
                    intent.putExtra("role_id", userInfo.role_id);
                    intent.putExtra("banner", userInfo.banner);
                    intent.putExtra("user_no", userInfo.user_no);
                    intent.putExtra("user_id", userInfo.user_id);
                    // Example: tapping your own row gives 80000005, and anyone else gives
                    // 80000004. TextUtils.equals also counts two nulls as equal.
                    intent.putExtra("page_id", TextUtils.equals(userInfo.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * toRongUserInfo keeps an avatar containing "http" as is and prefixes any other with
     * ImageLoader.baseUrl, so "a/b.jpg" becomes baseUrl + "a/b.jpg"; no avatar gives no portrait.
     */
    private void refreshUserCache(UserInfo userInfo) {
        // Only the id, avatar and nickname are copied into a fresh UserInfo before conversion, so
        // no other field of the tapped user is passed on.
        RongIM.getInstance().refreshUserInfoCache(ImManager.toRongUserInfo(new UserInfo()
                .setUser_id(userInfo.user_id)
                .setAvatar(userInfo.avatar)
                .setNickname(userInfo.nickname)));
    }
}
