/*
 * Shows a rating screen for another user, identified by the user_id extra. It loads that user's
 * profile, fills the header views from it, and lets the viewer pick stars and type a review, which
 * is sent with the channel extra. Two request subscriptions share one array: slot 0 for the
 * profile load started in onCreate and slot 1 for the latest submission. onDestroy releases both
 * and closes any open progress dialog. The screen closes itself when the extra is empty, when the
 * profile response lacks data, after a successful submit, or on cancel or close.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.Logger;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.GenderIconHelper;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.HashMap;
import java.util.Locale;

public class VideoRatingActivity extends AppCompatActivity {

    @BindView(R.id.rating)
    RatingBar mRatingBar;
    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.iv_vip)
    ImageView mIvVip;
    @BindView(R.id.tv_role)
    TextView mTvRole;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.iv_gender)
    ImageView mIvGender;
    @BindView(R.id.tv_id)
    TextView mTvId;
    @BindView(R.id.et)
    EditText mEditText;
    @BindView(R.id.tv_limit)
    TextView mTvLimit;

    /**
     * Target user's id from the user_id extra; onCreate finishes before any request when it is
     * empty or absent.
     */
    private String userId;
    /**
     * Channel name from the channel extra, sent unchanged as channel_name on submit; it is not
     * checked here.
     */
    private String channel;
    /**
     * Profile loaded in onCreate; it stays null until that request succeeds, so bindUserInfo must
     * run only after it is set.
     */
    private UserInfo userInfo;
    /**
     * Dialog from the latest showProgress(true, ...), kept so showProgress(false, ...) and
     * onDestroy can dismiss it; it is nulled after dismissal, so a second hide does nothing.
     */
    private ProgressDialog progressDialog;

    private rx.Subscription[] subscriptions = new rx.Subscription[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rating);
        // Binding must come before the listener and request set-up below, which read the bound
        // view fields.
        ButterKnife.bind(this);
        userId = getIntent().getStringExtra("user_id");
        channel = getIntent().getStringExtra("channel");
        // isEmpty covers both a missing extra (null) and an empty string, and the return skips the
        // rest of set-up.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length against 300; for example, 12 typed
                // characters display "12/300". It only reports the length and does not cut the
                // text.
                mTvLimit.setText(String.format(Locale.getDefault(), "%d/300", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        subscriptions[0] = ApiHolder.getMainApi().getUserById(userId)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ result, int status) {
                        // A missing level anywhere in the response closes the screen, since there
                        // is no profile to show.
                        if (result == null || result.data == null || result.data.result == null) {
                            finish();
                        } else {
                            userInfo = result.data.result;
                            bindUserInfo();
                        }
                    }
                });
    }

    private void bindUserInfo() {
        GenderIconHelper.showVipAndRole(this, mIvVip, mTvRole, userInfo.role_id);
        GenderIconHelper.showGender(mIvGender, userInfo.gender);
        mTvNickname.setText(userInfo.nickname);
        ImageLoader.load(mSdvAvatar, ImageLoader.getUri(userInfo.avatar));
        mTvId.setText(getString(R.string.kankan_id, userInfo.user_no));
        // The rating listener is attached only after the profile has loaded, and it only logs each
        // change.
        mRatingBar.setOnRatingBarChangeListener(this::onRatingChanged);
    }

    /*package*/ final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Logger.debug(getClass(), String.valueOf(rating) + " from user: " + fromUser);
    }

    @OnClick({R.id.tv_submit, R.id.tv_cancel, R.id.close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                float rating = mRatingBar.getRating();
                // A rating of 0 means no star was chosen, so a toast is shown and nothing is sent.
                if (rating == 0) {
                    showToast("必须评分");
                    break;
                }
                // Review text is trimmed and may be empty; only the rating is required.
                String reviewText = mEditText.getText().toString().trim();
                HashMap<String, Object> params = new HashMap<>();
                params.put("channel_name", channel);
                params.put("des_user_id", userId);
                params.put("content", reviewText);
                params.put("star_level", rating);
                showProgress(true, "正在提交...");
                // The earlier submission's subscription is handed to RxUtil.unsubscribe before the
                // slot is overwritten, so repeated taps leave one tracked request.
                RxUtil.unsubscribe(subscriptions[1]);
                subscriptions[1] = ApiHolder.getMainApi()
                        .submitRating(params)
                        .compose(RxUtil.ioMainTransformer())
                        .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                            @Override
                            public void onResult(Messages.BOOL_OBJ result, int status) {
                                // The dialog is hidden before the result is checked, so it closes
                                // on both success and failure.
                                showProgress(false, "");
                                if (result != null) {
                                    // Success needs a non-null Boolean result that is true;
                                    // otherwise the server's message is shown and the screen stays
                                    // open for another try.
                                    if (result.data != null && result.data.result != null &&
                                            result.data.result) {
                                        showToast("评价成功");
                                        finish();
                                    } else {
                                        showToast(result.message);
                                    }
                                } else {
                                    showToast(getString(R.string.server_error_msg));
                                }
                            }
                        });
                break;
            case R.id.tv_cancel:
            case R.id.close:
                finish();
                break;
        }
    }

    public void showProgress(boolean show, String msg) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both slots go to RxUtil.unsubscribeAll, then any progress dialog still showing is
        // dismissed.
        RxUtil.unsubscribeAll(subscriptions);
        showProgress(false, "");
    }

    public void showToast(String s) {
        ToastUtils.show(this, s, 0);
    }
}
