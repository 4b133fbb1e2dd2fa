/*
 * Edits the user's signature text. onCreate fills the editor with the current user's remark and
 * keeps a live character counter. The submit click sends a copy of the user carrying the new
 * remark to the updateUserInfo API. On success it writes the remark to the local user DAO and to
 * the in-memory user, returns it as the "signature" extra with RESULT_OK, and closes the screen;
 * on failure it shows an error toast. mSubscription and mProgressDialog hold the one request in
 * flight and its dialog, and onDestroy tears both down.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import java.util.Locale;

public class SignatureActivity extends BaseTitleActivity {

    @BindView(R.id.et)
    EditText mEditText;
    @BindView(R.id.tv_limit)
    TextView mTvLimit;

    private rx.Subscription mSubscription;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);

        setToolbarTitle(getString(R.string.sign));
        setMoreVisible(false);
        String remark = UserManager.getUser().remark;
        mEditText.setText(remark);
        // The cursor moves to the end only when there is text; an empty remark keeps the default
        // position.
        if (!TextUtils.isEmpty(remark)) {
            mEditText.setSelection(mEditText.getText().length());
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length out of 30; for example, 12 characters give "12/30". The watcher
                // is added after the prefill, so the counter first changes on the first edit.
                mTvLimit.setText(String.format(Locale.getDefault(), "%d/30", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.tv_submit)
    public void onClick(View view) {
        // Leading and trailing spaces are trimmed, so an entry made only of spaces is saved as an
        // empty remark.
        final String remark = mEditText.getText().toString().trim();
        try {
            // A clone is edited so the shared user keeps its old remark until the server confirms.
            // If cloning throws, the catch below only logs the error, and no dialog or request is
            // started.
            final UserInfo userInfo = (UserInfo) UserManager.getUser().clone();
            userInfo.remark = remark;
            showProgress(true, "正在保存...");
            // Any earlier request is cancelled before the new one is stored, so only the latest
            // submit can deliver a result.
            RxUtil.unsubscribe(mSubscription);
            mSubscription = ApiHolder.getMainApi()
                    .updateUserInfo(userInfo)
                    .compose(RxUtil.ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                        @Override
                        public void onResult(Messages.BOOL_OBJ response, int id) {
                            showProgress(false, "");
                            // Success needs the response, data and result all to be non-null and
                            // result to be true; any other shape counts as a failure.
                            if (response != null && response.data != null
                                    && response.data.result != null
                                    && response.data.result) {
                                showToast("保存成功", 0);
                                // 给用户信息加上新的签名
                                UserInfoDao.getInstance(SignatureActivity.this).updateRemark(UserManager.getUser().user_id,
                                        remark);
                                UserManager.getUser().remark = remark;
                                Intent intent = new Intent();
                                intent.putExtra("signature", remark);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // A null response shows the generic server error; otherwise the
                                // server's own message is shown with duration 1.
                                showToast(response == null ? getString(R.string.server_error_msg) : response.message, 1);
                            }
                        }
                    });
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


    }

    public void showToast(String msg, int duration) {
        ToastUtils.show(this, msg, duration);
    }

    /**
     * With show true, a new spinner dialog showing msg is opened. With show false, the current
     * dialog is dismissed and the field is cleared, and nothing happens when the field is already
     * null.
     */
    public void showProgress(boolean show, String msg) {
        if (show) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setOwnerActivity(this);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

        }
    }

    /**
     * Unsubscribes first so a late response cannot reach this destroyed screen, then closes any
     * open dialog before the super call.
     */
    @Override
    protected void onDestroy() {
        RxUtil.unsubscribe(mSubscription);
        showProgress(false, "");
        super.onDestroy();
    }
}
