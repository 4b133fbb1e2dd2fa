/*
 * Shows one feed post, its liked-user strip and a paged comment list, and handles liking,
 * commenting, paying to unlock and playing the post's media. The post arrives as the "moment"
 * intent extra. onCreate hands it to a MomentPresenter and builds the screen only when it is
 * non-null. The activity is the presenter's view: it calls presenter methods for loads, likes,
 * payment and comments, and the CommentContract.CommentView callbacks update the adapter, headers
 * and dialogs. The presenter field is filled only by onResult, so it must be set before initViews
 * runs, and finish returns the current moment to the caller.
 */
package com.calnotix.astraea.feed.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.DateFormatter;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseActivity;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.LeftSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.audio.AudioPlayer;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridImageView;
import com.calnotix.astraea.common.widgets.spannable.ExpandTextView;
import com.calnotix.astraea.feed.adapter.CommentAdapter;
import com.calnotix.astraea.feed.adapter.UserAvatarAdapter;
import com.calnotix.astraea.feed.comment.CommentContract;
import com.calnotix.astraea.feed.presenter.MomentPresenter;
import com.calnotix.astraea.model.entity.CommentInfo;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.PayDialog;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.video.VideoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MomentDetailsActivity extends BaseActivity implements View.OnClickListener, CommentContract.CommentView {
    private RecyclerView recyclerView;
    /**
     * Holds the comments below up to three header rows: the post itself, the liked-user strip once
     * it is built, and the comment count header.
     */
    CommentAdapter commentAdapter;
    private ProgressDialog progressDialog;
    CommentContract.CommentPresenter presenter;
    private PayDialog payDialog;
    /**
     * One input dialog, created on first use in showCommentInput and reused for every later reply.
     */
    private InputDialog commentDialog;
    private AudioPlayer audioPlayer;
    private TextView emptyText;
    private ImageView emptyImage;
    private View emptyView;
    private View editCommentLayout;
    private View bottomDivider;
    private View toolbarComment;
    private TextView likeCountText;
    private TextView commentCountText;
    /**
     * avatarAdapter and likeHeaderView are created together on the first setLikedUsers call and
     * stay null until then; onLikeResult checks avatarAdapter for that case.
     */
    private UserAvatarAdapter avatarAdapter;
    private ImageViewCheckBox likeButton;
    /**
     * Replaced by bindMoment and refreshMoment, and handed back to the caller in finish.
     */
    private MomentInfo moment;
    private View likeHeaderView;
    /**
     * False until showNoMoreComments runs; nothing in this class sets it back.
     */
    private boolean canAddComment;
    private LayoutInflater layoutInflater;
    /**
     * Inflated from item_feed or item_feed_video by item type; the annotated fields below are
     * bound against this view, not against the activity layout.
     */
    private View feedItemView;
    @BindView(R.id.sdv_avatar)
    SimpleDraweeView mSdvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_total_reward)
    TextView mTvTotalReward;
    @BindView(R.id.bean)
    View mIvBean;
    @BindView(R.id.iv_red_packet)
    View mIvRedPacket;
    @BindView(R.id.divider)
    View mDivider;
    @BindView(R.id.iv_comment)
    View mIvComment;
    @BindView(R.id.tv_comment)
    TextView mTvComment;
    @BindView(R.id.iv_vip)
    ImageView mIvVip;
    @BindView(R.id.iv_like)
    ImageViewCheckBox mIvLike;
    @BindView(R.id.tv_like)
    TextView mTvLike;
    @BindView(R.id.tv_content)
    ExpandTextView mTvContent;
    /**
     * The four nullable bindings exist in only one of the two feed layouts, so each is used only
     * in the switch branch for its item type.
     */
    @BindView(R.id.miv_images)
    @Nullable
    NineGridImageView mMivImages;
    @BindView(R.id.sdv_cover)
    @Nullable
    SimpleDraweeView mSdvCover;
    @BindView(R.id.frame_audio)
    @Nullable
    FrameLayout mFrameAudio;
    @BindView(R.id.tv_audio_duration)
    @Nullable
    TextView mTvAudioDuration;
    /**
     * Bounds in pixels for the audio bar width, which bindMomentViews scales by clip length.
     */
    @BindDimen(R.dimen.x300)
    int mAudioMaxWidth;
    @BindDimen(R.dimen.x200)
    int mAudioMinWidth;
    /**
     * Fixed height given to the liked-user strip header.
     */
    @BindDimen(R.dimen.x120)
    int mHeaderDianzanHeight;
    /**
     * Grid adapter for image posts: it loads each image and gates taps on paid photos.
     */
    private NineGridAdapter<ImageInfo> imageAdapter = new NineGridAdapter<ImageInfo>() {
        @Override
        protected void bindImage(Context context, SimpleDraweeView imageView, ImageInfo image, boolean income) {
            // The income flag picks FIT_XY instead of CENTER_CROP for that image.
            imageView.getHierarchy().setActualImageScaleType(income ? com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY : com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
            com.teldalin.astraealib.util.ImageLoader.load(imageView, image.image_url);
        }

        @Override
        protected void onItemClick(Context context, int index, final MomentInfo moment, int itemIndex) {
            // On a status 2 post, a viewer who is not the author and has not paid (pay 0) cannot
            // open the atlas: a guest is sent to login, anyone else gets the pay dialog. The
            // author, a payer and posts of any other status open the atlas at the tapped index.
            if (moment.status == 2) {
                if (!TextUtils.equals(UserManager.getUser().user_id, moment.user.user_id) && //不是自己
                        moment.pay == 0) {

                    if (UserManager.isGuest()) {
                        goToLogin();
                    } else {
                        showPayDialog(true);
                    }
                } else {
                    openAtlas(index);
                }
            } else {
                openAtlas(index);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_details);
        findViewById(R.id.toolbar_tv_more).setVisibility(View.GONE);
        // May be null; then the presenter is still created but no views are built, and getMomentId
        // falls back to the "moment_id" extra.
        moment = getIntent().getParcelableExtra("moment");
        // The instance is not kept here; the activity receives its presenter only through
        // onResult.
        new MomentPresenter(this, this, moment);
        if (moment != null) {
            initViews();
        }
    }

    @Override
    public void initViews() {
        // The pay dialog takes two click handlers: the constructor one leads to recharge, and the
        // one passed to setPayListener leads to buying the post.
        payDialog = new PayDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRechargeClick(view);
            }
        });
        payDialog.setPayListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuyClick(view);
            }
        });
        recyclerView = findViewById(R.id.rv);
        findViewById(R.id.toolbar_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MomentDetailsActivity.this.onBackClick(view);
            }
        });
        final TextView typeText = (TextView) ButterKnife.findById(this, R.id.toolbar_tv_title);
        editCommentLayout = findViewById(R.id.ll_editComment);
        toolbarComment = findViewById(R.id.toolbar_comment);
        // likeButton is looked up before feedItemView is inflated and attached, so it resolves to
        // the activity layout's like button; the header's button shares the iv_like id and reaches
        // the same case in onClick.
        likeButton = findViewById(R.id.iv_like);
        likeButton.setOnClickListener(this);
        bottomDivider = findViewById(R.id.bottom_divider);
        editCommentLayout.setOnClickListener(this);
        typeText.setText("动态详情");
        likeButton.setChecked(moment.like_status == 1, 2);
        layoutInflater = LayoutInflater.from(this);
        audioPlayer = new AudioPlayer();
        audioPlayer.setErrorListener(new AudioPlayer.ErrorListener() {
            @Override
            public void onError(IOException e) {
                showPlayError(e);
            }
        });
        // Item type 0 uses the image and audio layout, any other value the video layout;
        // bindMomentViews must follow because it binds against this view.
        feedItemView = layoutInflater.inflate(moment.getItemType() == 0 ? R.layout.item_feed : R.layout.item_feed_video, null);
        bindMomentViews();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The super-user flag from AppSettings is passed through to the adapter, and tapping a
        // name in a comment opens the reply target's feed.
        commentAdapter = new CommentAdapter(R.layout.item_comment, null, AppSettings.isSuperUser(this), new CommentAdapter.NameClickListener() {
            @Override
            public void onNameClick(int position) {
                onCommentItemClick(position);
            }
        });
        // A load-more request goes through scrollToTop, which posts onRefreshDone and so fetches
        // the next page with loadComments(false).
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                scrollToTop();
            }
        });
        // One empty view serves both the no-comments and the load-error states; onCommentsFailed
        // and showNoMoreComments swap its image and text.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);
        commentAdapter.setEmptyView(emptyView);
        View header = layoutInflater.inflate(R.layout.header_comment, null);
        commentCountText = header.findViewById(R.id.tv_count);
        commentCountText.setText(String.valueOf(moment.comment_count));
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added first, so the later inserts at index 0 and 1 push the count header down to the
        // third header position.
        commentAdapter.addHeaderView(header);
        // Keeps the headers visible together with the empty view when there are no comments.
        commentAdapter.setHeaderAndEmpty(true);
        // Tapping a comment row replies to it unless the comment is the current user's own; the
        // child views open the author's feed or ask before deleting.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentInfo commentInfo = (CommentInfo) commentAdapter.getItem(position);
                if (!TextUtils.equals(commentInfo.user_id, UserManager.getUser().user_id)) {
                    replyComment(commentInfo);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final CommentInfo commentInfo = (CommentInfo) commentAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.sdv_avatar:
                        openCommentUser(commentInfo);
                        break;
                    case R.id.tv_del:
                        // Only the positive button triggers deleteComment; the negative button
                        // just closes the dialog.
                        new AlertDialog.Builder(MomentDetailsActivity.this)
                                .setTitle("确定删除？")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        presenter.deleteComment(commentInfo);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                        break;
                }
            }
        });
        recyclerView.setAdapter(commentAdapter);
        // Index 0 puts the post above the count header; setLikedUsers later inserts the strip at
        // index 1, between them.
        commentAdapter.addHeaderView(feedItemView, 0);
        presenter.loadLikedUsers();
        // Load-more stays off here; the first page is requested with fromBeginning true, which
        // replaces the adapter data.
        setLoadMoreEnabled(false);
        presenter.loadComments(true);
    }

    /**
     * Request code 115 lets onActivityResult refresh the balance shown in the pay dialog after a
     * recharge.
     */
    void onRechargeClick(View view) {
        if (UserManager.isGuest()) {
            goToLogin();
        } else {
            startActivityForResult(new Intent(this, RechargeActivity.class), 115);
        }
    }

    /**
     * Guests are sent to login; otherwise the presenter carries out the payment.
     */
    void onBuyClick(View view) {
        if (UserManager.isGuest()) {
            goToLogin();
        } else {
            presenter.payMoment();
        }
    }

    void onBackClick(View view) {
        finish();
    }

    /**
     * The exception is not inspected, so every playback failure shows the same retry message.
     */
    void showPlayError(IOException e) {
        showMessage("播放失败，请重试");
    }

    void onCommentItemClick(int position) {
        final CommentInfo commentInfo = (CommentInfo) commentAdapter.getItem(position);
        // The clicked name is the reply's target, not the comment's author.
        openUserFeed(new UserInfo().setUser_id(commentInfo.des_user_id).setNickname(commentInfo.des_nickname));
    }

    void scrollToTop() {
        // Posting moves the adapter work out of the current RecyclerView callback, where changing
        // adapter data can throw. The posts in onCommentsLoaded, onCommentsFailed and
        // showNoMoreComments do the same.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onRefreshDone();
            }
        });
    }

    /**
     * loadComments(false) pairs with the append branch of onCommentsLoaded, so this fetches the
     * next page despite the method's name.
     */
    void onRefreshDone() {
        presenter.loadComments(false);
    }

    @Override
    public void bindMoment(MomentInfo moment) {
        // Only replaces the field. The views are not rebound, unlike in refreshMoment.
        this.moment = moment;
    }

    /**
     * Applies the same paywall rule as image taps: on an unpaid status 2 post that is not the
     * user's own, commenting is refused with a message. A null commentInfo means a top-level
     * comment.
     */
    private void replyComment(final CommentInfo commentInfo) {
        if (UserManager.isGuest()) {
            goToLogin();
        } else if (moment.status == 2 &&
                !TextUtils.equals(UserManager.getUser().user_id, moment.user.user_id) &&
                moment.pay == 0) {
            showMessage(getString(R.string.comment_need_pay));
        } else {
            showCommentInput(commentInfo);
        }
    }

    private void openCommentUser(CommentInfo comment) {
        Intent intent = new Intent(this, UserFeedActivity.class);
        intent.putExtra("nickname", comment.nickname);
        intent.putExtra("avatar", comment.avatar);
        intent.putExtra("role_id", comment.role_id);
        intent.putExtra("user_id", comment.user_id);
        // page_id depends only on whether the comment's author is the current user. Unlike
        // openUserFeed, no banner is passed.
        int source = TextUtils.equals(comment.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004;
        intent.putExtra("page_id", source);
        startActivity(intent);
    }

    private void openAtlas(int index) {
        Intent intent = new Intent(this, AtlasActivity.class);
        intent.putExtra("image_list", moment.images);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        commentAdapter.setEnableLoadMore(enabled);
    }

    @Override
    public void onLikeResult(int likeResult) {
        // The button is flipped locally before the strip changes. A likeResult of 1 adds the
        // current user to the strip, and any other value removes them.
        likeButton.toggle(2);
        if (avatarAdapter != null) { //更新头像列表
            if (likeResult != 1) {
                // Only the first entry matching the current user id is removed; when the list is
                // left empty, the strip is hidden rather than removed from the adapter.
                List<UserInfo> data = avatarAdapter.getData();
                for (UserInfo userInfo : data) {
                    if (TextUtils.equals(userInfo.user_id, UserManager.getUser().user_id)) {
                        avatarAdapter.remove(userInfo);
                        break;
                    }
                }
                if (data.size() == 0) {
                    if (likeHeaderView.getVisibility() == View.VISIBLE) {
                        likeHeaderView.setVisibility(View.GONE);
                    }
                }
            } else {
                likeHeaderView.setVisibility(View.VISIBLE);
                // The current user is inserted at the front of the strip.
                avatarAdapter.add(0, UserManager.getUser());
            }
        } else { //头像列表为空, 但需要显示
            // With no strip yet, one is built holding only the current user.
            ArrayList<UserInfo> adaptedData = new ArrayList<>();
            adaptedData.add(UserManager.getUser());
            setLikedUsers(adaptedData);
        }
        if (likeCountText != null) {
            // The count text is taken from moment.like_count, so it shows whatever the model holds
            // at this point.
            likeCountText.setText(getString(R.string.dianzan_num, moment.like_count));
        }
    }
    @Override
    public void removeComment(CommentInfo commentInfo) {
        // The count is read from the moment, not from the adapter size, so the model must already
        // be updated when this runs.
        commentAdapter.remove(commentInfo);
        commentCountText.setText(String.valueOf(moment.comment_count));
    }

    @Override
    public void onCommentsLoaded(boolean fromBeginning, final List<CommentInfo> comments) {
        // A fresh load replaces the data directly; later pages are appended inside a post, as
        // explained at scrollToTop.
        if (fromBeginning) {
            commentAdapter.setNewData(comments);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    appendComments(comments);
                }
            });
        }
    }

    void appendComments(List<CommentInfo> comments) {
        commentAdapter.addData(comments);
        // loadMoreComplete lets the load-more footer fire again for the next page.
        commentAdapter.loadMoreComplete();
    }

    @Override
    public void onCommentsFailed(boolean error, String msg) {
        // With error true, the message goes into the empty view with the error image; with false,
        // the load-more footer is marked failed. The toast is shown in both cases.
        if (error) {
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(msg);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreFailed();
                }
            });
        }
        showMessage(msg);
    }

    void onLoadMoreFailed() {
        commentAdapter.loadMoreFail();
    }

    @Override
    public void showNoMoreComments(boolean clear) {
        // With clear true, the list is reset to the empty state with the no-more text. In both
        // cases the footer is ended and canAddComment is set.
        if (clear) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_comments));
            commentAdapter.getData().clear();
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadMoreEnd();
            }
        });
        canAddComment = true;
    }

    void onLoadMoreEnd() {
        commentAdapter.loadMoreEnd();
    }

    @Override
    public void showProgress(boolean show, String progressMsg) {
        // Any dialog already showing is dismissed first, so at most one progress dialog is
        // visible; hiding when none exists does nothing.
        if (show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(progressMsg);
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    @Override
    public void showPayDialog(boolean show) {
        if (show) {
            // Price, the current balance and the hint are passed on each show; onActivityResult
            // updates the balance later if a recharge succeeds.
            payDialog.show(moment.price, UserManager.getUser().total_balance, getString(R.string.pay_hint_moment));
        } else {
            payDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(this, message, Toast.LENGTH_SHORT);
    }



    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 106);
    }


    /**
     * The static draft is cleared on every submit result. A local append happens only after
     * showNoMoreComments has run, and load-more is then turned off.
     */
    @Override
    public void addComment(CommentInfo comment) {
        InputDialog.draftText = null;
        commentCountText.setText(String.valueOf(moment.comment_count));
        if (canAddComment) {
            commentAdapter.add(comment);
            commentAdapter.setEnableLoadMore(false);
        }
        // The dialog exists only once showCommentInput has run; the keyboard is hidden before the
        // dialog is dismissed.
        if (commentDialog != null) {
            commentDialog.hideKeyboard();
            commentDialog.dismiss();
        }
    }

    @Override
    public void setLikedUsers(List<UserInfo> userInfoList) {
        // The strip is built only on the first call; later calls just make it visible again and
        // ignore the list passed in.
        if (likeHeaderView == null) {
            likeHeaderView = layoutInflater.inflate(R.layout.header_dianzan_list, null);
            RecyclerView likeList = likeHeaderView.findViewById(R.id.dianzan_rv);
            likeCountText = likeHeaderView.findViewById(R.id.tv_dianzan);
            likeCountText.setText(getString(R.string.dianzan_num, moment.like_count));

            likeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            likeList.addItemDecoration(new LeftSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.x28)));
            likeList.addOnItemTouchListener(new OnItemChildClickListener() {
                @Override
                public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (view.getId() == R.id.sdv_avatar) {
                        openUserFeed((UserInfo) adapter.getItem(position));
                    }
                }
            });
            likeHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeListClick(v);
                }
            });
            // At most nine avatars are shown: for a list of 12 users, subList(0, 9) gives a view
            // over the first nine.
            avatarAdapter = new UserAvatarAdapter(R.layout.item_avatar, userInfoList.size() > 9 ? userInfoList.subList(0, 9) : userInfoList);
            likeList.setAdapter(avatarAdapter);
            likeHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderDianzanHeight));
            // Index 1 places the strip right below the post and above the comment count header.
            commentAdapter.addHeaderView(likeHeaderView, 1);
        } else {
            likeHeaderView.setVisibility(View.VISIBLE);
        }
    }

    void onLikeListClick(View view) {
        openLikeList();
    }

    private void openLikeList() {
        Intent intent = new Intent(this, LikeListActivity.class);
        // The total like count travels with the id to the full like list screen.
        intent.putExtra("moment_id", moment.moment_id);
        intent.putExtra("like_count", moment.like_count);
        startActivity(intent);
    }

    @Override
    public void refreshMoment(MomentInfo momentInfo) {
        moment = momentInfo;
        // The refreshed post is marked paid before rebinding, so the pay == 0 checks in
        // replyComment and in the image grid let the user through.
        moment.pay = 1;
        bindMomentViews();
    }

    @Override
    public CommentInfo getLastComment() {
        return commentAdapter.getLastData();
    }

    @Override
    public String getMomentId() {
        // Before a moment is known, or when the "moment" extra was missing, the id comes from the
        // "moment_id" extra.
        return moment != null ? moment.moment_id : getIntent().getStringExtra("moment_id");
    }

    @Override
    public void onResult(CommentContract.CommentPresenter presenter) {
        // The only place the presenter field is assigned; every presenter call in this class
        // depends on it.
        this.presenter = presenter;
    }


    @Override
    public void onClick(View v) {
        // Handles the bottom comment bar, both iv_like buttons, the video cover, the audio bar and
        // the post's avatar.
        switch (v.getId()) {
            case R.id.ll_editComment:
                replyComment(null);
                break;
            case R.id.iv_like:
                if (UserManager.isGuest()) {
                    goToLogin();
                } else {
                    // Passes whether the post is liked right now, as read from like_status.
                    presenter.toggleLike(this.moment.like_status == 1);
                }
                break;
            case R.id.sdv_cover:
                Intent mindex = new Intent(this, VideoActivity.class);
                mindex.putExtra("video", moment.video);
                startActivity(mindex);
                break;
            case R.id.frame_audio:
                // Plays only when an audio URL is present, and gives the player the animation view
                // inside the tapped bar.
                if (moment.audio != null && !TextUtils.isEmpty(moment.audio.audio_url)) {
                    audioPlayer.play(moment.audio.audio_url, v.findViewById(R.id.iv_audio_anim));
                }
                break;
            case R.id.sdv_avatar:
                openUserFeed(moment.user);
                break;
        }
    }

    private void showCommentInput(final CommentInfo commentInfo) {
        try {
            // Does nothing while the dialog is already added, so a second tap while it is open is
            // ignored. The hint and callback are set again each time, so the callback captures the
            // current reply target.
            if (commentDialog == null || !commentDialog.isAdded()) {
                if (commentDialog == null) {
                    commentDialog = new InputDialog();
                }
                commentDialog.setHint(commentInfo != null ? getString(R.string.comment_hint_reply, commentInfo.nickname) : getString(R.string.comment_hint));
                commentDialog.setCancelable(true);
                commentDialog.setCallback(new InputDialog.InputCallback() {
                    @Override
                    public void onSubmit(String text) {
                        // Empty text is not sent; a top-level comment sends empty strings as the
                        // target id and nickname.
                        if (!TextUtils.isEmpty(text)) {
                            presenter.sendComment(text, commentInfo == null ? "" : commentInfo.user_id, commentInfo == null ? "" : commentInfo.nickname);
                        }

                    }

                    @Override
                    public void onDismissed() {
                        // Dismissing the dialog, or the keyboard going away, restores the bottom
                        // bar that showing the dialog hid.
                        toolbarComment.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onKeyboardChanged(boolean on) {
                        if (on) {
                            toolbarComment.setVisibility(View.GONE);
                            bottomDivider.setVisibility(View.GONE);
                        } else {
                            toolbarComment.setVisibility(View.VISIBLE);
                            bottomDivider.setVisibility(View.VISIBLE);
                        }
                    }
                });
                commentDialog.show(getSupportFragmentManager(), "CommentEdit");
                toolbarComment.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserFeed(UserInfo userInfo) {
        Intent intent = new Intent(this, UserFeedActivity.class);
        intent.putExtra("nickname", userInfo.nickname);
        intent.putExtra("avatar", userInfo.avatar);
        intent.putExtra("role_id", userInfo.role_id);
        intent.putExtra("banner", userInfo.banner);
        intent.putExtra("user_id", userInfo.user_id);
        // Uses the same page_id choice as openCommentUser, but this path also passes the banner.
        int source = TextUtils.equals(userInfo.user_id, UserManager.getUser().user_id) ? 80000005 : 80000004;
        intent.putExtra("page_id", source);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Every exit through finish, including the toolbar back button, returns RESULT_OK with the
        // current moment field, pay and like changes included.
        Intent intent = new Intent();
        intent.putExtra("moment", moment);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when initViews never ran because the moment extra was missing.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The InputDialog draft is a static field that outlives this activity, so it is cleared
        // here as well as on each submit.
        InputDialog.draftText = null;
    }

    private void bindMomentViews() {
        // Binding again on each call is what lets refreshMoment redraw the same header view.
        ButterKnife.bind(this, feedItemView);
        mSdvAvatar.setOnClickListener(this);
        mIvLike.setOnClickListener(this);
        // Status 2 posts show the red packet mark. The header's divider, comment and like views
        // are hidden on this screen, where liking goes through the activity's own button.
        mIvRedPacket.setVisibility(moment.status == 2 ? View.VISIBLE : View.GONE);
        mDivider.setVisibility(View.GONE);
        mTvNickname.setText(moment.user.nickname);
        final String lastViewTime = DateFormatter.formatRelativeTime(moment.create_time, System.currentTimeMillis());
        mTvTime.setText(lastViewTime);
        mTvLike.setText(String.format("%s赞", moment.like_count));
        mIvVip.setVisibility(moment.user.role_id > 0 ? View.VISIBLE : View.GONE);
        com.teldalin.astraealib.util.ImageLoader.load(mSdvAvatar, com.teldalin.astraealib.util.ImageLoader.resolveUrl(moment.user.avatar));
        mIvComment.setVisibility(View.GONE);
        mTvComment.setVisibility(View.GONE);
        if (moment.status == 2) {
            mTvTotalReward.setVisibility(View.VISIBLE);
            // A status 2 post shows its earnings and the mIvBean view when reward_money is
            // positive, and a fixed label otherwise.
            if (moment.reward_money > 0) {
                mTvTotalReward.setText(String.format("收入%s", String.valueOf(moment.reward_money)));
                mIvBean.setVisibility(View.VISIBLE);
            } else {
                mTvTotalReward.setText("红包照片");
                mIvBean.setVisibility(View.GONE);
            }
        } else {
            mTvTotalReward.setVisibility(View.GONE);
            mIvBean.setVisibility(View.GONE);
        }
        mIvLike.setVisibility(View.GONE);
        mTvLike.setVisibility(View.GONE);
        if (TextUtils.isEmpty(moment.content)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(moment.content);
        }
        switch (moment.getItemType()) {
            case 0:
                if (moment.audio != null && !TextUtils.isEmpty(moment.audio.audio_url)) {
                    // Duration is in milliseconds and is rounded up to whole seconds, so 12300
                    // becomes 13.
                    mTvAudioDuration.setText((int) Math.ceil(moment.audio.duration / 1000.0) + "″");
                    ViewGroup.LayoutParams layoutParams = mFrameAudio.getLayoutParams();
                    // Width grows linearly with length up to 30000 ms and is clamped to the range
                    // from mAudioMinWidth to mAudioMaxWidth. For example, 15000 ms gives half of
                    // mAudioMaxWidth, raised to mAudioMinWidth if smaller, and 45000 ms is capped
                    // at mAudioMaxWidth.
                    float ratio = moment.audio.duration / 30000f;
                    int width = (int) (ratio * mAudioMaxWidth);
                    if (width < mAudioMinWidth) {
                        width = mAudioMinWidth;
                    } else if (width > mAudioMaxWidth) {
                        width = mAudioMaxWidth;
                    }
                    layoutParams.width = width;
                    mFrameAudio.setVisibility(View.VISIBLE);
                    mFrameAudio.setOnClickListener(this);
                } else {
                    mFrameAudio.setVisibility(View.GONE);
                }
                mMivImages.setAdapter(imageAdapter, 0);
                mMivImages.setImagesData(moment);
                mMivImages.setOnClickListener(this);
                break;
            case 1:
                // Type 1 shows only the video cover; tapping it opens VideoActivity through
                // onClick.
                com.teldalin.astraealib.util.ImageLoader.load(mSdvCover, moment.video.cover);
                mSdvCover.setOnClickListener(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request started by onRechargeClick updates the
        // balance, and only when the pay dialog exists.
        if (resultCode == RESULT_OK && requestCode == 115 && payDialog != null) {
            payDialog.updateBalance(UserManager.getUser().total_balance);
        }
    }
}
