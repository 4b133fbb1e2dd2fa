/*
 * Collects avatar, nickname and gender and hands them to ProfileEditPresenter. onCreate relies on
 * setPresenter having been called by the time the constructor returns. The intent prefills
 * nickname, avatar and gender, and supplies page_id and user_type for the presenter. Avatar
 * changes go through ImageSelectPopup, with an output path kept across recreation, then a square
 * crop; that result, like every activity result, goes to presenter.onActivityResult. The toolbar
 * action submits the encoded nickname and the chosen gender, and onSuccess returns RESULT_OK to
 * the caller.
 */
package com.calnotix.astraea.authentication.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.HashUtils;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.contract.ProfileContract;
import com.calnotix.astraea.authentication.presenter.ProfileEditPresenter;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.eventlog.EventLogger;

import java.io.File;

public class UserInfoCompletionActivity extends BaseTitleActivity implements ProfileContract.View2 {

    @BindView(R.id.complete_sdv_avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.complete_et_nickname)
    EditText mEtNickname;
    @BindView(R.id.complete_tv_female)
    View mTvFemale;
    @BindView(R.id.complete_tv_male)
    View mTvMale;
    private ProfileContract.Presenter presenter;
    private ProgressDialog progressDialog;
    private ImageSelectPopup avatarPicker;
    private String outputPath;
    /**
     * Holds -1 until a gender view is chosen, then 1 for male or 2 for female; onClickFinish
     * submits whatever value it holds, -1 included.
     */
    private int gender = -1;
    /**
     * The gender view currently disabled to mark the choice, or null before any choice.
     */
    private View selectedGenderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_completion);
        ButterKnife.bind(this);
        setMoreText("完成");

        // Restores the path written by onSaveInstanceState, so a recreated activity passes the
        // same path to the presenter.
        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString("output");
        }
        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        String avatarUrl = intent.getStringExtra("avatar");
        // This local shadows the field: 1 clicks male, any other positive value clicks female, and
        // 0 or less leaves both unselected. callOnClick goes through the bound listener into
        // onClickGender, so the field is set and an event is logged as if tapped.
        int gender = intent.getIntExtra("gender", 0);
        if (!TextUtils.isEmpty(nickname)) {
            mEtNickname.setText(nickname);
        }

        if (gender > 0) {
            if (gender == 1) {
                mTvMale.callOnClick();
            } else {
                mTvFemale.callOnClick();
            }
        }
        ImageLoader.load(mAvatar, avatarUrl);
        // outputPath must be restored before this call because it is passed in, and the presenter
        // must be set by the time the next line runs.
        new ProfileEditPresenter(this, this, intent.getStringExtra("page_id"), outputPath, avatarUrl);
        // The presenter's gender comes from the user_type extra, not from the gender extra used
        // for the buttons above.
        presenter.setGender(intent.getIntExtra("user_type", 0));

    }

    @OnClick(R.id.complete_sdv_avatar)
    public void onClickAvatar() {
        openAvatarPicker();
    }

    @OnClick({R.id.complete_tv_male, R.id.complete_tv_female})
    public void onClickGender(View v) {
        // Re-tapping the selected view does nothing. Switching re-enables the old view and
        // disables the new one, so only one gender view is disabled at a time.
        if (selectedGenderView != v) {
            if (selectedGenderView != null) {
                selectedGenderView.setEnabled(true);
            }
            v.setEnabled(false);
            gender = (mTvMale == v) ? 1 : 2;
            selectedGenderView = v;
            // Logs event 3006 for male and 3007 for female.
            EventLogger.logEventById(mTvMale == v ? 3006 : 3007, new Object[0]);
        }
    }

    @OnClick({R.id.toolbar_tv_more})
    public void onClickFinish(View v) {
        EventLogger.logEventById(3008, new Object[0]);
        // The trimmed nickname goes through HashUtils.encode before submission, together with the
        // current gender field.
        presenter.submitProfile(HashUtils.encode(mEtNickname.getText().toString().trim()), gender);
    }


    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls presenter.onReload, then closes any dialog still shown so it does not outlive the
        // activity.
        presenter.onReload();
        showProgress(false, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including request code 102 from startCrop, together with the
        // content resolver.
        presenter.onActivityResult(requestCode, resultCode, data, getContentResolver());
    }

    @Override
    public void showMessage(String tip, int duration) {
        ToastUtils.show(this, tip, duration);
    }


    @Override
    public void showProgress(boolean show, String message) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            // Cancelling the spinner, for example with back, notifies the presenter through
            // AuthCancelListener.
            progressDialog.setOnCancelListener(AuthCancelListener.create(presenter));
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 弹出头像来源选择对话框
     */
    public void openAvatarPicker() {
        // The path and popup are created once and then reused; setOutputPath changes outputPath
        // but does not rebuild the popup or its Uri.
        if (avatarPicker == null) {
            outputPath = presenter.createImagePath();
            avatarPicker = new ImageSelectPopup(this, Uri.fromFile(new File(outputPath)));
        }
        avatarPicker.show();
    }

    @Override
    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * 裁剪头像图片
     *
     * @param uri 需要裁剪的图片
     */
    @Override
    public void startCrop(Uri uri) {
        // This crop intent's result arrives in onActivityResult with request code 102 and is
        // handed to the presenter.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);


        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);

        //不设置输出文件，并直接返回数据则可以在onActivityResult中获得数据
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onSuccess() {
        // RegisterActivity.onActivityResult turns this RESULT_OK into its own finish with
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void setAvatarDrawable(Drawable avatarDrawable) {
        // Shows a drawable already in memory directly, bypassing the URL loading that showAvatar
        // uses.
        mAvatar.getHierarchy().setImage(avatarDrawable, 100.0F, true);
    }

    @Override
    public void showAvatar(String avatarUrl) {
        ImageLoader.load(mAvatar, avatarUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current path so onCreate can restore it after recreation.
        outState.putString("output", outputPath);
    }
}
