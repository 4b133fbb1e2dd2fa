/*
 * One withdrawal form, created for each tab through newInstance with a page type and a display
 * name passed as arguments. It shows the user's balance with a bean icon and validates the
 * account, the name, the amount and, for the bank-card page type 8738, the branch field. It then
 * sends a CashBean through the main API. Before the first submission the user must pass
 * CheckMobileActivity. Its result arrives in onActivityResult, which submits the amount saved at
 * the time of the click. On success the user's cash_type is set to 1 and saved, and a RangeEvent
 * is posted for the hosting activity.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.util.WeightInputFilter;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.RangeEvent;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.CashBean;
import com.calnotix.astraea.model.entity.Messages;

public class WithdrawCashFragment extends BaseFragment {
    @BindView(R.id.cash_frame_origin)
    FrameLayout mFrameOrigin;
    @BindView(R.id.cash_tv_input_account)
    TextView mTvInputAccount;
    @BindView(R.id.cash_et_origin)
    EditText mEtOrigin;
    @BindView(R.id.cash_tv_account)
    TextView mTvAccount;
    @BindView(R.id.cash_et_account)
    EditText mEtAccount;
    @BindView(R.id.cash_et_name)
    EditText mEtName;
    @BindView(R.id.cash_et_money)
    EditText mEtMoney;
    @BindView(R.id.cash_tv_available_money)
    TextView mTvAvailableMoney;
    @BindDimen(R.dimen.x40)
    int mBeanSize;
    private String pageName;
    private int pageType;
    private ProgressDialog progressDialog;
    /**
     * Holds the in-flight cashOut request. It is unsubscribed before each new request and in
     * onDestroy.
     */
    private rx.Subscription requestSubscription;
    /**
     * Set once the mobile check returns RESULT_OK. After that, applies from this fragment instance
     * submit directly without the check.
     */
    private boolean verified;
    /**
     * The requested amount in balance units, at 100 per unit of entered money. It is kept so
     * onActivityResult can submit it after the mobile check.
     */
    private float amount;

    public static WithdrawCashFragment newInstance(int pageType, String pageName) {
        WithdrawCashFragment withdrawCashFragment = new WithdrawCashFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageType);
        args.putString("pageName", pageName);
        withdrawCashFragment.setArguments(args);
        return withdrawCashFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Without arguments pageType stays 0, so the form uses the non-bank layout and request
        // type.
        if (args != null) {
            this.pageType = args.getInt("page");
            this.pageName = args.getString("pageName");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mEtMoney.setFilters(new InputFilter[]{new WeightInputFilter()});
        this.mTvInputAccount.setText(this.getString(R.string.input_cash_account, this.pageName));
        long beans = UserManager.getUser().total_balance;
        // The format gets both the raw balance and balance / 100 as money. Integer division drops
        // the remainder, so a balance of 12345 shows as 123.
        String availableMoney = this.getString(R.string.available_money, beans, beans / 100);
        SpannableString spannableString = new SpannableString(availableMoney);
        Drawable beanDrawable = this.getResources().getDrawable(R.drawable.bean);
        beanDrawable.setBounds(0, 0, this.mBeanSize, this.mBeanSize);
        // The span replaces the 豆 character in the formatted text with the bean drawable, sized
        // mBeanSize square. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        int position = availableMoney.indexOf("豆");
        ImageSpan beanSpan = new ImageSpan(beanDrawable);
        spannableString.setSpan(beanSpan, position, position + 1, 33);
        this.mTvAvailableMoney.setText(spannableString);
        // Bank-card pages show the branch field and a fixed account label. Other pages hide the
        // branch field and label the account with pageName.
        if (this.pageType == 8738) {
            this.mFrameOrigin.setVisibility(View.VISIBLE);
            this.mTvAccount.setText("银行卡号");
        } else {
            this.mFrameOrigin.setVisibility(View.GONE);
            this.mTvAccount.setText(this.getString(R.string.cash_account, this.pageName));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw_cash;
    }

    @Override
    public void lazyLoad() {
    }

    @OnClick(R.id.cash_btn_apply)
    public void onClickApply() {
        // The checks run in a fixed order and stop at the first failure, each with its own toast:
        // account, name, amount, whole hundreds, balance, then bank branch.
        String account = this.mEtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            this.showToast("请输入帐号", Toast.LENGTH_SHORT);
        } else {
            String name = this.mEtName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                this.showToast("请输入真实姓名", Toast.LENGTH_SHORT);
            } else {
                String money = this.mEtMoney.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    this.showToast("请输入提现金额", Toast.LENGTH_SHORT);
                } else {
                    this.amount = Float.valueOf(money) * 100.0f;
                    // Entered money is multiplied by 100 and must be a multiple of 10000, that is,
                    // whole hundreds. 200 becomes 20000 and passes; 150 becomes 15000 and is
                    // rejected.
                    if (this.amount % 10000.0f != 0.0f) {
                        this.showToast("提现金额必须为整百", Toast.LENGTH_SHORT);
                    } else if (this.amount > UserManager.getUser().total_balance) {
                        this.showToast("提现金额大于余额", Toast.LENGTH_SHORT);
                    } else if (this.pageType == 8738 &&
                            TextUtils.isEmpty(this.mEtOrigin.getText().toString().trim())) {
                        this.showToast("请输入开户行", Toast.LENGTH_SHORT);
                    } else if (this.verified) {
                        this.submitCash(this.amount);
                    } else {
                        this.openCheckMobile();
                    }
                }
            }
        }
    }

    private void openCheckMobile() {
        Intent intent = new Intent(this.getContext(), CheckMobileActivity.class);
        this.startActivityForResult(intent, 117);
    }

    private void submitCash(float amount) {
        CashBean cashBean = new CashBean();
        cashBean.account_id = this.mEtAccount.getText().toString().trim();
        cashBean.account_name = this.mEtName.getText().toString().trim();
        // The float is truncated to long. For whole-hundred amounts this is exact, for example
        // 20000.0 becomes 20000.
        cashBean.amount = (long) amount;
        // The branch is checked again because this method is also reached from onActivityResult.
        // account_type is 1 for the bank-card form and 0 for the other.
        if (this.pageType == 8738) {
            String origin = this.mEtOrigin.getText().toString().trim();
            if (TextUtils.isEmpty(origin)) {
                this.showToast("请输入开户行", Toast.LENGTH_SHORT);
                return;
            }

            cashBean.account_type = 1;
            cashBean.account_address = this.mEtOrigin.getText().toString().trim();
        } else {
            cashBean.account_type = 0;
        }

        this.showProgress(true);
        // Cancels any earlier request, so only the newest response can update the dialog and the
        // user state.
        RxUtil.unsubscribe(this.requestSubscription);
        this.requestSubscription = ApiHolder.getMainApi().cashOut(cashBean)
                .compose(RxUtil.ioMainTransformer()).subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
            @Override
            public void onResult(final Messages.BOOL_OBJ bool_obj, final int n) {
                showProgress(false);
                // Success needs every level of the response to be present and data.result to be
                // true. Anything missing falls into the error branch.
                if (bool_obj != null && bool_obj.data != null && bool_obj.data.result != null && (Boolean) bool_obj.data.result) {
                    showToast("申请提现成功", Toast.LENGTH_SHORT);
                    UserManager.getUser().cash_type = 1;
                    UserManager.saveUser(UserManager.getUser());
                    BusProvider.getInstance().post(new RangeEvent(10001));
                } else {
                    // A null response shows the generic server error. Otherwise the server's
                    // message is shown with length 1, which is Toast.LENGTH_LONG.
                    showToast(bool_obj == null ? getString(R.string.server_error_msg) : bool_obj.message, 1);
                }
            }
        });
    }

    private void showToast(String Charsequence, int length) {
        ToastUtils.show(this.getContext(), Charsequence, length);
    }

    public void showProgress(boolean b) {
        // true builds and shows a new spinner dialog (style 0) that cannot be cancelled, so the
        // user waits for the response. false dismisses the current dialog, if there is one, and
        // clears the field.
        if (b) {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setMessage("正在提交...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOwnerActivity(this.getActivity());
            this.progressDialog.show();
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 117 is the request code used by openCheckMobile.
        if (resultCode == Activity.RESULT_OK && requestCode == 117) {
            // Only RESULT_OK for request 117 marks the user as verified. Any other result leaves
            // the form unsent.
            this.verified = true;
            this.submitCash(this.amount);
        }
    }

    @Override
    public void onDestroy() {
        // The request is cancelled first so its callback cannot touch the dialog later. Then any
        // open progress dialog is closed.
        RxUtil.unsubscribe(this.requestSubscription);
        this.showProgress(false);
        super.onDestroy();
    }
}
