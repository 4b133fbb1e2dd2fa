/*
 * Connects VideoRatingActivity to its layout. The constructor looks up each bound view by id in
 * the given root and stores it in the matching activity field. It gives the submit, cancel and
 * close views a debounced click listener that forwards to onViewClicked. Those three views are
 * kept in private fields so unbind can detach their listeners. unbind then clears every field it
 * set and may be called once per instance.
 */
package com.calnotix.astraea.usercenter.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class VideoRatingActivity_ViewBinding<T extends VideoRatingActivity> implements Unbinder {

    protected T target;

    public VideoRatingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or of another type; the quoted text
        // names the field for that failure.
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRatingBar'", RatingBar.class);
        target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
        target.mIvVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'mIvVip'", ImageView.class);
        target.mTvRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'mTvRole'", TextView.class);
        target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
        target.mIvGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIvGender'", ImageView.class);
        target.mTvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvId'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et, "field 'mEditText'", EditText.class);
        target.mTvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'mTvLimit'", TextView.class);
        // These views only get listeners and are not stored on the activity; all three route to
        // one handler that switches on the view id.
        submitView = Utils.findRequiredView(source, R.id.tv_submit, "method 'onViewClicked'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        cancelView = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        closeView = Utils.findRequiredView(source, R.id.close, "method 'onViewClicked'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    private View submitView;

    private View cancelView;

    private View closeView;

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRatingBar = null;
        target.mSdvAvatar = null;
        target.mIvVip = null;
        target.mTvRole = null;
        target.mTvNickname = null;
        target.mIvGender = null;
        target.mTvId = null;
        target.mEditText = null;
        target.mTvLimit = null;

        // Listeners are detached before the references are dropped, so the views no longer call
        // into the activity.
        submitView.setOnClickListener(null);
        submitView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        closeView.setOnClickListener(null);
        closeView = null;

        this.target = null;
    }
}
