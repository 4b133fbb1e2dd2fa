/*
 * Edits the signed-in user's profile for a View2 screen. A camera shot, gallery pick or cropped
 * image becomes an avatar bitmap, which is shrunk to at most 256 px on a side and uploaded as PNG
 * through OssUploader. The resulting URL is then either saved on the server right away or, for the
 * 登录 and 注册 actions, only kept for the later submit. submitProfile validates the form,
 * checkNickname asks the server whether the nickname is taken, and updateNickname saves a clone of
 * the current UserInfo with the new fields. Each request first clears subscriptions, so one server
 * call runs at a time, and onReload detaches the view and cancels everything.
 */
package com.calnotix.astraea.authentication.presenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.BusProvider;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.authentication.contract.ProfileContract;
import com.calnotix.astraea.common.StoragePaths;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.UserUpdateEvent;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * 用户信息修改Presenter
 */

public class ProfileEditPresenter implements ProfileContract.Presenter {
    private Context context;
    private ProfileContract.View2 view;
    /**
     * Holds the one active server request; each request method clears it before adding its own,
     * and onReload and onCancel clear it to cancel.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Last decoded avatar; compressAvatar may replace it with a scaled copy, and that copy is what
     * is later shown in the view and written to file.
     */
    private Bitmap avatarBitmap;
    /**
     * Camera output path, set by the second constructor or by createImagePath; the camera branch
     * of onActivityResult reads it, so it must be set before that result arrives.
     */
    private String photoPath;
    private String action;
    /**
     * URL of the uploaded avatar; submitProfile requires it for the 登录 and 注册 actions, and
     * updateNickname copies it into the user when it is non-empty.
     */
    private String avatarUrl;
    private OssUploader uploader;
    /**
     * Set only through setGender; updateNickname uses it for userType and the analytics call,
     * apart from the gender argument passed to submitProfile.
     */
    private int gender;


    /**
     * Builds the presenter and hands it to the view through setPresenter, so the view must be
     * ready to receive it during construction.
     */
    public ProfileEditPresenter(Context context, ProfileContract.View2 view, String action) {
        this.context = context;
        this.view = view;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.action = action;
        uploader = new OssUploader(context);
        view.setPresenter(this);
    }

    /**
     * Same as the first constructor but starts with a known photo path and avatar URL, so an
     * existing avatar already satisfies the avatar check in submitProfile.
     */
    public ProfileEditPresenter(Context context, ProfileContract.View2 view, String action, String path, String url) {
        this.context = context;
        this.view = view;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.action = action;
        this.photoPath = path;
        this.avatarUrl = url;
        uploader = new OssUploader(context);
        view.setPresenter(this);
    }

