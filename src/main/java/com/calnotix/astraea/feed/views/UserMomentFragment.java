/*
 * Shows one user's moments as a paged list with pull-to-refresh, load-more, likes, audio playback,
 * paid albums and deletion, and adds a publish header and chooser when page equals 80000005. The
 * fragment is the view side of MomentContract: it asks the presenter to load, like, pay or delete,
 * and the presenter answers through the show* and on* methods, which update the MomentAdapter.
 * Refresh results are applied at once and reported to the host activity through FragmentHost.
 * Load-more results are posted to the RecyclerView's message queue before they touch the adapter.
 * Small static handler classes forward listener callbacks to fragment methods, and the state
 * shared across calls is presenter, user, page, clickedPosition and currentMoment.
 */
package com.calnotix.astraea.feed.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.AppSettings;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.AstraeaApplication;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.LoginActivity;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.widgets.ConfirmDialog;
import com.calnotix.astraea.common.widgets.ImageSelectPopup;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.common.widgets.audio.AudioPlayer;
import com.calnotix.astraea.common.widgets.ninegrid.NineGridAdapter;
import com.calnotix.astraea.eventlog.EventTracker;
import com.calnotix.astraea.eventlog.SecondaryEvents;
import com.calnotix.astraea.feed.adapter.MomentAdapter;
import com.calnotix.astraea.feed.cache.MomentLocalSource;
import com.calnotix.astraea.feed.data.MomentRepository;
import com.calnotix.astraea.feed.presenter.MomentContract;
import com.calnotix.astraea.feed.presenter.MomentPresenterImpl;
import com.calnotix.astraea.feed.remote.MomentRemote;
import com.calnotix.astraea.model.entity.ForbidBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.UserInfo;
import com.calnotix.astraea.pay.PayDialog;
import com.calnotix.astraea.pay.RechargeActivity;
import com.calnotix.astraea.publish.view.PublishActivity;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;
import com.calnotix.astraea.video.VideoActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserMomentFragment extends BaseFragment implements MomentContract.MomentView {
    /**
     * Stores page and user under the keys "page" and "user", the same keys onCreate reads and
     * onSaveInstanceState writes, so the values come back when the fragment is re-created.
     */
    public static UserMomentFragment newInstance(int page, UserInfo user) {
        UserMomentFragment fragment = new UserMomentFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putParcelable("user", user);
        fragment.setArguments(args);

        return fragment;
    }


    @BindView(R.id.rv)
    RecyclerView mRecycler;

    MomentAdapter adapter;
    MomentContract.MomentPresenter presenter;
    ConfirmDialog deleteDialog;
    ProgressDialog progressDialog;
    AudioPlayer audioPlayer;

    /**
     * The fragment never branches on these request codes itself; onActivityResult passes every
     * code, with its result, on to the presenter.
     */
    public static final int REQUEST_EDIT=113;
    public static final int REQUEST_JOIN=106;//跳转登录页
    public static final int REQUEST_PUBLISH=107;//发布
    public static final int REQUEST_BALANCE=115;  //跳转充值

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private PayDialog payDialog;

    /**
     * Data index (without the header offset) of the paid-album moment last tapped.
     * showMomentUpdate writes the paid result back to this index.
     */
    private int clickedPosition;
    private ImageSelectPopup publishDialog;

    @BindDimen(R.dimen.x200)
    int mAudioMinWidth;
    @BindDimen(R.dimen.x300)
    int mAudioMaxWidth;


    private int page;
    private UserInfo user;
    EventTracker tracker;
    /**
     * The exact list object last opened in details. showMoment changes fields on this same
     * instance and then looks it up in the adapter data with indexOf.
     */
    MomentInfo currentMoment;
    /**
     * Set by the host to follow the list's scrolling (e.g. to fold its header); may stay null.
     */
    RecyclerView.OnScrollListener scrollCallback;

    /**
     * The activity holding this fragment owns the pull-to-refresh frame: it calls onRefresh on a
     * pull and is told here when a refresh is done.
     */
    public interface FragmentHost {
        void onRefreshComplete();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first and the arguments after it, so when both exist the argument
        // values win.
        if (savedInstanceState != null) {
            page=savedInstanceState.getInt("page");
            user= savedInstanceState.getParcelable("user");
        }
        final Bundle arguments = getArguments();
        if (arguments != null) {
            page=arguments.getInt("page");
            user= arguments.getParcelable("user");
        }

        // The new instance is not kept here. The presenter field is assigned only through
        // onResult, so this constructor must lead to that call before onViewCreated uses
        // presenter.
        new MomentPresenterImpl(getContext(), this, MomentRepository.getInstance(MomentLocalSource
                .getInstance(AstraeaApplication.getAppContext()), MomentRemote.getInstance()), page);
        // Records analytics events for likes, audio, load-more, refresh and album taps.
        tracker = new SecondaryEvents();
        audioPlayer=new AudioPlayer();
        // Playback errors reach showPlayError, which shows a fixed toast.
        audioPlayer.setErrorListener(AudioCallbacks.create(this));
        // The pay dialog's recharge button goes to onRechargeClick. Guests are sent to login, and
        // other users go to RechargeActivity with REQUEST_BALANCE.
        payDialog = new PayDialog(getActivity(), PayCallbacks.create(this));

        // The same page check adds the publish header in setupRecycler, so showPublishDialog can
        // only be reached when this popup exists.
        if(page==80000005){
            publishDialog=new ImageSelectPopup(getActivity(),"普通照片","红包照片","视频", PublishCallbacks.create(this),PublishCallbacksRedPacket.create(this),PublishCallbacksVideo.create(this));
        }
    }

    /**
     * Turns the adapter's load-more request into reloadData, which asks the presenter for the next
     * page with refresh set to false.
     */
    static class LoadMoreHandler implements BaseQuickAdapter.RequestLoadMoreListener {

        private final UserMomentFragment fragment;

        private LoadMoreHandler(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static BaseQuickAdapter.RequestLoadMoreListener create(UserMomentFragment fragment) {
            return new LoadMoreHandler(fragment);
        }

        @Override
        public void onLoadMoreRequested() {
            fragment.reloadData();
        }
    }
    /**
     * Carries one load-more page to appendMoments. It runs only when the posted runnable comes off
     * the RecyclerView's queue.
     */
    static class MomentsPostHandler implements Runnable {
        private final UserMomentFragment fragment;
        private final List list;

        private MomentsPostHandler(UserMomentFragment fragment, List list) {
            this.fragment = fragment;
            this.list = list;
        }

        public static Runnable create(UserMomentFragment fragment, List list) {
            return new MomentsPostHandler( fragment, list);
        }

        @Override
        public void run() {
            fragment.appendMoments(list);
        }
    }

    /**
     * Posted after a failed load-more; it sets the adapter's load-more state to failed through
     * onLoadMoreFailed.
     */
    static class ErrorRetryHandler implements Runnable {
        private final UserMomentFragment fragment;

        private ErrorRetryHandler(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static Runnable create(UserMomentFragment fragment) {
            return new ErrorRetryHandler(fragment);
        }

        @Override
        public void run() {
            fragment.onLoadMoreFailed();
        }
    }

    /**
     * Posted when a load-more returns no data; it calls loadMoreEnd to mark the list as fully
     * loaded.
     */
    static class EmptyRefreshHandler implements Runnable {
        private final UserMomentFragment fragment;

        public EmptyRefreshHandler(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static Runnable create(UserMomentFragment fragment) {
            return new EmptyRefreshHandler(fragment);
        }


        @Override
        public void run() {
            fragment.onLoadMoreEnd();
        }
    }
    /**
     * Captures the moment and its data position when the delete dialog opens; confirming passes
     * both to removeMoment.
     */
    static class DeleteHandler implements View.OnClickListener {

        private final MomentInfo info;
        private final int position;
        private final UserMomentFragment fragment;

        public DeleteHandler(UserMomentFragment fragment, MomentInfo info, int position) {
            this.info = info;
            this.position = position;
            this.fragment = fragment;
        }

        public static View.OnClickListener create(UserMomentFragment fragment,MomentInfo info, int position) {
            return new DeleteHandler(fragment,info, position);
        }

        @Override
        public void onClick(View view) {
            fragment.removeMoment(info, position, view);
        }

    }

    /**
     * Posted by scrollToTop. Adapter position 0 is the publish header when one was added, so the
     * header scrolls into view as well.
     */
    static class ScrollHandler implements Runnable {

        private final UserMomentFragment fragment;

        public ScrollHandler(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static Runnable create(UserMomentFragment fragment) {
            return new ScrollHandler(fragment);
        }

        @Override
        public void run() {
            fragment.mRecycler.smoothScrollToPosition(0);
        }
    }

    /**
     * A tap on the publish header opens the chooser through showPublishDialog, which first asks
     * the presenter for forbid info.
     */
    static class PublishClickHandler implements View.OnClickListener {

        private final UserMomentFragment fragment;

        public PublishClickHandler(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static View.OnClickListener create(UserMomentFragment fragment) {
            return new PublishClickHandler(fragment);
        }

        @Override
        public void onClick(View v) {
            fragment.showPublishDialog( v);
        }
    }

    private void showPlayError(IOException e) {
        // The exception is not shown to the user. Duration 0 equals Toast.LENGTH_SHORT.
        showMessage("播放失败，请重试",0);
    }

    static class AudioCallbacks implements AudioPlayer.ErrorListener {
        private final UserMomentFragment fragment;

        private AudioCallbacks(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static AudioPlayer.ErrorListener create(UserMomentFragment fragment) {
            return new AudioCallbacks(fragment);
        }

        @Override
        public void onError(IOException e) {
            fragment.showPlayError(e);
        }
    }

    static class PayCallbacks implements View.OnClickListener {
        private final UserMomentFragment fragment;

        private PayCallbacks(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static View.OnClickListener create(UserMomentFragment fragment) {
            return new PayCallbacks(fragment);
        }

        @Override
        public void onClick(View v) {
            fragment.onRechargeClick(v);

        }
    }
    void onRechargeClick(View v) {
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            Intent intent=new Intent(getContext(), RechargeActivity.class);
            startActivityForResult(intent,REQUEST_BALANCE);
        }
    }
    /**
     * Each of the three popup options (ordinary photo, red-packet photo, video) has its own
     * listener class forwarding to the matching on*FilterClick method.
     */
    static class PublishCallbacks implements View.OnClickListener {
        private final UserMomentFragment fragment;

        public PublishCallbacks(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static PublishCallbacks create(UserMomentFragment fragment) {
            return new PublishCallbacks(fragment);
        }

        @Override
        public void onClick(View v) {
            fragment.onOrdinaryFilterClick(v);
        }
    }

    static class PublishCallbacksRedPacket implements View.OnClickListener {
        private final UserMomentFragment fragment;

        public PublishCallbacksRedPacket(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static PublishCallbacksRedPacket create(UserMomentFragment fragment) {
            return new PublishCallbacksRedPacket(fragment);
        }

        @Override
        public void onClick(View v) {
            fragment.onRedPacketFilterClick(v);
        }
    }

    static class PublishCallbacksVideo implements View.OnClickListener {
        private final UserMomentFragment fragment;

        public PublishCallbacksVideo(UserMomentFragment fragment) {
            this.fragment = fragment;
        }

        public static PublishCallbacksVideo create(UserMomentFragment fragment) {
            return new PublishCallbacksVideo(fragment);
        }

        @Override
        public void onClick(View v) {
            fragment.onVideoFilterClick(v);
        }
    }

    /**
     * Ordinary photos and video both use type 1. Only the second argument tells video apart.
     * Red-packet photos and video need at least 3 moments, as on the profile page.
     */
    void onOrdinaryFilterClick(View v) {
        // Ordinary photos skip the moment-count check and face only the forbid check.
        if (canPublish(false)) onPublishChosen(1, false);
    }

    void onRedPacketFilterClick(View v) {
        if (canPublish(true)) onPublishChosen(2, false);
    }

    private void onVideoFilterClick(View v) {
        if (canPublish(true)) onPublishChosen(1, true);
    }

    /**
     * Uses the forbid info that the presenter fetched when the dialog opened; while it is still
     * null, publishing is allowed.
     */
    private boolean canPublish(boolean needsMoments) {
        // The forbid check runs first, so a forbidden user with only 2 moments sees forbid_msg and
        // not the moment-count message.
        ForbidBean forbid = presenter.getForbidInfo();
        if (forbid != null && forbid.forbid) {
            showMessage(forbid.forbid_msg, Toast.LENGTH_SHORT);
            return false;
        }
        // The count is the signed-in user's from UserManager, not the profile user field. For
        // example, moments = 2 blocks the option and moments = 3 allows it.
        if (needsMoments && UserManager.getUser().moments < 3) {
            showMessage("请先至少发布3条普通照片动态", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachView needs presenter already assigned by onResult, and the adapter must exist
        // before any load result arrives, so setupRecycler runs before the first load.
        presenter.attachView(this);
        setupRecycler();
        // Without a user no first load happens, and onRefresh skips its load for the same reason.
        if(user!=null){
            // Passing true as the refresh flag sends the result through setNewData and the host's
            // onRefreshComplete.
            presenter.loadMoments(true,page,user.user_id);
        }
    }

    private void setupRecycler() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each scroll delta is forwarded to scrollCallback when one is set. The check runs on
        // every call, so the host can set the callback after this point.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollCallback != null) scrollCallback.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter starts with an empty list. Data arrives through showMomentList.
        adapter = new MomentAdapter(new ArrayList<>(), new NineGridAdapter<ImageInfo>() {
            @Override
            protected void bindImage(Context context, SimpleDraweeView imageView, ImageInfo image, boolean isLongerSide) {
                // An image flagged as its longer side is anchored to the start with FIT_START.
                // Every other image is centre-cropped.
                imageView.getHierarchy().setActualImageScaleType(isLongerSide ? com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_START : com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
                ImageLoader.load(imageView, image.image_url);
            }

            @Override
            protected void onItemClick(Context context, int idx, MomentInfo moment, int position) {
                //相册处理
                if (moment.status == 2) {
                    //他人未付费的动态需先支付
                    if (!TextUtils.equals(UserManager.getUser().user_id, moment.user.user_id)&&moment.pay == 0) {
                        tracker.onLockedAtlasClick();
                        if (UserManager.isGuest()) {
                            showLoginRequired();
                        } else {
                            // The position is remembered so showMomentUpdate can swap in the paid
                            // moment once payment completes.
                            clickedPosition = position;
                            showPaidMoment(true, moment);
                        }
                    } else {
                        tracker.onPaidAtlasOpen();
                        openAtlas(idx, moment);
                    }
                } else {
                    tracker.onFreeAtlasOpen();
                    openAtlas(idx, moment);
                }
            }
        },AppSettings.isSuperUser(getContext()));
        adapter.setAudioWidthRange(mAudioMaxWidth,mAudioMinWidth);
        // Lets the header and the empty view show at the same time, so the publish header stays
        // visible on an empty list.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnLoadMoreListener(LoadMoreHandler.create(this));

        // The view is inflated without a parent, so layout params are set explicitly.
        // showLoadError and showEmptyState later switch its image and text.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyText = emptyView.findViewById(R.id.empty_tv);
        emptyImage = emptyView.findViewById(R.id.empty_iv);

        adapter.setEmptyView(emptyView);
        mRecycler.setAdapter(adapter);
        // Removing the item animator means notifyItemChanged after a like redraws the row without
        // a change animation.
        mRecycler.setItemAnimator(null);
        mRecycler.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row opens its details. currentMoment is kept so showMoment can copy
                // back the edited fields when that screen returns.
                MomentInfo moment = (MomentInfo) UserMomentFragment.this.adapter.getItem(position);
                if (moment != null) {
                    currentMoment=moment;
                    startActivityForResult(new Intent(getContext(),MomentDetailsActivity.class).putExtra("moment",currentMoment),REQUEST_EDIT);
                }
            }

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MomentInfo moment = (MomentInfo) UserMomentFragment.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_like:
                        ImageViewCheckBox checkBox = (ImageViewCheckBox) view;
                        checkBox.toggle(2);
                        // The checked state after the toggle decides both whether a like event is
                        // logged and whether the presenter is told to like or unlike.
                        if (checkBox.isChecked()) {
                            tracker.onLike();
                        }
                        presenter.likeMoment(moment, checkBox.isChecked());
                        // position is a data index, so the header count is added. With one publish
                        // header, data index 0 becomes adapter position 1.
                        UserMomentFragment.this.adapter.notifyItemChanged(UserMomentFragment.this.adapter.getHeaderLayoutCount() + position);
                        break;
                    case R.id.frame_audio:
                        // A moment with no audio or an empty URL ignores the tap.
                        if (moment.audio == null || TextUtils.isEmpty(moment.audio.audio_url)) {
                            break;
                        }
                        // The event is chosen from the player state before the call, and the same
                        // play call follows in either case.
                        if (audioPlayer.isPlaying()) {
                            tracker.onAudioStop();
                        } else {
                            tracker.onAudioPlay();
                        }
                        audioPlayer.play(moment.audio.audio_url, view.findViewById(R.id.iv_audio_anim));
                        break;
                    case R.id.sdv_cover:
                        // Opens the video screen with moment.video and expects no result.
                        Intent intent=new Intent(getContext(), VideoActivity.class);
                        intent.putExtra("video",moment.video);
                        startActivity(intent);
                        break;
                    case R.id.tv_menu:
                            // Opens the confirm dialog; confirming leads to removeMoment and the
                            // presenter's deleteMoment.
                            showDeleteDialog(moment,position);
                        break;

                    case R.id.tv_xiajia:
                        // tv_xiajia asks for confirmation first. Only the positive button calls
                        // deleteForever; the negative button just closes the dialog.
                        new AlertDialog.Builder(getContext())
                                .setTitle("确定删除？")
                                .setPositiveButton("永久删除",(dialog, which) -> deleteForever(moment, position, dialog, which)).setNegativeButton("取消",null).show();
                        break;
                    default:
                        break;
                }

            }

            final void deleteForever(MomentInfo moment,int position, DialogInterface dialog, int which) {
                // Unlike removeMoment, this sends both the signed-in user's id and the owner's id,
                // together with status and data position. The dialog and which arguments are
                // unused.
                presenter.deleteMomentPermanently(UserManager.getUser().user_id,moment.user.user_id,moment.moment_id,moment.status,position);
            }
        });
        //该页面显示发布入口
        if(page==80000005){
            // Shows the row menus and adds the publish header, which the header-count offsets in
            // the other methods then account for.
            adapter.setMenuVisible(true);
            View view=LayoutInflater.from(getContext()).inflate(R.layout.header_publish,mRecycler, false);
            view.setOnClickListener(PublishClickHandler.create(this));
            adapter.addHeaderView(view);
        }
    }

    void scrollToTop() {
        // Posted so the scroll runs from the view's queue after the work currently running.
        mRecycler.post(ScrollHandler.create(this));
    }

    void reloadData() {
        tracker.onFeedLoadMore();
        // Refresh set to false sends the result through the posted append, failure or end
        // handlers, not through setNewData.
        presenter.loadMoments(false, page,user.user_id);
    }

    private void showPublishDialog(View v) {
        // Forbid info is requested each time the chooser opens. canPublish reads whatever has
        // arrived by tap time and treats null as allowed.
        presenter.loadForbidInfo();
        publishDialog.show();
    }

    private void showDeleteDialog(MomentInfo moment, int position) {
        // A new dialog is made on each show, so its confirm listener always targets this moment.
        deleteDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.del), DeleteHandler.create(this,moment,position));
        deleteDialog.show();
    }

    private void removeMoment(MomentInfo moment, int position, View view) {
        // Sends only the signed-in user's id, with the moment id, status and data position.
        presenter.deleteMoment(UserManager.getUser().user_id,moment.moment_id,moment.status,position);
    }


    private void openAtlas(int index, MomentInfo moment) {
        // Passes the whole image list plus the tapped index so the album opens at that image.
        Intent intent=new Intent(getContext(),AtlasActivity.class);
        intent.putExtra("image_list", moment.images);
        intent.putExtra("index", index);
        startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment;
    }

    @Override
    public void onResult(MomentContract.MomentPresenter presenter) {
        // Presenter is assigned only here.
        this.presenter = presenter;
    }

    @Override
    public void showRefreshing(boolean enabled) {
        // onRefresh passes false, which turns off load-more while a refresh is in flight.
        adapter.setEnableLoadMore(enabled);
    }

    @Override
    public void onRefreshRequested() {
        // Keeps an open pay dialog's balance current with the signed-in user's total_balance.
        if (payDialog != null) {
            payDialog.updateBalance(UserManager.getUser().total_balance);
        }
    }

    @Override
    public void showMoment(MomentInfo newMoment) {
        // Returns quietly when nothing was opened from the list, or before the adapter exists.
        if(adapter == null|| newMoment== null|| currentMoment == null) {
            return;
        }
        // Only like, comment, image, pay and reward fields are copied. Other fields keep the
        // values already in the list.
        currentMoment.like_count=newMoment.like_count;
        currentMoment.like_status=newMoment.like_status;
        currentMoment.comment_count=newMoment.comment_count;
        currentMoment.images=newMoment.images;
        currentMoment.pay=newMoment.pay;
        currentMoment.reward=newMoment.reward;
        currentMoment.reward_money=newMoment.reward_money;
        // A result of -1 means the moment is no longer in the data, so no row is redrawn.
        int pos=adapter.getData().indexOf(currentMoment);
        if (pos != -1) {
            adapter.notifyItemChanged(pos + adapter.getHeaderLayoutCount());
        }
    }



    @Override
    public void showMomentList(boolean refresh, List<MomentInfo> data) {
        if(refresh){
            // A refresh replaces the whole data set. The host activity must implement
            // FragmentHost, or the cast on the next line throws.
            adapter.setNewData(data);
            ((FragmentHost) getActivity()).onRefreshComplete();
        }else{
            // A load-more page is appended later by MomentsPostHandler.
            mRecycler.post(MomentsPostHandler.create(this,data));
        }


    }

    private void appendMoments(List list) {
        adapter.addData( list);
        // Marks the current load-more as finished so the adapter can request the next page.
        adapter.loadMoreComplete();
    }

    @Override
    public void showLoadError(boolean refresh, String error) {
        // A refresh error shows the error image and message in the empty view and ends the host's
        // refresh. A load-more error marks the footer as failed. The toast below is shown in both
        // cases.
        if(refresh){
            emptyImage.setImageResource(R.drawable.error);
            emptyText.setText(error);
            ((FragmentHost) getActivity()).onRefreshComplete();
        }else{
            mRecycler.post(ErrorRetryHandler.create(this));
        }
        ToastUtils.show(getContext(),error,Toast.LENGTH_SHORT);
    }

    void onLoadMoreFailed() {
        adapter.loadMoreFail();
    }

    @Override
    public void showEmptyState(boolean refresh) {
        // A refresh with no data clears the list in place and shows the empty image with the
        // no_more_data text.
        if (refresh) {
            emptyImage.setImageResource(R.drawable.empty);
            emptyText.setText(getString(R.string.no_more_data));
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            ((FragmentHost) getActivity()).onRefreshComplete();
        } else {
            mRecycler.post(EmptyRefreshHandler.create(this));
        }
    }

    void onLoadMoreEnd() {
        adapter.loadMoreEnd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user is saved only when non-null; the page is always saved.
        if (user != null) outState.putParcelable("user", user);
        outState.putInt("page",page);
    }


    @Override
    public void setLoading(boolean show, String s) {
        if (show) {
            // Each show builds a new spinner dialog. Hiding dismisses it and clears the field, so
            // a second hide does nothing.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(s);
            progressDialog.setOwnerActivity(getActivity());
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showPaidMoment(boolean show, MomentInfo moment) {
        if (show) {
            // The pay listener is rebuilt for each moment, so confirming pays for the moment
            // shown, at its price, against the signed-in user's balance.
            payDialog.setPayListener(AppLikeClickHandler.create(this, moment));
            payDialog.show(moment.price, UserManager.getUser().total_balance, getString(R.string.pay_hint_moment));
        } else {
            payDialog.dismiss();
        }
    }


    /**
     * Listener for the pay dialog's pay button. It routes to likeMoment, which asks the presenter
     * to pay for the captured moment.
     */
    static class AppLikeClickHandler implements View.OnClickListener {
        private final UserMomentFragment fragment;
        private final MomentInfo moment;


        private AppLikeClickHandler(UserMomentFragment fragment, MomentInfo moment) {
            this.fragment = fragment;
            this.moment = moment;
        }

        public static View.OnClickListener create(UserMomentFragment fragment, MomentInfo moment) {
            return new AppLikeClickHandler(fragment, moment);
        }

        @Override
        public void onClick(View v) {
            fragment.likeMoment(moment, v);
        }
    }

    private void likeMoment(MomentInfo moment, View button) {
        // Guests go to login instead of paying; the presenter receives only moments from signed-in
        // users.
        if (UserManager.isGuest()) {
            showLoginRequired();
        } else {
            presenter.payMoment(moment);
        }
    }

    @Override
    public void showMessage(String message,int duration) {
        ToastUtils.show(getContext(),message,duration);
    }

    @Override
    public void onMomentDeleted() {
        // Closes the confirm dialog opened from the row menu.
        deleteDialog.dismiss();
    }

    /**
     * The follow, role, user-number and banner callbacks do nothing in this list.
     */
    @Override
    public void showFollowState(boolean followed) {
    }

    @Override
    public void showRoleState(boolean hasRole) {
    }

    @Override
    public void showUserNo(String userNo) {
    }

    @Override
    public void onBannerUpdated(String banner) {
    }

    @Override
    public MomentInfo getCurrentMoment() {
        // Returns the adapter's last data item, not the currentMoment field.
        return (MomentInfo) adapter.getLastData();
    }


    @Override
    public void showLoginRequired() {
        // Login is started for a result with REQUEST_JOIN, which reaches the presenter through
        // onActivityResult.
        startActivityForResult(new Intent(getContext(), LoginActivity.class),REQUEST_JOIN );
    }


    @Override
    public void showMomentUpdate(MomentInfo newMoment) {
        // Replaces the item at clickedPosition. For example, with clickedPosition 2 and one
        // header, adapter position 3 is redrawn.
        adapter.getData().set(clickedPosition,newMoment);
        adapter.notifyItemChanged(clickedPosition+adapter.getHeaderLayoutCount());
    }

    @Override
    public void removeMomentAt(int position) {
        // Removes by data index. For example, position 0 with one header notifies adapter position
        // 1.
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(adapter.getHeaderLayoutCount()+position);
    }

    void onPublishChosen(int choice,boolean isVideo) {
        if(isVideo){
            // Video goes to the gallery with no publish_type extra.
            startActivityForResult(new Intent(getContext(), VideoGalleryActivity.class),REQUEST_PUBLISH);
        }else{
            Intent intent=new Intent(getContext(),PublishActivity.class);
            // Choice 1 maps to type 1, and any other value maps to 2. For video, choice is
            // ignored.
            intent.putExtra("publish_type",choice==1?1 : 2);
            startActivityForResult(intent,REQUEST_PUBLISH);
        }
        // The chooser is closed after either branch.
        publishDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including edit, login, publish and balance, is handed to the presenter
        // after the framework call.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showUser(UserInfo user) {
        // The stored user replaces the current one, so later refresh and load-more calls use its
        // user_id.
        this.user=user;
    }

    /**
     * Called by the host on a pull; the PtrFrameLayout argument is unused. It turns load-more off,
     * then reloads with refresh set to true.
     */
    public void onRefresh(PtrFrameLayout ptr) {
        if(user!=null){
            tracker.onFeedRefresh();
            showRefreshing(false);
            presenter.loadMoments(true,page,user.user_id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told on every view teardown, while the fragment itself may outlive the
        // view.
        presenter.onReload();
    }

    public View getRecyclerView() {
        // The list is returned as a plain View.
        return mRecycler;
    }
}
