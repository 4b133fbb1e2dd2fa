/*
 * Shows and edits the settings of one private chat whose user id, nickname and avatar arrive as
 * intent extras. onCreate fills the header, then asks the IM client for the chat's notification
 * status and pinned state. Each switch gets this activity as its change listener only after its
 * callback has applied the loaded value. onCheckedChanged then writes a toggled switch back to the
 * IM client and reports the outcome in a toast. Two rows open a confirm dialog that clears the
 * chat's messages, and the user's feed page.
 */
package com.calnotix.astraea.im.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.DialogHelper;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.feed.views.UserFeedActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ChatSettingsActivity extends BaseTitleActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set once by readIntentExtras from the "user_id" extra. Every IM call here uses it as the
     * PRIVATE conversation's target, and onCheckedChanged skips its IM call when it is null or
     * empty.
     */
    private String userId;
    private String nickname, avatarUrl;

    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.switch_msg_silent)
    Switch mSwitchMsgSilent;
    @BindView(R.id.switch_msg_top)
    Switch mSwitchMsgTop;
    @BindView(R.id.frame_clear_history)
    FrameLayout mFrameClearHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_settings);
        ButterKnife.bind(this);

        setMoreVisible(false);
        setToolbarTitle(getString(R.string.chat_details));
        // The extras must be read before the avatar, the nickname and the IM queries below use
        // them.
        readIntentExtras(getIntent());

        ImageLoader.load(mAvatar, avatarUrl);
        mTvNickname.setText(nickname);

        // With no IM instance neither query runs, so neither switch ever gets a listener, and
        // toggling one sends nothing.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getConversationNotificationStatus(
                    Conversation.ConversationType.PRIVATE, userId,
                    new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            applyNotificationStatus(conversationNotificationStatus);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // On failure the switch keeps its layout default but is still given
                            // its listener, so it stays usable.
                            bindSilentSwitch();
                        }

                        private void applyNotificationStatus(
                                Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            // DO_NOT_DISTURB checks the switch and NOTIFY unchecks it. Any other
                            // status leaves the layout's default.
                            if (conversationNotificationStatus== Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                                mSwitchMsgSilent.setChecked(true);
                            } else if (conversationNotificationStatus== Conversation.ConversationNotificationStatus.NOTIFY) {
                                mSwitchMsgSilent.setChecked(false);
                            }

                            // The listener is bound only now, after setChecked, so applying the
                            // loaded value does not fire onCheckedChanged and send the same value
                            // straight back.
                            bindSilentSwitch();
                        }
                    });

            RongIM.getInstance().getConversation(
                    Conversation.ConversationType.PRIVATE, userId,
                    new RongIMClient.ResultCallback<Conversation>() {

                        @Override
                        public void onSuccess(Conversation conversation) {
                            applyConversation(conversation);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            bindTopSwitch();
                        }

                        private void applyConversation(Conversation conversation) {
                            // A null result leaves the pin switch at its default and only attaches
                            // the listener.
                            if (conversation == null) {
                                bindTopSwitch();
                            } else {
                                // Same order as the silent switch: the pinned state is set first,
                                // then the listener is attached.
                                mSwitchMsgTop.setChecked(conversation.isTop());
                                bindTopSwitch();
                            }
                        }
                    });
        }
    }

    /**
     * Both bind helpers make this activity the listener. Until one runs, toggling its switch
     * triggers no IM call.
     */
    private void bindSilentSwitch() {
        mSwitchMsgSilent.setOnCheckedChangeListener(this);
    }

    private void bindTopSwitch() {
        mSwitchMsgTop.setOnCheckedChangeListener(this);
    }

    /**
     * The keys match what ConversationActivity.goDetails puts in. A missing extra leaves its field
     * null.
     */
    private void readIntentExtras(Intent intent) {
        userId = intent.getStringExtra("user_id");
        nickname = intent.getStringExtra("nickname");
        avatarUrl = intent.getStringExtra("avatar");
    }

    /**
     * Bound to both rows through ButterKnife. The clear row only opens a confirmation and leaves
     * the work to onClearHistoryConfirmed.
     */
    @OnClick({R.id.frame_clear_history, R.id.frame_user_feed})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_clear_history:
                DialogHelper.getInstance().showConfirm(this,getString(R.string.clean_history),this::onClearHistoryConfirmed);
                break;
            case R.id.frame_user_feed:
                // Forwards the same three values under the keys this activity reads, plus a
                // page_id.
                Intent intent = new Intent(this,UserFeedActivity.class);
                intent.putExtra("nickname",nickname);
                intent.putExtra("avatar",avatarUrl);
                intent.putExtra("user_id",userId);
                intent.putExtra("page_id",80000004);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The confirm dialog calls this for any button. Only the positive button clears the private
     * chat's messages, and the toast reports the returned Boolean or the error.
     */
    void onClearHistoryConfirmed(DialogInterface dialog,int which) {
        if(which==DialogInterface.BUTTON_POSITIVE)
        {
            RongIM.getInstance()
                    .clearMessages(
                            Conversation.ConversationType.PRIVATE,
                            userId,
                            new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean bool) {
                                    applyClearResult(bool);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    showToast("清除聊天记录失败", Toast.LENGTH_SHORT);
                                }

                                private void applyClearResult(Boolean bool) {
                                    showToast(
                                            bool ? "清除聊天记录成功"
                                                    : "清除聊天记录失败",
                                            Toast.LENGTH_SHORT);
                                }
                            });
        }
    }

    /**
     * Used by the anonymous IM callbacks to show their result messages.
     */
    public void showToast(String text, int duration) {
        ToastUtils.show(this, text, duration);
    }

    /**
     * Receives toggles of both switches once they are bound. Each branch needs a non-empty userId
     * and an IM instance; otherwise the switch moves on screen but nothing is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.switch_msg_top:
                if (!TextUtils.isEmpty(userId) && RongIM.getInstance() != null) {
                    // Pins the chat when the switch is checked and unpins it when unchecked. Any
                    // success callback shows the success toast, and any error shows the failure
                    // toast.
                    RongIM.getInstance().setConversationToTop(
                            Conversation.ConversationType.PRIVATE, userId,
                            isChecked, new RongIMClient.ResultCallback<Boolean>() {

                                @Override
                                public void onSuccess(Boolean bool) {
                                    applyTopResult(bool);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    showToast("设置失败", Toast.LENGTH_SHORT);
                                }

                                private void applyTopResult(Boolean bool) {
                                    showToast("设置成功", Toast.LENGTH_SHORT);
                                }
                            });
                }
                break;
            case R.id.switch_msg_silent:
                if (!TextUtils.isEmpty(userId) && RongIM.getInstance() != null) {
                    // Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY, the inverse of the
                    // mapping applied when onCreate loads the status.
                    final Conversation.ConversationNotificationStatus nc = isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                            : Conversation.ConversationNotificationStatus.NOTIFY;
                    RongIM.getInstance().setConversationNotificationStatus(
                            Conversation.ConversationType.PRIVATE, userId,
                            nc,
                            new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                    applyNotificationStatus(conversationNotificationStatus);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    showToast("设置失败", Toast.LENGTH_SHORT);
                                }

                                private void applyNotificationStatus(
                                        Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                    // The toast follows the status the server returns, not the
                                    // switch. DO_NOT_DISTURB gives the mute-set message, NOTIFY
                                    // gives the mute-cleared message, and any other value shows
                                    // nothing.
                                    if (conversationNotificationStatus== Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                                        showToast("设置免打扰成功",
                                                Toast.LENGTH_SHORT);
                                    else if (conversationNotificationStatus== Conversation.ConversationNotificationStatus.NOTIFY)
                                        showToast("取消免打扰成功",
                                                Toast.LENGTH_SHORT);
                                }

                            });
                }
                break;
            default:
                break;
        }
    }

}
