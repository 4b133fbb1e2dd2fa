/*
 * Binds the views and three pixel sizes that a MomentDetailsActivity needs by copying them from a
 * root view onto the activity's fields, and clears those view fields again on unbind. The
 * constructor looks up each view by id under `source`. Required lookups fail when the id is absent
 * or the view has the wrong type. Optional lookups leave the field null instead. The binding then
 * reads three dimension resources. `unbind` may run only once: it nulls every view field and then
 * the stored target.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridImageView;
import com.calnotix.astraea.common.widgets.spannable.ExpandTextView;

import butterknife.internal.Utils;

@SuppressWarnings("unchecked")
public class MomentDetailsActivity_ViewBinding<T extends MomentDetailsActivity> implements Unbinder {
  /**
   * The activity being bound. It stays set from construction until `unbind`, and being null
   * afterwards is what lets a second `unbind` be detected.
   */
  protected T target;

  public MomentDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSdvAvatar = Utils.findRequiredViewAsType(source, R.id.sdv_avatar, "field 'mSdvAvatar'", SimpleDraweeView.class);
    // Cover, image grid, audio duration and audio frame are looked up as optional. Layouts without
    // them leave these fields null, so the activity has to null-check them before use.
    target.mSdvCover = Utils.findOptionalViewAsType(source, R.id.sdv_cover, "field 'mSdvCover'", SimpleDraweeView.class);
    target.mIvVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'mIvVip'", ImageView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mMivImages = Utils.findOptionalViewAsType(source, R.id.miv_images, "field 'mMivImages'", NineGridImageView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", ExpandTextView.class);
    target.mTvAudioDuration = Utils.findOptionalViewAsType(source, R.id.tv_audio_duration, "field 'mTvAudioDuration'", TextView.class);
    target.mFrameAudio = Utils.findOptionalViewAsType(source, R.id.frame_audio, "field 'mFrameAudio'", FrameLayout.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvTotalReward = Utils.findRequiredViewAsType(source, R.id.tv_total_reward, "field 'mTvTotalReward'", TextView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
    target.mIvLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'mIvLike'", ImageViewCheckBox.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mIvBean = Utils.findRequiredView(source, R.id.bean, "field 'mIvBean'");
    target.mIvRedPacket = Utils.findRequiredView(source, R.id.iv_red_packet, "field 'mIvRedPacket'");
    target.mIvComment = Utils.findRequiredView(source, R.id.iv_comment, "field 'mIvComment'");

    // `getDimensionPixelSize` rounds each dimension to whole pixels for the current density. These
    // int fields are not reset in `unbind` because only view references are cleared there.
    Resources res = source.getResources();
    target.mAudioMinWidth = res.getDimensionPixelSize(R.dimen.x200);
    target.mAudioMaxWidth = res.getDimensionPixelSize(R.dimen.x300);
    target.mHeaderDianzanHeight = res.getDimensionPixelSize(R.dimen.x120);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling `unbind` twice throws, because the first call set `this.target` to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSdvAvatar = null;
    target.mSdvCover = null;
    target.mIvVip = null;
    target.mTvNickname = null;
    target.mMivImages = null;
    target.mTvContent = null;
    target.mTvAudioDuration = null;
    target.mFrameAudio = null;
    target.mTvTime = null;
    target.mTvTotalReward = null;
    target.mTvLike = null;
    target.mTvComment = null;
    target.mIvLike = null;
    target.mDivider = null;
    target.mIvBean = null;
    target.mIvRedPacket = null;
    target.mIvComment = null;

    // Dropping the target last means a failure while clearing fields would leave the binding still
    // marked as live.
    this.target = null;
  }
}
