package com.calnotix.astraea;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.views.DiscoveryFragment;
import com.calnotix.astraea.feed.views.MainFragment;
import com.calnotix.astraea.im.views.MessageFragment;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.VersionInfo;
import com.calnotix.astraea.usercenter.views.UserCenterFragment;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;
import rx.Subscription;

/**
 * The tab host: home, moments, messages and mine. On start it asks the server for a newer version
 * and for the current activity, and shows a dialog for each.
 */
public class MainActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_moments, R.id.main_tab_message, R.id.main_tab_mine};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    private View msgPoint;
    private Dialog updateDialog;
    private Dialog giftDialog;
    private final Subscription[] subscriptions = new Subscription[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        msgPoint = findViewById(R.id.main_msg_point);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(i == 2 ? MessageTabClickListener.create(this) : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // the unread dot follows the IM's unread total; opening a chat clears it
        RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int count) {
                msgPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.SYSTEM);
        BusProvider.getInstance().register(this);
        selectTab(0);
        checkVersion();
        checkActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // page_id 7: the session has just ended (AlertActivity); start over from home.
        if (intent.getIntExtra("page_id", 0) == 7) {
            selectTab(0);
        }
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return MainFragment.newInstance();
            case 1:
                return DiscoveryFragment.newInstance();
            case 2:
                return MessageFragment.newInstance();
            default:
                return UserCenterFragment.newInstance();
        }
    }

    void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (fragments[i] != null && i != index) {
                transaction.hide(fragments[i]);
                fragments[i].setUserVisibleHint(false);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            if (fragments[index] != null) {
                transaction.add(R.id.main_container, fragments[index]);
            }
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
        if (fragments[index] != null) {
            fragments[index].setUserVisibleHint(true);
        }
        current = index;
    }

    /**
     * The messages tab: opening it clears the unread dot.
     */
    void onMessageTabClick(View view) {
        msgPoint.setVisibility(View.GONE);
        selectTab(2);
    }

    private void checkVersion() {
        subscriptions[0] = ApiHolder.getMainApi().getVersion()
                .compose(RxUtil.<Messages.VER_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.VER_OBJ>() {
                    @Override
                    public void onResult(Messages.VER_OBJ data, int code) {
                        if (data != null && data.data != null && data.data.result != null
                                && isNewer(data.data.result.version, currentVersion())) {
                            showUpdateDialog(data.data.result);
                        }
                    }
                });
    }

    private void showUpdateDialog(final VersionInfo info) {
        View content = getLayoutInflater().inflate(R.layout.dialog_update, null);
        ((android.widget.TextView) content.findViewById(R.id.update_tv_desc)).setText(info.desc);
        content.findViewById(R.id.update_tv_cancel).setOnClickListener(VersionClickListener.create(this, info));
        content.findViewById(R.id.update_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(info.url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                }
            }
        });
        updateDialog = new AlertDialog.Builder(this).setView(content).setCancelable(!info.force).show();
    }

    /**
     * Cancel on the update dialog: a forced update leaves the app, any other just closes.
     */
    void onUpdateCancel(VersionInfo info, View view) {
        updateDialog.dismiss();
        if (info.force) {
            finish();
        }
    }

    private void checkActivity() {
        subscriptions[1] = ApiHolder.getMainApi().getActivityTop()
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ data, int code) {
                        if (data != null && data.data != null && Boolean.TRUE.equals(data.data.result)) {
                            showGiftDialog();
                        }
                    }
                });
    }

    /**
     * The home tab's 福利 button posts 10006: it shows the activity dialog.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onRangeEvent(RangeEvent event) {
        if (event.start == 10006) {
            showGiftDialog();
        }
    }

    private void showGiftDialog() {
        View content = getLayoutInflater().inflate(R.layout.dialog_gift, null);
        content.findViewById(R.id.gift_btn_close).setOnClickListener(GiftDialogCloseListener.create(this));
        giftDialog = new AlertDialog.Builder(this).setView(content).show();
    }

    void dismissGiftDialog(View view) {
        giftDialog.dismiss();
    }

    private String currentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    static boolean isNewer(String version, String current) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        RxUtil.unsubscribeAll(subscriptions);
        super.onDestroy();
    }
}
