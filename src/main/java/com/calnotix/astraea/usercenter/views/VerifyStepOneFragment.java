/*
 * Lets the user review and edit their profile basics in the first verification step and hands the
 * collected values onward. Gender and avatar edits go to the server immediately. The avatar path
 * runs through a camera or gallery pick, a square crop, a downscale to PNG, an OSS upload and then
 * updateUserInfo. Both profile updates clone the cached user, share one CompositeSubscription and
 * write the user back to UserManager only when the server reports success. proceed() checks
 * gender, height, weight, sanwei and city in that order and posts them as an ItemEvent on the bus.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.HeightInputFilter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.util.WeightInputFilter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.event.ItemEvent;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.model.entity.IdentityBean;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 认证Fragment
 */

public class VerifyStepOneFragment extends BaseFragment implements VerifyActivity.NextStepListener {

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.nickname)
    TextView mNickname;
    @BindView(R.id.gender)
    TextView mGender;
    @BindView(R.id.et_weight)
    EditText mEtWeight;
    @BindView(R.id.et_sanwei)
    EditText mEtSanwei;
    @BindView(R.id.et_tall)
    EditText mEtTall;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    /**
     * File path for the camera output. It is kept in the saved state so that a result 100 arriving
     * after the fragment is recreated still finds the file.
     */
    private String path;

    /**
     * Bitmap decoded from the crop result; compressAvatar may replace it with a scaled copy before
     * upload.
     */
    private Bitmap bitmap;
    private ImageSelectPopup avatarPopup;
    private ImageSelectPopup genderPopup;

    /**
     * Holds the pending updateUserInfo call. saveGender and saveAvatar clear it before adding
     * their own, so at most one profile update is live, and cancelUpload and onDestroy stop it.
     */
    private CompositeSubscription subscriptions;
    private OssUploader uploader;
    private ProgressDialog progressDialog;
    /**
     * Gender picked in the popup (1 or 2); it is reset to the stored user's value when the update
     * fails.
     */
    private int gender;
    /**
     * Remote avatar path from the last upload; set to null again if the server rejects the update.
     */
    private String avatarUrl;
    /**
     * City for proceed(), seeded from AppState.stringState and replaced by the city picker's
     * result.
     */
    private String city;
    private ArrayList<IdentityBean> identities;

    public static VerifyStepOneFragment newInstance() {
        return new VerifyStepOneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so they live as long as the fragment, matching
        // onDestroy's unsubscribe.
        subscriptions = new CompositeSubscription();
        uploader = new OssUploader(getContext());
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify_step_one;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored gender 1 is shown as "男", 2 as "女", and any other value as empty text.
        mGender.setText(UserManager.getUser().gender == 1 ? "男" : UserManager.getUser().gender == 2 ? "女" : "");
        mNickname.setText(UserManager.getUser().nickname);
        ImageLoader.load(mSdvAvatar, UserManager.getUser().avatar);
        // AppState.stringState carries the last chosen city; result 109 writes it back, so the
        // choice survives rebuilding this view.
        if (!TextUtils.isEmpty(AppState.stringState)) {
            mTvCity.setText(AppState.stringState);
            city = AppState.stringState;
        }
        mEtWeight.setFilters(new InputFilter[]{new WeightInputFilter(2)});
        mEtTall.setFilters(new InputFilter[]{new HeightInputFilter()});
    }

    @OnClick({R.id.sdv_avatar, R.id.frame_nickname, R.id.frame_gender, R.id.frame_city})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_avatar:
                changeAvatar();
                break;
            case R.id.frame_nickname:
                changeNickname();
                break;
            case R.id.frame_gender:
                showGenderPopup();
                break;
            case R.id.frame_city:
                selectCity();
                break;
            default:
                break;
        }
    }

    private void selectCity() {
        Intent intent = new Intent(getContext(), SelectCityActivity.class);
        startActivityForResult(intent, 109);
    }

    private void showGenderPopup() {
        // Built once and reused; its two callbacks set gender to 1 or 2 and send the change at
        // once.
        if (genderPopup == null)
            genderPopup = new ImageSelectPopup(getContext(), "男", "女", this::setGenderMale, this::setGenderFemale);
        genderPopup.show();
    }

    void setGenderMale(View view) {
        gender = 1;
        try {
            saveGender();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    void setGenderFemale(View view) {
        gender = 2;
        try {
            saveGender();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void saveGender() throws CloneNotSupportedException {
        // Works on a clone so the cached user stays unchanged until the server confirms the
        // update.
        final UserInfo user = (UserInfo) UserManager.getUser().clone();
        user.gender = gender;
        // Clearing unsubscribes any update still pending, including an avatar save, before this
        // request starts.
        subscriptions.clear();
        Subscription subscription = ApiHolder.getMainApi().updateUserInfo(user)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int code) {
                        // Only an explicit true in result.data.result counts as success; a null
                        // result gets the generic server error text, anything else the
                        // gender-failure text.
                        if (result != null && result.data != null && result.data.result != null && (Boolean) result.data.result) {
                            showToast("修改性别成功", Toast.LENGTH_SHORT);
                            mGender.setText(gender == 1 ? "男" : "女");
                            UserManager.saveUser(user);
                            // The popup stays open on failure, so the user can pick again.
                            genderPopup.dismiss();
                        } else {
                            gender = UserManager.getUser().gender;
                            showToast((result == null ? getContext().getString(R.string.server_error_msg) : "修改性别失败"), Toast.LENGTH_LONG);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void changeNickname() {
        Intent intent = new Intent(getContext(), ChangeNicknameActivity.class);
        startActivityForResult(intent, 108);
    }

    private void changeAvatar() {
        // The target path is chosen only when the popup is first built, so later camera shots in
        // this fragment reuse the same file name.
        if (avatarPopup == null) {
            path = createAvatarPath();
            avatarPopup = new ImageSelectPopup(this, Uri.fromFile(new File(path)));
        }
        avatarPopup.show();
    }

    private String createAvatarPath() {
        new File(StoragePaths.CAMERA_DIR).mkdirs();
        // The file name is the current millisecond clock in lowercase hex; a clock reading of 4096
        // would give CAMERA_DIR + "1000.jpg".
        return String.format(Locale.ROOT, "%s%x.jpg", StoragePaths.CAMERA_DIR, System.currentTimeMillis());
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Asks the system crop action for a 1:1 crop scaled to 256×256 and answers with request
        // 102. With return-data set, the cropped bitmap may arrive in the "data" extra instead of
        // as a URI, and onActivityResult handles both.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 图片输出大小
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);

        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 102);
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // The dialog is cancelable; cancelling it runs cancelUpload, which stops both the OSS
        // upload and any pending profile update.
        showProgress(true, "正在上传头像...");
        // compressAvatar runs synchronously here, before the upload starts, and its PNG bytes
        // match the ".png" suffix passed to the uploader.
        uploader.upload(".png", 0, new OssUploader.UploadData(compressAvatar()), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String remotePath, PutObjectRequest request, PutObjectResult result) {
                try {
                    saveAvatar(remotePath);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A clone failure is routed through the failure path so that the progress
                    // dialog is still dismissed.
                    onUploadFailure(null, null, null);
                }
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The upload callback can arrive after the fragment is detached, so the UI is
                // touched only while it is still added.
                if (!VerifyStepOneFragment.this.isAdded())
                    return;
                showProgress(false, "");
                showToast("上传失败", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 保存头像
     *
     * @param remotePath 头像远程路径
     * @throws CloneNotSupportedException
     */
    private void saveAvatar(String remotePath) throws CloneNotSupportedException {
        final UserInfo user = (UserInfo) UserManager.getUser().clone();
        user.avatar = remotePath;
        // Kept in a field so the success callback can show it and the failure callback can reset
        // it.
        avatarUrl = remotePath;
        subscriptions.clear();
        Subscription subscription = ApiHolder.getMainApi().updateUserInfo(user)
                .compose(RxUtil.ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ result, int code) {
                        // The progress dialog opened in uploadAvatar is closed here whatever the
                        // result.
                        showProgress(false, "");
                        if (result != null && result.data != null && result.data.result != null && (Boolean) result.data.result) {
                            showToast("修改头像成功", Toast.LENGTH_SHORT);
                            showAvatar(avatarUrl);
                            UserManager.saveUser(user);
                            // Posts the saved user on the bus after the cache is updated, so other
                            // screens can pick up the new avatar.
                            BusProvider.getInstance().post(new UserUpdateEvent(user, false));
                        } else {
                            avatarUrl = null;
                            showToast((result == null ? getContext().getString(R.string.server_error_msg) : "修改头像失败"), Toast.LENGTH_LONG);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 压缩头像数据
     *
     * @return Blob
     */
    private byte[] compressAvatar() {
        // Scales down by the smaller of the two ratios so the longer side becomes 256 and the
        // aspect ratio is kept. For example, 512×300 gives ratios 0.5 and about 0.853, so the
        // scale is 0.5 and the result is 256×150. Images no larger than 256 on both sides are left
        // as they are.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > 256 || h > 256) {
            float scaleWidth = ((float) 256) / w;
            float scaleHeight = ((float) 256) / h;
            float scale = Math.min(scaleWidth, scaleHeight);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] data = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // Result 100 means a photo was written to path, which is then sent to the crop
                // step.
                cropImage(Uri.fromFile(new File(path)));
            } else if (requestCode == 101 && data != null) {
                // Result 101 carries the picked photo as a PhotoEntry under "image_list", and its
                // file is cropped.
                PhotoEntry entry = data.getParcelableExtra("image_list");
                cropImage(Uri.fromFile(new File(entry.path)));
            } else if (requestCode == 102 && data != null) {
                Uri uri = data.getData();
                // The crop can answer with a content URI or with an inline bitmap in the extras;
                // either one leads to uploadAvatar when it decodes to a non-null bitmap.
                if (uri != null) {
                    InputStream in = null;
                    try {
                        in = getContext().getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            uploadAvatar();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Bundle extras = data.getExtras();
                    bitmap = extras.getParcelable("data");
                    if (bitmap != null) {
                        uploadAvatar();
                    }
                }
            } else if (requestCode == 108) {
                // The nickname is read back from UserManager rather than from the result intent.
                mNickname.setText(UserManager.getUser().nickname);
            } else if (requestCode == 109) {
                city = data.getStringExtra("city");
                // The label and AppState are updated only for a non-empty city.
                if (!TextUtils.isEmpty(city)) {
                    mTvCity.setText(city);
                    AppState.stringState = city;
                }
            } else if (requestCode == 112) {
                // Identities come back under the "identity" key as a parcelable list.
                identities = data.getParcelableArrayListExtra("identity");
            }
        }
    }

    public void showAvatar(String url) {
        ImageLoader.load(mSdvAvatar, url);
    }


    public void showToast(String msg, int duration) {
        ToastUtils.show(getContext(), msg, duration);
    }

    public void showProgress(boolean active, String msg) {

        if (active) {
            // A new dialog is created each time the dialog is shown. Closing it dismisses the
            // dialog and drops the reference, so repeated closes do nothing.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.setOnCancelListener(this::cancelUpload);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    void cancelUpload(DialogInterface dialog) {
        // Clears rather than unsubscribes, so the composite can still take later requests.
        subscriptions.clear();
        uploader.cancelAll();
    }

    @Override
    public void onDestroy() {
        // After this, the composite is unusable, and any subscription added to it later is
        // unsubscribed at once.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void proceed() {
        // Fields are filled in the checking order. The first missing value shows its toast and
        // stops, so nothing is posted until all five are present.
        ItemEvent itemEvent = new ItemEvent(2);
        // Gender is checked on the stored user, so it counts only after a successful saveGender,
        // not merely a popup pick.
        if (UserManager.getUser().gender <= 0) {
            showToast("请填写性别", Toast.LENGTH_SHORT);
            return;
        }
        String tall = mEtTall.getText().toString().trim();
        if (TextUtils.isEmpty(tall)) {
            showToast("请填写身高", Toast.LENGTH_SHORT);
            return;
        }
        itemEvent.height = Float.valueOf(tall);
        String weight = mEtWeight.getText().toString().trim();
        if (TextUtils.isEmpty(weight)) {
            showToast("请填写体重", Toast.LENGTH_SHORT);
            return;
        }
        // The weight value is stored in the event's width field.
        itemEvent.width = Float.valueOf(weight);
        String sanwei = mEtSanwei.getText().toString().trim();
        if (TextUtils.isEmpty(sanwei)) {
            showToast("请填写三围", Toast.LENGTH_SHORT);
            return;
        }
        itemEvent.subtitle = sanwei;
        if (TextUtils.isEmpty(city)) {
            showToast("请填写所在城市", Toast.LENGTH_SHORT);
            return;
        }
        // The city goes in title and the sanwei text in subtitle;
        // VerifyStepTwoFragment.newInstance takes these same values.
        itemEvent.title = city;
        BusProvider.getInstance().post(itemEvent);
    }
}
