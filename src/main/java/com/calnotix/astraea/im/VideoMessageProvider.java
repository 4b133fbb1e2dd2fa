/*
 * Shows video messages as a cover image inside a chat bubble and opens a player when one is
 * clicked. newView builds the view and stores its holder in the tag, and bindVideoView reuses that
 * holder to choose the bubble by direction and load the cover. A click copies the message's fields
 * into a VideoBean and starts VideoActivity with it.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.video.VideoActivity;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@ProviderTag(messageContent = VideoMessage.class)
public class VideoMessageProvider extends IContainerItemProvider.MessageProvider {


    class VideoViewHolder {
        public AsyncImageView coverView;
    }

    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        bindVideoView(view, i, (VideoMessage) messageContent, uiMessage);
    }

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return buildVideoSummary((VideoMessage) messageContent);
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        onVideoClick(view, i, (VideoMessage) messageContent, uiMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent messageContent, UIMessage uiMessage) {
        onVideoLongClick(view, i, (VideoMessage) messageContent, uiMessage);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_video, null);
        VideoViewHolder holder = new VideoViewHolder();
        holder.coverView = view.findViewById(R.id.rc_img);
        view.setTag(holder);
        return view;
    }

    public void bindVideoView(View view, int position, VideoMessage content, UIMessage message) {
        // The holder comes from the tag set in newView, so only views built there can be bound.
        VideoViewHolder holder = (VideoViewHolder) view.getTag();
        // The background bubble is chosen by the message's direction, sent or received.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }
        // An empty cover clears the image, so a reused view does not keep the previous message's
        // cover.
        if (!TextUtils.isEmpty(content.cover)) {
            holder.coverView.setResource(Uri.parse(content.cover));
        } else {
            holder.coverView.setImageDrawable(null);
        }
    }

    public Spannable buildVideoSummary(VideoMessage content) {
        // Every video gets the same fixed label in the conversation list.
        return new SpannableString("[视频]");
    }

    public void onVideoClick(View view, int position, VideoMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), VideoActivity.class);
        intent.putExtra("video", toVideoBean(content));
        view.getContext().startActivity(intent);
    }

    /**
     * Only duration, size, video_url and cover are copied; any other VideoBean fields keep their
     * defaults.
     */
    private static VideoBean toVideoBean(VideoMessage vm) {
        VideoBean bean = new VideoBean();
        bean.duration = vm.duration;
        bean.size = vm.size;
        bean.video_url = vm.video_url;
        bean.cover = vm.cover;
        return bean;
    }

    /**
     * Long clicks on a video do nothing.
     */
    public void onVideoLongClick(View view, int position, VideoMessage content, UIMessage message) {

    }
}
