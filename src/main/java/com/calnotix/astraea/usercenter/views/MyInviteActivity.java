/*
 * Lists the users this account invited with their balances, and shows the total sharing fee. A
 * reset load asks for target_time -1 in direction DOWN, shows the fee, replaces the rows and turns
 * load-more on. Each load-more asks in direction UP from the last row's target_time and appends
 * the results. Only one request is live at a time, because starting a new one or destroying the
 * screen unsubscribes the previous one. An empty page ends load-more, and any error shows a toast
 * and, on load-more, marks that load as failed.
 */
package com.calnotix.astraea.usercenter.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.InviteBalance;
import com.calnotix.astraea.model.entity.InviteBalanceInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.usercenter.adapter.InviteAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class MyInviteActivity extends BaseTitleActivity {
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_invite_balance)
    TextView mTvInviteBalance;
    private InviteAdapter inviteAdapter;
    private long sharingFee;
    private View emptyView;
    private Subscription disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite);
        ButterKnife.bind(this);
        setToolbarTitle("\u6211\u7684\u9080\u8bf7");
        setMoreVisible(false);

        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no rows, and the empty view set below stands in for them.
        inviteAdapter = new InviteAdapter(this, new ArrayList());

        // Inflating with a null parent drops the layout root's params, so MATCH_PARENT params are
        // set explicitly.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        inviteAdapter.setEmptyView(emptyView);
        // The load-more callback goes through refreshList and reloadFirstPage to loadData(false),
        // which appends the next page.
        inviteAdapter.setOnLoadMoreListener(this::refreshList);

        mRv.setAdapter(inviteAdapter);

        loadData(true);
    }

    /**
     * 上拉加载更多
     */
    final void refreshList() {
        // Posting defers the request until after the adapter callback that asked for more has
        // returned.
        mRv.post(this::reloadFirstPage);
    }

    /**
     * 加载下一页
     */
    final void reloadFirstPage() {
        loadData(false);
    }

    /**
     * 获取邀请列表
     *
     * @param isReset 是否重置列表
     */
    private void loadData(boolean isReset) {
        //重置时target_time为-1，否则取列表内最后一条的时间
        InviteBalanceInfo lastData;
        long targetTime;
        // If the adapter has no rows, targetTime falls back to -1 while the direction stays UP.
        // With a last row whose target_time is 1500, the next page is requested UP from 1500.
        if (!isReset && (lastData = (InviteBalanceInfo) inviteAdapter.getLastData()) != null) {
            targetTime = lastData.target_time;
        } else {
            targetTime = -1L;
        }
        String direction = isReset ? "DOWN" : "UP";
        // Cancelling the earlier request stops a late reply from overwriting newer results.
        RxUtil.unsubscribe(disposable);
        disposable = ApiHolder.getFeedApi().getInviteBalance(targetTime, direction, 0)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.INVITE_OBJ>() {
                    @Override
                    public void onResult(Messages.INVITE_OBJ invite_obj, int code) {
                        if (invite_obj != null) {
                            //返回体不为空时
                            if (invite_obj.data != null && invite_obj.data.result != null) {
                                if (isReset) {
                                    //第一页的时候显示  总余额，并设置可以上拉加载
                                    sharingFee = invite_obj.data.result.sharing_fee;
                                    mTvInviteBalance.setText(String.valueOf(sharingFee));
                                    // Load-more is switched on only after a reset load returns a
                                    // result.
                                    inviteAdapter.setEnableLoadMore(true);
                                }
                                //有数据，显示列表。
                                if (invite_obj.data.result.invite_sharing_infos != null
                                        && invite_obj.data.result.invite_sharing_infos.size() > 0) {
                                    showInviteList(isReset, invite_obj.data.result.invite_sharing_infos);
                                    //加载完成，但没有数据时
                                } else {
                                    // An empty page ends load-more on a reset load as well, and
                                    // the empty view then stays on screen.
                                    showEmpty(isReset);
                                }
                                //有业务错误
                            } else {
                                showToast(invite_obj.message, Toast.LENGTH_LONG);
                                onLoadError(isReset);
                            }
                            //返回体为空时，有错误需处理。
                        } else {
                            // With no body, code 103 is shown as a network error and every other
                            // code as a server error.
                            switch (code) {
                                case 103:
                                    showToast(getString(R.string.network_error_msg), Toast.LENGTH_LONG);
                                    break;
                                default:
                                    showToast(getString(R.string.server_error_msg), Toast.LENGTH_LONG);
                                    break;
                            }
                            onLoadError(isReset);
                        }
                    }
                });
    }

    private void onLoadError(boolean isReset) {
        // A failed reset load only shows its toast, and the adapter keeps any rows it already had.
        if (!isReset) {
            mRv.post(this::showLoadMoreFailed);
        }
    }

    final void showLoadMoreFailed() {
        inviteAdapter.loadMoreFail();
    }

    final void showLoadMoreEnd() {
        inviteAdapter.loadMoreEnd();
    }

    private void showEmpty(boolean isReset) {
        mRv.post(this::showLoadMoreEnd);
    }

    private void showInviteList(boolean isReset, List<InviteBalanceInfo> data) {
        if (isReset) {
            // A reset replaces the rows immediately, while appended pages are posted and then
            // marked complete.
            inviteAdapter.setNewData(data);
        } else {
            mRv.post(() -> appendData(data));
        }
    }

    /**
     * 追加列表数据
     */
    private void appendData(List data) {
        inviteAdapter.addData(data);
        // Marking the load complete lets the adapter ask for another page.
        inviteAdapter.loadMoreComplete();
    }

    /**
     * 显示提示信息
     */
    private void showToast(String message, int lenShort) {
        ToastUtils.show(this, message, lenShort);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here keeps a pending reply from touching views after the screen is gone.
        RxUtil.unsubscribe(disposable);
        super.onDestroy();
    }

}
