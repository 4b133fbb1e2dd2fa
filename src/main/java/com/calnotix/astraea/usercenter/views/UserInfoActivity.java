/*
 * Shows the signed-in user's profile from UserManager and routes each edit. Avatar changes go
 * through ProfileContract.Presenter. Nickname, phone binding, verification and reset open other
 * activities, and their results come back through onActivityResult. The presenter arrives through
 * setPresenter and sees every activity result first; this screen then refreshes only the row that
 * the request code belongs to. outputPath, the file the avatar picker writes to, is shared with
 * the presenter and kept across recreation in the saved-state bundle.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.PermissionUtils;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.StringUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.ProfileContract;
import com.calnotix.astraea.authentication.presenter.ProfileEditPresenter;
import com.calnotix.astraea.authentication.view.BindMobileActivity;
import com.calnotix.astraea.authentication.view.RegisterActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.model.entity.UserInfo;

import java.io.File;

public class UserInfoActivity extends BaseTitleActivity implements ProfileContract.View2 {

    @BindView(R.id.info_frame_phone)
    FrameLayout mFramePhone;
    @BindView(R.id.info_tv_phone_state)
    TextView mTvPhoneState;
    @BindView(R.id.info_tv_bound_phone)
    TextView mTvBoundPhone;
    @BindView(R.id.info_tv_gender)
    TextView mTvGender;
    @BindView(R.id.info_tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.info_sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.info_tv_verify_state)
    TextView mTvVerifyState;
    /**
     * Built on the first avatar tap and then reused, so its target Uri stays fixed to the path
     * chosen at that moment.
     */
    private ImageSelectPopup avatarDialog;
    private ProfileContract.Presenter presenter;
    /**
     * Snapshot of the user taken in onCreate and replaced only after a phone bind returns OK; the
     * nickname and verify rows read UserManager directly instead.
     */
    private UserInfo userInfo;
    private ProgressDialog progressDialog;
    /**
     * Path the avatar image is written to; restored from the "output" key before the presenter is
     * built, so a recreated screen hands the same path on.
     */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString("output");
        }

        // Receives the restored path, or null on a fresh start; the avatar picker later supplies
        // one through createImagePath.
        new ProfileEditPresenter(this, this, "修改个人信息", outputPath, "");

        userInfo = UserManager.getUser();
        mTvNickname.setText(userInfo.nickname);
        // Gender code 2 shows the female label; every other value, including 0, shows the male
        // one.
        mTvGender.setText(getString((userInfo.gender == 2) ? R.string.female : R.string.male));
        ImageLoader.load(mSdvAvatar, userInfo.avatar);

        updatePhoneState();
        updateVerifyState();
    }

    /**
     * Maps role_id to a label: above 0 means verified, exactly -1 means awaiting review (the value
     * VerifyActivity stores on completion), and anything else, such as 0 or -2, shows the prompt
     * to verify.
     */
    private void updateVerifyState() {
        if (UserManager.getUser().role_id > 0) {
            mTvVerifyState.setText(getString(R.string.verified));
        } else if (UserManager.getUser().role_id == -1) {
            mTvVerifyState.setText(getString(R.string.verifying));
        } else {
            mTvVerifyState.setText(getString(R.string.verify));
        }
    }

    private void updatePhoneState() {
        // A number counts as bound only with exactly 11 characters; an empty one, or a 7-character
        // "1381234", shows the unbound literal and makes the row open BindMobileActivity.
        if (TextUtils.isEmpty(userInfo.mobile) || userInfo.mobile.length() != 11) {
            mTvPhoneState.setVisibility(View.VISIBLE);
            mTvPhoneState.setText("未绑定");
            mTvBoundPhone.setVisibility(View.GONE);
            mFramePhone.setOnClickListener(this::goBindPhone);
        } else {
            mTvPhoneState.setVisibility(View.GONE);
            mTvBoundPhone.setVisibility(View.VISIBLE);
            // A bound number can't be rebound from here, so the row stops reacting to taps.
            mFramePhone.setClickable(false);
            mTvBoundPhone.setText(StringUtils.formatMobile(userInfo.mobile));
        }
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including one caused by a configuration change, not only when the
        // user leaves.
        presenter.onReload();
    }

    @OnClick({
            R.id.info_frame_avatar,
            R.id.info_frame_nickname,
            R.id.info_tv_logout,
            R.id.info_frame_verify,
            R.id.info_frame_reset
    })
    public void onClick(View view) {
        // Only the five ids in the annotation arrive here; the phone row gets its listener in
        // updatePhoneState instead.
        switch (view.getId()) {
            case R.id.info_frame_avatar:
                showAvatarPicker();
                break;
            case R.id.info_frame_nickname:
                startNicknameChange();
                break;

            case R.id.info_tv_logout:
                // With no saved user id the reload falls back to the device's guest.
                PermissionUtils.saveUserId(this, null);
                UserManager.refresh();
                finish();
                break;
            case R.id.info_frame_verify:
                startVerification();
                break;
            case R.id.info_frame_reset:
                Intent intent = new Intent(this, RegisterActivity.class);
                // register_type 1 is read by RegisterActivity; this screen expects no result back
                // from it.
                intent.putExtra("register_type", 1);
                startActivity(intent);
                break;
        }
    }

    private void startVerification() {
        // Verified users get no action and pending ones get a toast. The rest open VerifyActivity
        // with code 111, and an OK result for that code refreshes the label.
        if (UserManager.getUser().role_id > 0) {
            return;
        } else if (UserManager.getUser().role_id == -1) {
            showMessage(getString(R.string.plz_waiting_verify), Toast.LENGTH_SHORT);
        } else {
            startActivityForResult(new Intent(this, VerifyActivity.class), 111);
        }
    }

    public void goBindPhone(View view) {
        // Code 103 makes onActivityResult reload the user and redraw the phone row.
        startActivityForResult(new Intent(this, BindMobileActivity.class), 103);
    }

    private void startNicknameChange() {
        // On an OK result for 1234, the nickname label is re-read from UserManager.
        startActivityForResult(new Intent(this, ChangeNicknameActivity.class), 1234);
    }

    @Override
    public void showMessage(String message, int length) {
        ToastUtils.show(this, message, length);
    }

    @Override
    public void showProgress(boolean isLoading, String message) {
        // Each true call builds a new spinner dialog, and a cancel by the user is forwarded to
        // presenter.onCancel.
        if (isLoading) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setOnCancelListener(presenter::onCancel);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showAvatarPicker() {
        // createImagePath is asked only once per screen instance; later taps reopen the same popup
        // with the same file Uri.
        if (avatarDialog == null) {
            outputPath = presenter.createImagePath();
            File file = new File(outputPath);
            avatarDialog = new ImageSelectPopup(this, Uri.fromFile(file));
        }
        avatarDialog.show();
    }

    @Override
    public void setOutputPath(String outputPath) {
        // Lets the presenter replace the path, which onSaveInstanceState then stores.
        this.outputPath = outputPath;
    }

    @Override
    public void startCrop(Uri uri) {
        // Uses the camera crop action with a 1:1 aspect, 256 by 256 output, the cropped image
        // returned in the result extras and face detection off. Code 102 is handled only by the
        // presenter.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onSuccess() {
        // Marks the result OK for the caller without closing the screen.
        setResult(RESULT_OK);
    }

    @Override
    public void setAvatarDrawable(Drawable drawable) {
        // Resetting the hierarchy first drops the previously loaded image, so the local drawable
        // shows at once without a remote load.
        mSdvAvatar.getHierarchy().reset();
        mSdvAvatar.getHierarchy().setImage(drawable, 100, true);
    }

    @Override
    public void showAvatar(String url) {
        ImageLoader.load(mSdvAvatar, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before any result check, so the presenter also sees cancelled results and the
        // codes this class ignores, such as the crop's 102.
        presenter.onActivityResult(requestCode, resultCode, data, getContentResolver());
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1234) {
                mTvNickname.setText(UserManager.getUser().nickname);
            } else if (requestCode == 103) {
                // Reloaded so the phone row reflects UserManager's current mobile rather than the
                // snapshot taken in onCreate.
                userInfo = UserManager.getUser();
                updatePhoneState();
            } else if (requestCode == 111) {
                updateVerifyState();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putString("output", outputPath);
    }
}
