/*
 * Edits the current user's nickname. The field starts with the stored nickname, and either the
 * toolbar action or the OK button runs onClickFinish. onClickFinish sends the converted input to
 * the presenter's submitProfile only when it differs from the stored value. showProgress shows or
 * dismisses a spinner, and onSuccess closes the screen with RESULT_OK.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.ProfileContract;
import com.calnotix.astraea.authentication.presenter.ProfileEditPresenter;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;

/**
 * @Project: Astraea
 * @Pack: com.calnotix.astraea.usercenter.views
 * @description: 更改昵称界面
 */

public class ChangeNicknameActivity extends BaseTitleActivity implements ProfileContract.View2 {
    @BindView(R.id.profile_et_nickname)
    EditText mEtNickname;
    /**
     * Set only through setPresenter; onClickFinish, showProgress and onDestroy use it.
     */
    private ProfileContract.Presenter presenter;
    private String nickname;
    @BindString(R.string.change_nickname)
    String mTitle;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        // Binding must come before the next line, since it fills the mTitle passed to the
        // presenter.
        ButterKnife.bind(this);
        new ProfileEditPresenter(this, this, mTitle);
        setToolbarTitle(mTitle);
        setMoreText("保存");
        // The stored nickname must be non-null, because its length is used to place the cursor
        // after the last character.
        nickname = UserManager.getUser().nickname;
        mEtNickname.setText(nickname);
        mEtNickname.setSelection(nickname.length());
    }

    @OnClick({R.id.toolbar_tv_more, R.id.profile_ok})
    public void onClickFinish() {

        // The trimmed input is run through HashUtils.encode before the comparison. The converted
        // value is what gets submitted.
        final String newNickname = HashUtils.encode( mEtNickname.getText().toString().trim());

        // An unchanged value skips the request, reports success and closes the screen.
        if(!TextUtils.equals(newNickname, nickname)) {
            presenter.submitProfile(newNickname, -2);
        }else {
            showMessage("保存成功", 0);
            finish();
        }
    }

    @Override
    public void showMessage(String text, int duration) {
        ToastUtils.show(this, text, duration);
    }

    @Override
    public void showProgress(boolean active, String message) {
        // Each active call builds a new dialog, and cancelling it hands the presenter to
        // AuthDialogCancelListener. An inactive call dismisses the current dialog, if any, and
        // drops it.
        if (active) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setOnCancelListener(AuthDialogCancelListener.create(presenter));
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The avatar and crop callbacks of View2 do nothing on this screen.
     */
    @Override
    public void startCrop(Uri uri) {

    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setAvatarDrawable(Drawable res) {

    }

    @Override
    public void showAvatar(String url) {

    }

    @Override
    public void setOutputPath(String path) {

    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onReload();
    }
}
