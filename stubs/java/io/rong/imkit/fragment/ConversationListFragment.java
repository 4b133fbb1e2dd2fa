// Stand-in for RongCloud's IMKit 2.x (io.rong.imkit.fragment.ConversationListFragment): the conversations, plainly drawn.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * One row per conversation of the types the URI names (pinned first, then newest): the target's
 * cached name (or id) with the unread count, and the last message's summary; a tap opens the
 * conversation. Aggregation ("true" in the URI) is not drawn: every conversation gets its own row.
 * onCreateView returns a ScrollView holding the rows' LinearLayout.
 */
public class ConversationListFragment extends Fragment {
    private final Runnable refresh = this::refresh;
    private Uri uri;
    private LinearLayout list;

    /** rong://&lt;package&gt;/conversationlist?&lt;type name&gt;=false|true&amp;... */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        return scroll;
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
        list.removeAllViews();
        for (final Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (uri == null || uri.getQueryParameter(conversation.getConversationType().getName()) == null) continue;
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            final String title = user != null ? user.getName() : conversation.getTargetId();
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(getContext());
            int unread = conversation.getUnreadMessageCount();
            titleView.setText(unread > 0 ? title + " (" + unread + ")" : title);
            TextView summaryView = new TextView(getContext());
            summaryView.setText(summary(conversation.getLatestMessage()));
            row.addView(titleView);
            row.addView(summaryView);
            row.setOnClickListener(v -> RongIM.getInstance().startConversation(getContext(),
                    conversation.getConversationType(), conversation.getTargetId(), title));
            list.addView(row);
        }
    }

    /** The registered provider's summary; a text message's text; empty otherwise. */
    static CharSequence summary(MessageContent content) {
        if (content == null) return "";
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
        if (provider != null) return provider.getContentSummary(content);
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
    }
}
