/*
 * Binds comments into rows with the avatar, nickname, a date formatted to the second, and the
 * content. The delete button is shown for the current user's own comments, or for every comment
 * when the adapter is built as deletable. A reply, meaning a comment with a des_user_id, is
 * rendered as text with a clickable target nickname. Clicking that nickname reports the comment's
 * data index to the NameClickListener. A long click on the reply text is consumed through
 * LongClickConsumer, which calls consumeLongClick here.
 */
package com.calnotix.astraea.feed.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.BaseViewHolder;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.widgets.spannable.ColorClickableSpan;
import com.calnotix.astraea.common.widgets.spannable.SpanMovementMethod;
import com.calnotix.astraea.model.entity.CommentInfo;

import java.util.List;

/**
 * 时刻评论适配器
 */
public class CommentAdapter extends BaseQuickAdapter<CommentInfo> {

    public interface NameClickListener {
        void onNameClick(int position);
    }

    private NameClickListener clickListener;
    /**
     * Captured once in the constructor, so rows always compare against the user who was logged in
     * when the adapter was built.
     */
    private final String currentUserId;
    private final boolean deletable;

    public CommentAdapter(int layoutResId, List<CommentInfo> data,
                          boolean deletable,
                          NameClickListener listener) {
        super(layoutResId, data);
        clickListener = listener;
        this.deletable = deletable;
        currentUserId = UserManager.getUser().user_id;
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentInfo item, int position) {
        bindComment(holder, item, position);
    }

    protected void bindComment(final BaseViewHolder holder, CommentInfo item, int position) {
        holder.setText(R.id.tv_nickname, item.nickname)
                .addOnClickListener(R.id.sdv_avatar)
                .setText(R.id.tv_date, DateFormatter.formatDate(item.create_time, "yyyy-MM-dd HH:mm:ss"))
                .setImageUrl(R.id.sdv_avatar, ImageLoader.resolveUrl(item.avatar));
        // Either condition is enough to show the delete button, and only a shown button gets its
        // click registered.
        if (TextUtils.equals(currentUserId, item.user_id) || deletable) {
            holder.setVisible(R.id.tv_del, true)
                    .addOnClickListener(R.id.tv_del);
        } else {
            holder.setVisible(R.id.tv_del, false);
        }
        if (TextUtils.isEmpty(item.des_user_id)) {
            holder.setText(R.id.tv_content, item.content);
        } else {
            // A reply reads as "回复 " + nickname + "：" + content. For example, des_nickname "Ann"
            // and content "hi" give "回复 Ann：hi", with the span covering characters 0 to 3 of the
            // nickname.
            SpannableString nickSpan = new SpannableString(item.des_nickname);
            nickSpan.setSpan(new ColorClickableSpan(0xFF5F688F) {
                @Override
                public void onClick(View widget) {
                    // Subtracting the header count turns the layout position into a data index.
                    // For example, layout position 3 with one header reports 2.
                    clickListener.onNameClick(holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            }, 0, item.des_nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView contentTv = (TextView) holder.getView(R.id.tv_content);
            // Without a movement method, the clickable span would not receive touches.
            contentTv.setMovementMethod(new SpanMovementMethod());
            contentTv.setText("回复 ");
            contentTv.append(nickSpan);
            contentTv.append("：" + item.content);
            // Consuming the long click keeps it from also reaching the row's other handlers.
            contentTv.setOnLongClickListener(LongClickConsumer.getInstance());
        }
        // The divider is hidden only when the position equals getItemCount() - 1.
        holder.setVisible(R.id.divider, position != getItemCount() - 1);
    }

    /**
     * Always returns true, so any long click routed here counts as handled.
     */
    static boolean consumeLongClick(View v) {
        return true;
    }
}
