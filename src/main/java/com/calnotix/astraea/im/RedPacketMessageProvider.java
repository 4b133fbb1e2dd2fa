/*
 * Draws red packet messages in the chat list and supplies their summary. newView inflates the
 * layout once and stores a view holder in the view's tag. bindView then reads that holder and
 * fills in the description, amount, hint and background according to the message's direction. The
 * SDK callbacks cast the content to RedPacketMessage and forward to public methods that can be
 * overridden.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.astraea.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * ProviderTag binds this provider to RedPacketMessage, which is what makes the casts in the
 * callbacks hold.
 */
@ProviderTag(messageContent = RedPacketMessage.class)
public class RedPacketMessageProvider extends IContainerItemProvider.MessageProvider {


    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        bindRedPacketView(view, i, (RedPacketMessage) messageContent, uiMessage);
    }

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return buildRedPacketSummary((RedPacketMessage) messageContent);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        onRedPacketClick(view, i, (RedPacketMessage) messageContent, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        onRedPacketLongClick(view, i, (RedPacketMessage) messageContent, uiMessage);
    }

    public void bindRedPacketView(View view, int position, RedPacketMessage content, UIMessage message) {
        // The tag is the holder set in newView, so bindRedPacketView works only on views built
        // there.
        RedPacketMessageProvider.RedPacketViewHolder holder = (RedPacketMessageProvider.RedPacketViewHolder) view.getTag();
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            UserInfo ui = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
            // For a sent packet, an empty desc falls back to a fixed prefix plus the recipient's
            // cached name, or to a fixed label when that name is not cached.
            holder.descView.setText(TextUtils.isEmpty(content.desc) ? ui == null ? "打赏红包" : "打赏给" + ui.getName() : content.desc);
            // The amount is printed as stored, with no unit conversion or formatting.
            holder.moneyView.setText(String.valueOf(content.amount));
            holder.hintView.setText(holder.hintView.getResources().getString(R.string.pay_tips));
            holder.rootView.setBackgroundResource(R.drawable.packetleft);

        } else {
            // A received packet's fallback is a fixed text with no name.
            holder.descView.setText(TextUtils.isEmpty(content.desc) ? "给你打赏" : content.desc);
            holder.moneyView.setText(String.valueOf(content.amount));
            holder.hintView.setText(holder.hintView.getResources().getString(R.string.pay_tips_received));
            holder.rootView.setBackgroundResource(R.drawable.packetright);

        }
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is inflated without a parent, so its root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.msg_red_packet, null);
        RedPacketMessageProvider.RedPacketViewHolder holder = new RedPacketMessageProvider.RedPacketViewHolder();
        holder.descView = view.findViewById(R.id.tv_desc);
        holder.moneyView = view.findViewById(R.id.tv_money);
        holder.hintView = view.findViewById(R.id.tv_hint);
        holder.rootView = view.findViewById(R.id.root);
        view.setTag(holder);
        return view;
    }

    public Spannable buildRedPacketSummary(RedPacketMessage content) {
        // Every red packet gets the same fixed label in the conversation list, whatever its
        // amount.
        return new SpannableString("[红包]");
    }

    /**
     * Clicks and long clicks on a red packet do nothing.
     */
    public void onRedPacketClick(View view, int position, RedPacketMessage content, UIMessage message) {
    }

    public void onRedPacketLongClick(View view, int position, RedPacketMessage content, UIMessage message) {
    }

    class RedPacketViewHolder {
        TextView descView;
        TextView moneyView;
        TextView hintView;
        View rootView;
    }
}
