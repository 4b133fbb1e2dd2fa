/*
 * Collects the second part of verification: at least six photos and one video, then submits
 * everything together with the step-one values. newInstance stores city, height, weight, sanwei
 * and identities as arguments. onCreate passes them to an IdentityVerifyPresenter, which comes
 * back through onResult and then owns the photo list, the video and the submission. The photo
 * grid, the cover image, the loading dialog and the toasts are driven by the presenter through the
 * MediaPickView callbacks, while item deletions arrive on the bus as CodeEvents. Photos and the
 * chosen video are saved in the instance state and handed back to the presenter when the fragment
 * is recreated.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.event.CodeEvent;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.feed.views.GalleryActivity;
import com.calnotix.astraea.model.entity.IdentityBean;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.adapter.PublishPhotoAdapter;
import com.calnotix.astraea.publish.view.PhotoPreviewActivity;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;
import com.calnotix.astraea.usercenter.contract.MediaPickContract;
import com.calnotix.astraea.usercenter.presenter.IdentityVerifyPresenter;

import java.util.ArrayList;

/**
 * 认证Fragment
 */
public class VerifyStepTwoFragment extends BaseFragment implements MediaPickContract.MediaPickView, VerifyActivity.NextStepListener {

    @BindDimen(R.dimen.x8)
    int mGridSpacing;
    @BindDimen(R.dimen.x249)
    int mItemSize;
    @BindDimen(R.dimen.x490)
    int mCoverSize;
    @BindView(R.id.cover)
    SimpleDraweeView mCover;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    private MediaPickContract.MediaPickPresenter presenter;
    private PublishPhotoAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Height goes under the key "tall"; onCreate reads the same keys back.
     */
    public static VerifyStepTwoFragment newInstance(String city, float height, float weight, String sanwei, ArrayList<IdentityBean> identities) {

        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("sanwei", sanwei);
        args.putParcelableArrayList("identity", identities);
        args.putFloat("tall", height);
        args.putFloat("weight", weight);
        VerifyStepTwoFragment fragment = new VerifyStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String city = args.getString("city");
        String sanwei = args.getString("sanwei");
        ArrayList<IdentityBean> identities = args.getParcelableArrayList("identity");
        float height = args.getFloat("tall");
        float weight = args.getFloat("weight");
        // The result is not kept here; the lines below read presenter, which is set only in
        // onResult, so they depend on that callback having already arrived.
        new IdentityVerifyPresenter(getContext(), this, city, height, weight, sanwei, identities);
        if (savedInstanceState != null) {
            ArrayList<PhotoEntry> photos = savedInstanceState.getParcelableArrayList("photos");
            if (photos != null && photos.size() > 0)
                presenter.setPhotos(photos);
            VideoBean video = savedInstanceState.getParcelable("video");
            if (video != null)
                presenter.uploadVideo(video);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify_step_two;
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so photo deletion events reach only a
        // fragment that has a live grid.
        BusProvider.getInstance().register(this);
        // The view is attached again on every view creation, because the presenter outlives the
        // view.
        presenter.setView(this);
        ImageView headerView = new ImageView(getContext());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        headerView.setImageResource(R.drawable.publish_add_pic);
        // The add-photo tile is added as the adapter's footer, so it stays after the last photo.
        headerView.setOnClickListener(this::openGallery);

        // The adapter is given the presenter's own photo list, so adapter.remove and the presenter
        // work on the same data.
        adapter = new PublishPhotoAdapter(R.layout.item_publish, presenter.getPhotos(), mItemSize);
        adapter.addFooterView(headerView);
        adapter.setSpanSizeLookup(VerifyStepTwoFragment::getSpanSize);
        adapter.setSpanSizeLookupEffectFooterHeader(true);
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {

            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.publish_sdv_photo:
                        Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                        intent.putExtra("page_id", 3);
                        // The preview screen receives the photos through the
                        // GalleryActivity.SelectedPhotos singleton rather than through the intent;
                        // only the page id and the index travel as extras.
                        GalleryActivity.SelectedPhotos.getInstance().setPhotos(presenter.getPhotos());
                        intent.putExtra("index", position);
                        startActivity(intent);
                        break;
                    case R.id.publish_iv_del:
                        VerifyStepTwoFragment.this.adapter.remove(position);
                        break;
                }
            }
        });
        // Four columns, and getSpanSize gives every cell, the footer tile included, a span of 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mGridSpacing, mGridSpacing, true, true, true));
        mRecyclerView.setAdapter(adapter);
    }

    private void openGallery(View v) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putParcelableArrayListExtra("image_list", presenter.getPhotos());
        startActivityForResult(intent, 101);
    }

    static int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including 101 from the gallery and 104 from the video picker, is handled
        // by the presenter, which reports back through showPhotos and showMessage.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.cover})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                Intent intent = new Intent(getContext(), VideoGalleryActivity.class);
                intent.putExtra("is_publish", false);
                intent.putExtra("is_verify", true);
                startActivityForResult(intent, 104);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onReload();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<PhotoEntry> photos = presenter.getPhotos();
        // An empty list is not saved, and onCreate restores photos only when the list has items.
        if (photos != null && photos.size() > 0) {
            outState.putParcelableArrayList("photos", photos);
        }
        VideoBean video = presenter.getVideo();
        if (video != null)
            outState.putParcelable("video", video);
    }

    @Override
    public void setLoading(boolean active, String msg) {
        if (active) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(msg);
            progressDialog.setOwnerActivity(getActivity());
            // Any dismissal of the dialog, by code or by the user, calls presenter.dismissDialog.
            progressDialog.setOnDismissListener(presenter::dismissDialog);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoDeleted(CodeEvent event) {
        // The event code is the photo's data index; adding the header count gives its adapter
        // position, so with no headers, code 2 updates position 2.
        adapter.notifyItemRemoved(event.code + adapter.getHeaderLayoutCount());
    }

    @Override
    public void showPhotos(ArrayList<PhotoEntry> photos) {
        adapter.setNewData(photos);
        // Load-more is switched off after each new list.
        adapter.setEnableLoadMore(false);
    }

    @Override
    public void showMessage(String url) {
        // Loads the given URL into the cover view at a fixed square size of mCoverSize.
        ImageLoader.load(mCover, url, mCoverSize, mCoverSize);
    }

    @Override
    public void showUrl(String msg) {
        ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResult(MediaPickContract.MediaPickPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void proceed() {
        // Checks the photos first and the video second; only when there are at least 6 photos and
        // a video with a non-empty path does it submit.
        if (presenter.getPhotos().size() < 6) {
            showUrl(getString(R.string.at_least_6));
            return;
        }
        VideoBean video = presenter.getVideo();
        if (video == null || TextUtils.isEmpty(video.path)) {
            showUrl(getString(R.string.need_video));
            return;
        }
        presenter.submit();

    }
}
