/*
 * Hosts one IM conversation whose target and type come from the intent's data URI. readIntent
 * parses that URI and replaces the conversation fragment. It also registers the portrait-click
 * listener through a static owner field that onResume and onDestroy keep in step. When the
 * signed-in user's role_id is not positive, it loads the target user; that user's live info,
 * nickname, avatar and number later feed the call and the settings screen. The call button may
 * show a fee dialog before CallSignalManager starts the call. A picked video arrives through
 * onActivityResult or onNewIntent and is uploaded, cover first and then the file, before it is
 * sent as a message.
 */
package com.calnotix.astraea.im.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.SettingsUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.BeanSpanBuilder;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.LiveInfo;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.video.CallSignalManager;

import rx.Subscription;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class ConversationActivity extends BaseTitleActivity {

    /**
     * Read from the URI's targetId query parameter. It serves as the fragment target, the user
     * lookup id, the call target and the settings user_id.
     */
    private String targetId;
    private String targetIds;
    /**
     * Starts as the URI's title and is replaced by the loaded user's nickname. It is passed to the
     * call, and to goDetails as the fallback name.
     */
    private String title;
    private ConversationFragment conversationFragment;
    private Conversation.ConversationType conversationType;
    private View startCallView;
    /**
     * Set only by loadTargetUser. While it is null, tapping start_call only logs the event.
     */
    private LiveInfo liveInfo;
    private String userNo;
    private String avatarUrl;
    private Subscription subscription;
    private OssUploader uploader;
    private ProgressDialog progressDialog;
    private Dialog feeDialog;
    /**
     * Static: the activity whose behaviorListener is currently registered with RongIM, so that
     * destroying an older chat does not unregister a newer chat's listener.
     */
    private static ConversationActivity behaviorOwner;
    private RongIM.ConversationBehaviorListener behaviorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);
        uploader = new OssUploader(this);
        readIntent(getIntent());
        // The more button shows only for PRIVATE chats, the type ChatSettingsActivity works with.
        setMoreVisible(conversationType== Conversation.ConversationType.PRIVATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying a "video" extra starts the upload chain and keeps the current intent.
        // Any other intent replaces it and rebuilds the chat from its URI.
        VideoBean videoBean = intent.getParcelableExtra("video");
        if(videoBean != null){
            uploadCover(videoBean);
        }
        else {
            setIntent(intent);
            readIntent(intent);
        }
    }

    private void readIntent(Intent intent){
        // Needs an intent with a data URI whose last path segment names a ConversationType.
        targetId = intent.getData().getQueryParameter("targetId");
        targetIds = intent.getData().getQueryParameter("targetIds");
        title = intent.getData().getQueryParameter("title");
        if(!TextUtils.isEmpty(title)){
            setToolbarTitle(title);
        }
        // Upper-cases the last segment to match the enum name, so .../conversation/private gives
        // PRIVATE. valueOf throws IllegalArgumentException for a segment with no such constant.
        conversationType = Conversation.ConversationType.valueOf(
                intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
        setupConversation();

        startCallView = findViewById(R.id.start_call);
        // The call button and the user lookup appear only when the signed-in user's role_id is
        // zero or negative, targetId is non-empty, and it is not the one excluded id.
        if(UserManager.getUser().role_id <= 0 && !TextUtils.isEmpty(targetId) && !"KEFU147980007911975".equals(targetId)){
            startCallView.setVisibility(View.VISIBLE);
            loadTargetUser();
        }
        else {
            startCallView.setVisibility(View.GONE);
        }
    }

    private void setupConversation(){
        conversationFragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .build();
        conversationFragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any earlier fragment, so a re-read intent shows a fresh conversation.
        transaction.replace(R.id.container,conversationFragment);
        transaction.commit();

        // Records this activity as owner before registering, which the check in onDestroy relies
        // on.
        behaviorOwner = this;
        RongIM.setConversationBehaviorListener(behaviorListener = new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                Intent intent = new Intent(ConversationActivity.this,UserFeedActivity.class);
                intent.putExtra("nickname",userInfo.getName());
                if(userInfo.getPortraitUri()!=null) {
                    intent.putExtra("avatar", userInfo.getPortraitUri().toString());
                }
                intent.putExtra("user_id",userInfo.getUserId());
                // page_id depends on whether the tapped portrait is the signed-in user's own.
                // Returning true marks the tap as handled.
                intent.putExtra("page_id", TextUtils.equals(userInfo.getUserId(),UserManager.getUser().user_id)?80000005:80000004);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // The remaining callbacks return false, leaving those events unhandled here.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    private void loadTargetUser(){
        // Cancels any earlier lookup, so only the latest request can update the fields.
        RxUtil.unsubscribe(subscription);
        subscription = ApiHolder.getMainApi().getUserById(targetId)
                .compose(RxUtil.<Messages.USER_OBJ>ioMainRetryTransformer())
                .subscribe(new ResultSubscriber<Messages.USER_OBJ>() {
                    @Override
                    public void onResult(Messages.USER_OBJ userObjObjectData, int code) {
                        // Every level of the response is checked. A missing level leaves the
                        // fields as readIntent set them.
                        if(userObjObjectData !=null && userObjObjectData.data!=null && userObjObjectData.data.result !=null){
                            // Once the user has loaded, the call button follows the target's
                            // role_id: shown when it is positive, hidden otherwise.
                            startCallView.setVisibility(userObjObjectData.data.result.role_id>0?View.VISIBLE:View.GONE);
                            liveInfo = userObjObjectData.data.result.live;
                            title = userObjObjectData.data.result.nickname;
                            avatarUrl = userObjObjectData.data.result.avatar;
                            userNo = userObjObjectData.data.result.user_no;
                        }
                    }
                });
    }

    /**
     * Name and avatar come from the IM user cache, or from the chat's title and the loaded target
     * when the target isn't cached; the id is always the chat's target.
     */
    @OnClick(R.id.toolbar_tv_more)
    public void goDetails(){
        Intent intent = new Intent(this,ChatSettingsActivity.class);
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        intent.putExtra("nickname", userInfo != null ? userInfo.getName() : title);
        if(userInfo!=null && userInfo.getPortraitUri()!=null) {
            intent.putExtra("avatar", userInfo.getPortraitUri().toString());
        } else {
            intent.putExtra("avatar", avatarUrl);
        }
        intent.putExtra("user_id", targetId);
        startActivity(intent);
    }

    @OnClick(R.id.start_call)
    public void onClick(View v) {
        EventLogger.logEvent("IM_1", new Object[0]);
        if(liveInfo != null){
            // If the call-fee prompt is enabled, the fee dialog comes first and the call waits for
            // confirmation. Otherwise the call starts at once.
            if(SettingsUtils.isCallFeePromptEnabled(this)){
                showCallFeeDialog(liveInfo.fee_standard);
                return;
            }

            startCall();
        }
    }

    /**
     * Shows a cancelable spinner that both callbacks dismiss; onError also toasts the message. The
     * call uses the fields that loadTargetUser filled in.
     */
    private void startCall(){
        showProgress(true, "请稍后...", true);
        CallSignalManager.startCall(this, new CallSignalManager.CallListener() {
            @Override
            public void onFinish() {
                showProgress(false,"",true);
            }

            @Override
            public void onError(String msg) {
                showProgress(false,"",true);
                showToast(msg, Toast.LENGTH_SHORT);
            }
        },targetId,title,userNo,avatarUrl);
    }

    /**
     * The dialog is built and wired once, then reused. Only the hint is rebuilt on each call, so
     * it shows the current fee.
     */
    private void showCallFeeDialog(long fee){
        if(feeDialog == null) {
            feeDialog = new Dialog(this, R.style.Theme_Dialog);
            feeDialog.setContentView(R.layout.dialog_call_fee);
            feeDialog.findViewById(R.id.cancel).setOnClickListener(this::onFeeCancel);
            feeDialog.findViewById(R.id.ok).setOnClickListener(this::onFeeConfirm);
        }
        TextView hint = feeDialog.findViewById(R.id.hint);
        String text = getString(R.string.call_fee_prompt,fee);
        hint.setText(BeanSpanBuilder.buildBeanSpan(this.getResources(),text, getResources().getDimensionPixelSize(R.dimen.x40)));
        feeDialog.show();
    }

    void onFeeCancel(View v){
        feeDialog.dismiss();
    }

    /**
     * Starts the call before dismissing. A checked box turns the prompt off, so later taps in
     * onClick go straight to startCall.
     */
    void onFeeConfirm(View v){
        startCall();
        if(((CheckBox)feeDialog.findViewById(R.id.cb)).isChecked()){
            SettingsUtils.setCallFeePromptEnabled(this,false);
        }
        feeDialog.dismiss();
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    public void showToast(String text, int duration) {
        ToastUtils.show(this,text,duration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches any requestCode whose low seven bits equal 0x68, e.g. 0x68 or 0xE8 (0xE8 & 0x7F
        // = 0x68), and only with RESULT_OK.
        if(resultCode == Activity.RESULT_OK && (requestCode&0x7F) == 0x68){
            if(data != null){
                VideoBean video = data.getParcelableExtra("video");
                if(video != null){
                    // This spinner is not cancelable; one of the upload callbacks dismisses it.
                    showProgress(true, "视频上传中...", false);
                    uploadCover(video);
                }else {
                    showToast("获取视频封面失败，请检查视频文件是否已损坏", 1);
                }
            }else {
                showToast("读取视频文件失败", 1);
            }
        }
    }

    /**
     * First step of the chain: the cover is uploaded as .jpg. Only on success is video.cover
     * replaced by baseUrl plus the returned key and the video upload started.
     */
    private void uploadCover(final VideoBean video){
        uploader.upload(".jpg", 0, new OssUploader.UploadData(video.cover), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String ossKey, PutObjectRequest request, PutObjectResult result) {
                video.cover = ImageLoader.baseUrl + ossKey;
                uploadVideo(video);
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                showProgress(false, "", false);
                showToast("上传视频封面失败", 1);
            }
        });
    }

    private void uploadVideo(final VideoBean video){
        // The extension is everything from the last dot, so /sdcard/clip.mp4 gives .mp4. The path
        // must contain a dot.
        String extension = video.path.substring(video.path.lastIndexOf("."));
        uploader.upload(extension, 0, new OssUploader.UploadData(video.path), new OssUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String ossKey, PutObjectRequest request, PutObjectResult result) {
                // The message is sent only after both uploads succeed, and it carries the uploaded
                // cover and video URLs.
                video.video_url = ImageLoader.baseUrl + ossKey;
                showProgress(false, "", false);
                ImManager.sendVideoMessage(video,targetId);
            }

            @Override
            public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                showProgress(false,"",false);
                showToast("上传视频失败",1);
            }
        });
    }

    /**
     * Showing creates and stores a new dialog each time. Hiding dismisses only the stored dialog
     * and clears it, and does nothing when none is stored.
     */
    public void showProgress(boolean show, String msg, boolean cancelable) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(this);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A chat opened on top took the listener over; this one takes it back.
        behaviorOwner = this;
        RongIM.setConversationBehaviorListener(behaviorListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending user lookup so its callback does not touch the views of this destroyed
        // activity.
        RxUtil.unsubscribe(subscription);
        // Unregisters only if no other chat has taken ownership since, so closing a chat beneath a
        // newer one leaves the newer listener in place.
        if (behaviorOwner == this) {
            behaviorOwner = null;
            RongIM.setConversationBehaviorListener(null);
        }
    }
}
