/*
 * Renders CallMessage items in a conversation as left or right chat bubbles and supplies their
 * summary text. newView inflates the item layout once and caches its child views in a ViewHolder
 * stored as the view's tag. The framework's bindView, getContentSummary and click callbacks cast
 * the content to CallMessage and delegate to the typed methods above them. bindCallView therefore
 * depends on the tag that newView sets.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldalin.astraealib.util.DateFormatter;
import com.calnotix.astraea.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = CallMessage.class)
public class CallMessageProvider
        extends IContainerItemProvider.MessageProvider {

    /**
     * For sent messages it shows the right bubble and the right icon, and for received ones the
     * left bubble and left icon. It then picks the label from the code and the direction, so one
     * code reads differently on each side. Any other code leaves the text view unchanged.
     */
    public void bindCallView(View view, int position, CallMessage callMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            holder.leftImage.setVisibility(View.GONE);
            holder.rightImage.setVisibility(View.VISIBLE);
            switch (callMessage.code) {
                case CallMessage.CANCEL_BY_CALLER:
                    holder.textView.setText("已取消");
                    break;
                case CallMessage.REFUSE:
                    holder.textView.setText("对方已拒绝");
                    break;
                case CallMessage.CALL_END:
                    // The duration is in seconds and is converted to milliseconds for the
                    // formatter. For example, 65 becomes 65000 ms.
                    holder.textView.setText("通话时长 " + DateFormatter.formatDuration(callMessage.duration * 1000));
                    break;
                case CallMessage.TIME_OUT:
                    holder.textView.setText("对方无应答");
                    break;
            }
        } else {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.rightImage.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            switch (callMessage.code) {
                case CallMessage.CANCEL_BY_CALLER:
                    holder.textView.setText("对方已取消");
                    break;
                case CallMessage.REFUSE:
                    holder.textView.setText("已拒绝");
                    break;
                case CallMessage.CALL_END:
                    holder.textView.setText("通话时长 " + DateFormatter.formatDuration(callMessage.duration * 1000));
                    break;
                case CallMessage.TIME_OUT:
                    holder.textView.setText("未应答");
                    break;
            }
        }
    }

    /**
     * Every call result gets the same summary label, whatever its code.
     */
    public Spannable buildSummary(CallMessage callMessage) {
        return new SpannableString("[视频聊天]");
    }

    public void handleItemClick(View view, int position, CallMessage callMessage, UIMessage uiMessage) {

    }

    public void handleItemLongClick(View view, int position, CallMessage callMessage, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Storing the ViewHolder as the tag lets bindCallView reach the child views without
        // calling findViewById each time a view is reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_video_call, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textView = view.findViewById(R.id.tv_msg);
        viewHolder.leftImage = view.findViewById(R.id.iv_image_left);
        viewHolder.rightImage = view.findViewById(R.id.iv_image_right);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int position, MessageContent messageContent, UIMessage uiMessage) {
        // The cast holds because @ProviderTag registers this provider only for CallMessage
        // content.
        bindCallView(view, position, (CallMessage) messageContent, uiMessage);
    }

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return buildSummary((CallMessage) messageContent);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent messageContent, UIMessage uiMessage) {
        handleItemClick(view, position, (CallMessage) messageContent, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent messageContent, UIMessage uiMessage) {
        handleItemLongClick(view, position, (CallMessage) messageContent, uiMessage);
    }

    class ViewHolder {
        public ImageView leftImage;
        public ImageView rightImage;
        public TextView textView;

        ViewHolder() {
        }
    }
}
