// Stand-in for RongCloud's IMKit 2.x (io.rong.imkit.fragment.ConversationFragment): one conversation, plainly drawn.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Locale;

/**
 * The stored messages, oldest first, each under its sender's name (the "portrait"), drawn by the
 * provider registered for its type (a plain text line otherwise); the input bar below. While
 * started it redraws on every change and keeps the conversation read.
 */
public class ConversationFragment extends Fragment {
    private final Runnable refresh = this::refresh;
    private Conversation.ConversationType type;
    private String targetId;
    private ScrollView scroll;
    private LinearLayout list;

    /** rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=.. */
    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(new RongExtension(this, type, targetId));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addChangeListener(refresh);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        RongIMClient.getInstance().removeChangeListener(refresh);
    }

    private void refresh() {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        list.removeAllViews();
        List<Message> messages = RongIMClient.getInstance().getMessages(type, targetId);
        for (int i = 0; i < messages.size(); i++) {
            list.addView(row(messages.get(i), i));
        }
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    private View row(final Message message, final int position) {
        final Context context = getContext();
        final MessageContent content = message.getContent();
        final UIMessage uiMessage = UIMessage.obtain(message);
        final IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
        final RongIM.ConversationBehaviorListener behavior = RongIM.getConversationBehaviorListener();
        UserInfo cached = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        final UserInfo sender = cached != null ? cached : content.getUserInfo() != null ? content.getUserInfo()
                : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
        TextView portrait = new TextView(context);
        portrait.setText(sender.getName());
        portrait.setOnClickListener(v -> {
            if (behavior != null) behavior.onUserPortraitClick(context, type, sender);
        });
        portrait.setOnLongClickListener(v -> behavior != null && behavior.onUserPortraitLongClick(context, type, sender));
        row.addView(portrait);
        View item;
        if (provider != null) {
            item = provider.newView(context, row);
            provider.bindView(item, position, content, uiMessage);
        } else {
            item = new TextView(context);
            ((TextView) item).setText(ConversationListFragment.summary(content));
        }
        item.setOnClickListener(v -> {
            if ((behavior == null || !behavior.onMessageClick(context, v, message)) && provider != null) {
                provider.onItemClick(v, position, content, uiMessage);
            }
        });
        item.setOnLongClickListener(v -> {
            if ((behavior == null || !behavior.onMessageLongClick(context, v, message)) && provider != null) {
                provider.onItemLongClick(v, position, content, uiMessage);
            }
            return true;
        });
        row.addView(item);
        return row;
    }
}
