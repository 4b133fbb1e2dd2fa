/*
 * Shows a user's profile: call state, per-call fee, total call duration, star rating, and industry
 * and character labels. The user arrives as a Parcelable under the "user" key, is saved under the
 * same key, and can be replaced later through setUserInfo, which redraws the views. Tapping the
 * call-state area either opens login, asks the user to confirm the fee, or starts a call,
 * depending on guest status and a stored setting. A spinner dialog covers the call request until
 * CallSignalManager reports back, and failures appear as a toast.
 */
package com.calnotix.astraea.feed.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.oss.BeanSpanBuilder;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.usercenter.views.RatingActivity;
import com.calnotix.astraea.video.CallSignalManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class UserInfoFragment extends BaseFragment {

    @BindView(R.id.tv_call_state)
    TextView mTvCallState;
    @BindView(R.id.tv_duration)
    TextView mTvDuration;
    @BindView(R.id.rating)
    RatingBar mRatingBar;
    @BindView(R.id.linear_industry)
    LinearLayout mLinearIndustry;
    @BindView(R.id.linear_character)
    LinearLayout mLinearCharacter;
    @BindView(R.id.frame_industry)
    View mIndustry;
    @BindView(R.id.frame_call)
    View mFrameCall;
    @BindView(R.id.frame_character)
    View mCharacter;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    /**
     * Pixel size for the bean icon that BeanSpanBuilder places into the price and fee-prompt
     * texts.
     */
    @BindDimen(R.dimen.x40)
    int mBeanSize;

    /**
     * Set in onViewCreated before refreshViews runs, because refreshViews uses it to inflate the
     * label chips.
     */
    private LayoutInflater inflater;

    private UserInfo user;
    /**
     * Created on first use and then reused, so the cancel listener and layout are set only once.
     */
    private Dialog callDialog;

    private ProgressDialog progressDialog;



    /**
     * Uses the "user" key, the same one that onCreate and onSaveInstanceState use.
     */
    public static UserInfoFragment newInstance(UserInfo user) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored user is read first. Arguments are used only when no user was restored.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable("user");
        }

        Bundle bundle = getArguments();
        if (bundle != null && user == null) {
            user = bundle.getParcelable("user");
        }
    }

    public View getScrollableView() {
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        refreshViews();
    }

    /**
     * Requires user to be non-null. It is read without a check, and this runs from onViewCreated
     * and from setUserInfo.
     */
    private void refreshViews() {
        if (user.live != null) {
            mFrameCall.setVisibility(View.VISIBLE);
            // live_status 0 maps to free, 1 to living, and any other value, such as 2, to offline.
            // The text colour below only tells status 0 apart from all other values.
            mTvCallState.setText(user.live.live_status == 0 ? R.string.call_state_free : user.live.live_status == 1 ? R.string.call_state_living : R.string.call_state_offline);
            mTvCallState.setTextColor(user.live.live_status == 0 ? 0xFF4A4A4A : 0xFFFFFFFF);
            mTvCallState.setBackgroundResource(user.live.live_status == 0 ? R.drawable.btn_call_state_free : user.live.live_status == 1 ? R.drawable.btn_call_state_living : R.drawable.btn_call_state_offline);

            String fee = getString(R.string.fee_standard, user.live.fee_standard);
            SpannableString spannableString = BeanSpanBuilder.buildBeanSpan(getResources(), fee, mBeanSize);
            mTvPrice.setText(spannableString);

            mTvDuration.setText(DateFormatter.formatDuration(user.live.durations));

            mRatingBar.setRating(user.star);


            ((View) mTvCallState.getParent()).setOnClickListener(this::onCallClick);
        } else {
            mFrameCall.setVisibility(View.GONE);
        }

        if (user.labels != null) {
            if (user.labels.industry != null && user.labels.industry.size() > 0) {
                mIndustry.setVisibility(View.VISIBLE);
                // Old chips are cleared first, so that running refreshViews again after
                // setUserInfo does not append duplicates.
                mLinearIndustry.removeAllViews();
                for (String text : user.labels.industry) {
                    // Inflated with attachToRoot false and then added by hand, so the chip gets
                    // layout params from the container without being attached twice.
                    TextView tv = (TextView) inflater.inflate(R.layout.tv_userpage_industry, mLinearIndustry, false);
                    tv.setText(text);
                    mLinearIndustry.addView(tv);
                }
            } else {
                mIndustry.setVisibility(View.GONE);
            }
            if (user.labels.character != null && user.labels.character.size() > 0) {
                mCharacter.setVisibility(View.VISIBLE);
                mLinearCharacter.removeAllViews();
                for (String text : user.labels.character) {
                    TextView tv = (TextView) inflater.inflate(R.layout.tv_userpage_character, mLinearCharacter, false);
                    tv.setText(text);
                    mLinearCharacter.addView(tv);
                }
            } else {
                mCharacter.setVisibility(View.GONE);
            }
        } else {
            mCharacter.setVisibility(View.GONE);
            mIndustry.setVisibility(View.GONE);
        }
    }

    /**
     * Only status 0 (free) starts a call flow for a logged-in user. For living or offline the tap
     * does nothing. Guests are sent to login whatever the status.
     */
    private void onCallClick(View v) {
        if (UserManager.isGuest()) {
            // 未登录，先登录
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else if (user.live.live_status == 0) {
            if (SettingsUtils.isCallFeePromptEnabled(getContext())) {
                // 需要显示二次确认提示框
                showCallFeeDialog(user);
            } else {
                // 不需要再显示二次确认提示框，直接拨打
                requestCall(user);
            }
        }
    }

    private void showCallFeeDialog(UserInfo user) {
        if (callDialog == null) {
            callDialog = new Dialog(getContext(), R.style.Theme_Dialog);
            callDialog.setContentView(R.layout.dialog_call_fee);

            callDialog.findViewById(R.id.cancel).setOnClickListener(this::dismissCallDialog);
        }
        // Re-set on every show so the confirm button calls with the user passed in now, not the
        // one from the first showing.
        callDialog.findViewById(R.id.ok).setOnClickListener(v -> confirmCall(user, v));
        TextView tvHint = callDialog.findViewById(R.id.hint);

        String fee = getString(R.string.call_fee_prompt, user.live.fee_standard);
        tvHint.setText(BeanSpanBuilder.buildBeanSpan(getResources(), fee, mBeanSize));
        callDialog.show();
    }

    private void dismissCallDialog(View v) {
        callDialog.dismiss();
    }

    /**
     * The call is requested before the dialog closes. Ticking the checkbox turns the prompt off,
     * so later taps go straight to requestCall.
     */
    private void confirmCall(UserInfo user, View v) {
        requestCall(user);

        CheckBox cb = callDialog.findViewById(R.id.cb);
        if (cb.isChecked()) {
            SettingsUtils.setCallFeePromptEnabled(getContext(), false);
        }
        callDialog.dismiss();
    }

    /**
     * Shows the spinner first. Both listener callbacks go through onRequestResult, which always
     * hides it, and only the error path passes a message on.
     */
    private void requestCall(UserInfo user) {
        showProgress(true, "请稍后...");
        CallSignalManager.startCall(getContext(), new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                onRequestResult(true, "");
            }

            @Override
            public void onError(String msg) {
                onRequestResult(false, msg);
            }
        }, user.user_id, user.nickname, user.user_no, user.avatar);
    }

    final void onRequestResult(boolean success, String msg) {
        showProgress(false, "");

        if (!success) {
            showToast(msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Showing always creates a new dialog and overwrites the reference. Hiding dismisses and
     * clears it, and does nothing when no dialog is held.
     */
    public void showProgress(boolean show, String msg) {
        if (show) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Toasts appear only while the fragment is marked as visible to the user, so a background page
     * in a pager stays silent.
     */
    public void showToast(String msg, int duration) {
        if (getUserVisibleHint()) {
            ToastUtils.show(getContext(), msg, duration);
        }
    }

    public void onPtrRefreshBegin(PtrFrameLayout frame) {

    }

    public void onPtrRefreshComplete() {

    }

    /**
     * When the fragment is not added, only the field changes. The views are drawn from it later by
     * onViewCreated.
     */
    public void setUserInfo(UserInfo user) {
        this.user = user;
        if (isAdded()) {
            refreshViews();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any spinner still open so it does not outlive the fragment.
        showProgress(false, "");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            outState.putParcelable("user", user);
        }
    }

    @OnClick(R.id.group_rating)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_rating:
                // 跳转到主播的评分列表
                startActivity(new Intent(getContext(), RatingActivity.class).putExtra("user_id", user.user_id));
                break;
        }
    }
}
