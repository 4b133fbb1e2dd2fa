/*
 * Shows a three-column grid of user accounts and, when one is tapped, signs in as that account. On
 * create it asks a remote function for the current user-list version. If that version is newer
 * than the locally stored one, or the cache is empty or cannot be parsed, the list is fetched
 * remotely and written to userinfo.dat; otherwise the cached file is shown. A failed version check
 * falls back to the cache. A tap rewrites the global AuthConfig ids, loads that user's profile,
 * stores it through UserManager, posts a UserUpdateEvent and closes with RESULT_OK.
 */
package com.calnotix.astraea.usercenter.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.AuthConfig;
import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.PermissionUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.adapter.FansAdapter;

import rx.Subscription;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 类功能描述 切换用户
 */
public class SwitchUserActivity extends BaseTitleActivity {

    @BindView(R.id.rv)
    RecyclerView mRecycler;
    /**
     * Gaps between grid cells in pixels, handed to the item decoration.
     */
    @BindDimen(R.dimen.x130)
    int mGirdHorizontalSpacing;
    @BindDimen(R.dimen.y68)
    int mGirdVerticalSpacing;
    private FansAdapter userAdapter;
    /**
     * The profile request from the latest tap, kept so the next tap can cancel it first.
     */
    private Subscription userSubscription;
    /**
     * Set only by checkAppUpdate and read by fetchRemoteUsers to record which version the freshly
     * written cache matches.
     */
    private Integer latestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_user);
        ButterKnife.bind(this);
        setToolbarTitle("切换用户");
        setMoreVisible(false);

        userAdapter = new FansAdapter(R.layout.item_fans, new ArrayList<UserInfo>());
        userAdapter.setAvatarClickable(true);
        mRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        mRecycler.addItemDecoration(new GridSpacingItemDecoration(mGirdHorizontalSpacing, mGirdVerticalSpacing, false, false, false));
        mRecycler.setAdapter(userAdapter);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final UserInfo user = userAdapter.getItem(position);

                // Cancels the previous tap's request, so only the latest selection's response can
                // finish the screen.
                RxUtil.unsubscribe(userSubscription);
                // The global auth ids change before the request is built and are not restored if
                // the request fails.
                AuthConfig.userId = user.user_id;
                AuthConfig.credential = user.user_id;
                userSubscription = ApiHolder.getMainApi().getUserInfo()
                        .compose(RxUtil.<Messages.USER_OBJ>ioMainTransformer())
                        .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {

                            @Override
                            public void onResult(Messages.USER_OBJ userObj, int isNetError) {
                                // A missing response, data or result counts as failure: a toast is
                                // shown and the screen stays open for another try.
                                if (userObj == null || userObj.data == null || userObj.data.result == null) {
                                    ToastUtils.show(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.show(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
                                    UserManager.refresh();
                                    // The fetched user is given type 1003 and the tapped account's
                                    // id as credential before it is made current, saved and used
                                    // to start chat.
                                    userObj.data.result.userType = 1003;
                                    userObj.data.result.credential = user.user_id;
                                    UserManager.setUser(userObj.data.result, false);
                                    UserManager.saveUser(userObj.data.result);
                                    UserManager.initChat(getApplicationContext());
                                    BusProvider.getInstance().post(new UserUpdateEvent(userObj.data.result, true));
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
            }
        });

        checkAppUpdate();
    }

    /**
     * Chooses between the cache and the network. Unlike the two other requests here, this one uses
     * the retry transformer.
     */
    private void checkAppUpdate(){
        // 如果没有更新的话，就取缓存的用户信息，更新后重新拉取信息绑定
        // 如果有更新要拉取
        ApiHolder.getMainApi().getLeanCloudUpdate("1.1/functions/isUpdate")
                .compose(RxUtil.<Messages.LEANCLOULD_UPDATE>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.LEANCLOULD_UPDATE>(){

                    @Override
                    public void onResult(Messages.LEANCLOULD_UPDATE leanCloudUpdate, int isNetError) {
                        if(leanCloudUpdate == null || leanCloudUpdate.result == null){
                            ToastUtils.show(getApplicationContext(), "获取用户信息更新状态失败", Toast.LENGTH_SHORT);
                            loadCachedUsers();
                        } else {
                            latestVersion = leanCloudUpdate.result;
                            int local = PermissionUtils.getUserInfoVersion(getApplicationContext());
                            // For example, stored 3 with remote 5 fetches from the network, while
                            // stored 5 or 6 with remote 5 reads the cache; equal values count as
                            // up to date.
                            if(local < leanCloudUpdate.result){
                                fetchRemoteUsers();
                            } else{
                                loadCachedUsers();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the saved JSON list. An empty file, or one that does not parse into a list, triggers a
     * network fetch instead.
     */
    private void loadCachedUsers(){
        String previous = FileUtils.readFile(getApplicationContext(), "userinfo.dat");
        if(TextUtils.isEmpty(previous)){
            fetchRemoteUsers();
        } else{
            Type type = new TypeToken<ArrayList<UserInfo>>(){}.getType();
            ArrayList<UserInfo> userInfoList = (ArrayList<UserInfo>) JsonUtils.fromJson(previous, type);
            if(userInfoList != null) {
                userAdapter.setNewData(userInfoList);
            } else {
                fetchRemoteUsers();
            }
        }
    }

    /**
     * On success it shows the fetched users, overwrites the cache with them and stores a version
     * locally. On failure only a toast is shown and the grid keeps what it had.
     */
    private void fetchRemoteUsers(){
        ApiHolder.getMainApi().getLeanCloudUsers("1.1/functions/getUserInfo")
                .compose(RxUtil.<Messages.LEANCLOULD_USERS>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.LEANCLOULD_USERS>(){

                    @Override
                    public void onResult(Messages.LEANCLOULD_USERS leanCloudUsers, int isNetError) {
                        if(leanCloudUsers == null || leanCloudUsers.result == null){
                            ToastUtils.show(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT);
                        } else {
                            userAdapter.setNewData(leanCloudUsers.result);
                            FileUtils.writeFile(getApplicationContext(), "userinfo.dat", JsonUtils.toJson(leanCloudUsers.result));
                            // latestVersion stays null when the update check failed
                            if (latestVersion != null) {
                                // The stored value is one above the remote version. For example,
                                // remote 5 stores 6, so a later check fetches again only once the
                                // remote value reaches 7.
                                PermissionUtils.setUserInfoVersion(getApplicationContext(), latestVersion + 1);
                            }
                        }
                    }
                });
    }
}