    @Override
    public void onReload() {
        subscriptions.clear();
        view = null;
        uploader.cancelAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ContentResolver resolver) {
        // Only RESULT_OK results with request codes 100, 101 or 102 are handled; anything else
        // passes through with no effect.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                //处理相机返回的数据
                view.startCrop(Uri.fromFile(new File(photoPath)));
            } else if (requestCode == 101) {
                //处理相册返回的数据
                if (data != null) {
                    // The gallery result carries a PhotoEntry under image_list, and its path goes
                    // to the crop step just like the camera file.
                    PhotoEntry photo = data.getParcelableExtra("image_list");
                    view.startCrop(Uri.fromFile(new File(photo.path)));
                }
            } else if (requestCode == 102 && data != null) {
                //处理裁切完成的结果
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // The crop returned a content URI; the stream is closed in finally even if
                        // decoding throws, and a null bitmap from undecodable data skips the
                        // upload.
                        InputStream in = resolver.openInputStream(uri);
                        try {
                            avatarBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        if (avatarBitmap != null) {
                            uploadAvatar();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a URI, the cropped bitmap is read from the data extra instead.
                    avatarBitmap = data.getExtras().getParcelable("data");
                    if (avatarBitmap != null) {
                        uploadAvatar();
                    }
                }
            }
        }
    }

    /**
     * Shows progress, then uploads the compressed PNG bytes; on success updateAvatar continues,
     * and on failure progress is hidden and an error toast is shown.
     */
    private void uploadAvatar() {
        view.showProgress(true, "正在上传头像...");
        uploader.upload(".png", 0, new OssUploader.UploadData(compressAvatar()), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String url, PutObjectRequest request, PutObjectResult result) {
                // A success posted before onReload still arrives; the screen is gone by then.
                if (view == null) {
                    return;
                }
                try {
                    updateAvatar(url);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A failed clone of the user is reported the same way as a failed upload.
                    onUploadFailure(null, null, null);
                }
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProfileEditPresenter.this.view != null) {
                    ProfileEditPresenter.this.view.showProgress(false, "");
                    ProfileEditPresenter.this.view.showMessage("上传失败", Toast.LENGTH_LONG);
                }
            }
        });
    }


    /**
     * Stores the uploaded URL; for 登录 or 注册 it only shows the avatar, while every other action
     * also saves a cloned user with the new avatar to the server at once.
     */
    private void updateAvatar(final String url) throws CloneNotSupportedException {
        // 将图片更新至服务器
        final UserInfo userNew = (UserInfo) UserManager.getUser().clone();
        userNew.avatar = url;
        avatarUrl = url;
        if ("登录".equals(action) || "注册".equals(action)) {
            view.showProgress(false, "");
            view.showMessage("上传头像成功", Toast.LENGTH_SHORT);
            view.showAvatar(avatarUrl);
        } else {
            // Cancels any earlier request so only this update reports back.
            subscriptions.clear();
            rx.Subscription subscription = ApiHolder.getMainApi().updateUserInfo(userNew)
                    .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                    .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                        @Override
                        public void onResult(Messages.BOOL_OBJ BOOL_OBJ, int code) {
                            view.showProgress(false, "");
                            // A null reply, data or result, or a false result, counts as failure
                            // and clears avatarUrl, so a later submit will not reuse a URL the
                            // server rejected; a null reply shows the generic server error.
                            if (BOOL_OBJ == null || BOOL_OBJ.data == null || BOOL_OBJ.data.result == null || !BOOL_OBJ.data.result) {
                                avatarUrl = null;
                                view.showMessage(BOOL_OBJ == null ? context.getString(R.string.server_error_msg) : "修改头像失败", Toast.LENGTH_LONG);
                            } else {
                                view.showMessage("修改头像成功", Toast.LENGTH_SHORT);
                                view.setAvatarDrawable(new BitmapDrawable(context.getResources(), avatarBitmap));

                                // The local user is replaced and UserUpdateEvent posted only after
                                // the server accepts, so other screens see the new avatar only
                                // once it is stored.
                                UserManager.setUser(userNew);
                                BusProvider.getInstance().post(new UserUpdateEvent(userNew, false));
                                try {
                                    // A failure writing the local copy is only logged and does not
                                    // undo the server update.
                                    saveAvatarToFile(userNew);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    private void saveAvatarToFile(UserInfo userNew) throws IOException {
        // The target is avatars/<user_id>.png under the app's files directory.
        File userSettingsDir = new File(context.getFilesDir().getPath() + "/avatars/" + userNew.user_id + ".png");
        // mkdirs creates the whole path, including the .png name, as directories; delete then
        // removes only that last empty directory, leaving the parent folders in place for the
        // file.
        userSettingsDir.mkdirs();
        userSettingsDir.delete();
        FileOutputStream outputStream = new FileOutputStream(userSettingsDir);
        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        view.setOutputPath(userSettingsDir.getAbsolutePath());
        outputStream.close();
    }

    /**
     * Scales the avatar down to fit within 256x256, keeping its aspect ratio, and returns it as
     * lossless PNG bytes; images already that small are encoded unchanged.
     */
    private byte[] compressAvatar() {
        int width = avatarBitmap.getWidth();
        int height = avatarBitmap.getHeight();
        if (width > 256 || height > 256) {
            // The smaller ratio makes the longer side 256: a 1024x768 image gives min(0.25, 0.333)
            // = 0.25, so 256x192.
            float scale = Math.min(256f / width, 256f / height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            avatarBitmap = Bitmap.createBitmap(avatarBitmap, 0, 0, width, height, matrix, true);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * @return 拍照图片路径
     */
    @Override
    public String createImagePath() {
        //先将文件夹新建好
        File stickDir = new File(StoragePaths.CAMERA_DIR);
        stickDir.mkdirs();
        //返回文件所在的路径
        photoPath = String.format(Locale.ROOT, "%s%x.jpg", StoragePaths.CAMERA_DIR, System.currentTimeMillis());
        return photoPath;
    }

    @Override
    public void submitProfile(final String nickname, final int gender) {
        if (TextUtils.isEmpty(nickname)) {
            view.showMessage("昵称不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (gender == -1) {
            view.showMessage("必须选择性别", Toast.LENGTH_SHORT);
            return;
        } else if (("登录".equals(action) || "注册".equals(action)) && TextUtils.isEmpty(avatarUrl)) {
            view.showMessage("必须上传头像", Toast.LENGTH_SHORT);
            return;
        }
        view.showProgress(true, "正在" + action + "...");
        checkNickname(nickname, gender);
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        subscriptions.clear();
        uploader.cancelAll();
    }

    @Override
    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Asks the server whether the nickname exists: true stops with a toast, false goes on to
     * updateNickname, and a missing reply or field shows the server message or the generic error.
     */
    public void checkNickname(final String nickname, final int gender) {
        subscriptions.clear();
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        rx.Subscription subscription = ApiHolder.getMainApi().checkNicknameExists(params)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(final Messages.BOOL_OBJ BOOL_OBJ, int code) {
                        if (BOOL_OBJ != null && BOOL_OBJ.data != null && BOOL_OBJ.data.result != null) {
                            if (BOOL_OBJ.data.result) {
                                view.showProgress(false, "");
                                view.showMessage(context.getString(R.string.nickname_exist), Toast.LENGTH_LONG);
                            }else {
                                // Progress stays visible here because updateNickname's reply
                                // handler hides it.
                                try {
                                    updateNickname(nickname,gender);
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                    view.showMessage(action + "失败", Toast.LENGTH_SHORT);
                                }
                            }
                        }else{
                            view.showProgress(false, "");
                            view.showMessage(BOOL_OBJ == null ? context.getString(R.string.server_error_msg) : BOOL_OBJ.message, Toast.LENGTH_LONG);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Copies the current user and overrides only the fields given: a non-empty nickname, a gender
     * above 0 and a non-empty avatarUrl; all other fields keep their stored values.
     */
    private void updateNickname(final String nickname, int gender) throws CloneNotSupportedException {
        final UserInfo userNew = (UserInfo) UserManager.getUser().clone();
        if (!TextUtils.isEmpty(nickname)) {
            userNew.nickname = nickname;
        }
        if (gender > 0) {
            userNew.gender = (gender);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
            userNew.avatar = avatarUrl;
        }

        subscriptions.clear();
        rx.Subscription subscription = ApiHolder.getMainApi().updateUserInfo(userNew)
                .compose(RxUtil.<Messages.BOOL_OBJ>ioMainTransformer())
                .subscribe(new ResultSubscriber<Messages.BOOL_OBJ>() {
                    @Override
                    public void onResult(Messages.BOOL_OBJ BOOL_OBJ, int code) {
                        view.showProgress(false, "");
                        // A null reply, data or result shows the server message or the generic
                        // error; a false result shows the server message only for the
                        // change-nickname action, and a generic failure otherwise.
                        if (BOOL_OBJ == null || BOOL_OBJ.data == null || BOOL_OBJ.data.result == null) {
                            view.showMessage(BOOL_OBJ == null ? context.getString(R.string.server_error_msg) : BOOL_OBJ.message, Toast.LENGTH_LONG);
                        } else if (BOOL_OBJ.data.result) {
                            view.showMessage(action + "成功", Toast.LENGTH_SHORT);
                            // userType comes from the gender field set through setGender, not from
                            // the parameter. Without it a guest becomes 1003 and others keep theirs.
                            if (ProfileEditPresenter.this.gender != 0) {
                                userNew.userType = ProfileEditPresenter.this.gender;
                            } else if (userNew.isGuest()) {
                                userNew.userType = 1003;
                            }
                            // On success the local user is replaced, chat is started and
                            // UserUpdateEvent is posted, which LoginActivity handles to finish its
                            // login.
                            UserManager.setUser(userNew);
                            UserManager.initChat(context);
                            BusProvider.getInstance().post(new UserUpdateEvent(userNew, false));
                            com.umeng.analytics.MobclickAgent.onProfileSignIn(String.valueOf(ProfileEditPresenter.this.gender), userNew.user_id);
                            view.onSuccess();
                        } else if (TextUtils.equals(action, context.getString(R.string.change_nickname))) {
                            view.showMessage(BOOL_OBJ.message, Toast.LENGTH_SHORT);
                        } else {
                            view.showMessage(action + "失败", Toast.LENGTH_SHORT);
                        }

                    }
                });
        subscriptions.add(subscription);
    }

}
