/*
 * Lets the user compose a post from text, photos shown in a four-column grid, and an optional
 * voice recording. PhotoPublishPresenter hands itself back through onResult during its
 * construction and owns the photo list that the grid displays. The grid's footer tile opens
 * GalleryActivity, and activity results are forwarded to the presenter. showSelectedPhotos
 * replaces the grid data when it is called. Tapping a photo shares the list through SelectedPhotos
 * and opens PhotoPreviewActivity; a CodeEvent from that screen's delete updates the grid.
 * Publishing hands the trimmed text to the presenter, which reports back through showSaveResult,
 * showToast and showRecorder.
 */
package com.calnotix.astraea.publish.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.BusProvider;
import com.teldalin.astraealib.util.ToastUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.event.CodeEvent;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.audio.AudioRecordButton;
import com.calnotix.astraea.feed.views.GalleryActivity;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.publish.adapter.PublishPhotoAdapter;
import com.calnotix.astraea.publish.contract.AudioContract;
import com.calnotix.astraea.publish.presenter.PhotoPublishPresenter;

import java.util.ArrayList;

public class PublishActivity extends BaseTitleActivity implements AudioContract.View2 {

    /**
     * Gap in pixels between grid cells, used for both directions of the spacing decoration.
     */
    @BindDimen(R.dimen.x8) int mGridSpacing;
    /**
     * Cell size in pixels passed to the photo adapter.
     */
    @BindDimen(R.dimen.x249) int mItemSize;

    @BindView(R.id.publish_et_content) EditText            mEtContent;
    @BindView(R.id.rv) RecyclerView        mRecyclerView;
    @BindView(R.id.publish_btn_audio) AudioRecordButton   mAudioRecordButton;
    @BindView(R.id.publish_audio_play) TextView            mTvPlay;
    @BindView(R.id.publish_price_hint) TextView mTvPriceHint;

    private ProgressDialog progressDialog;
    private AudioContract.Presenter presenter;
    private PublishPhotoAdapter photoAdapter;

    /**
     * Taken from the "publish_type" extra, with a default of 1. Any other value switches to the
     * red-packet title, deletable photos and the visible price hint.
     */
    private int publishType;
    /**
     * Null until a recording finishes. onClickDelAudio resets it, and onBackPressed and getAudio
     * read it.
     */
    private AudioBean audio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ButterKnife.bind(this);
        // Registration lets onPhotoDeleted receive CodeEvents from the preview screen. onDestroy
        // unregisters.
        BusProvider.getInstance().register(this);
        //init
        setToolbarTitle(getString(R.string.publish_review));
        setMoreText(getString(R.string.publish));
        publishType = getIntent().getIntExtra("publish_type",1);
        // The presenter is not kept from this call; the field is filled only through onResult.
        // It must be set before presenter.getPhotos() is used below.
        new PhotoPublishPresenter(this,this,publishType);

        // The add-picture tile is a plain ImageView that fills its cell and is added as the
        // adapter footer, so it always follows the photos.
        View addView = new ImageView(this);
        addView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        ((ImageView)addView).setImageResource(R.drawable.publish_add_pic);
        addView.setOnClickListener(this::openGallery);
        // presenter.getPhotos() here depends on onResult having already run inside the presenter's
        // constructor above.
        photoAdapter = new PublishPhotoAdapter(R.layout.item_publish,presenter.getPhotos(),mItemSize);
        photoAdapter.addFooterView(addView);
        photoAdapter.setSpanSizeLookup(PublishActivity::getSpanSize);
        photoAdapter.setSpanSizeLookupEffectFooterHeader(true);


        if(publishType != 1){
            setToolbarTitle(getString(R.string.publish_red_packet));
            photoAdapter.setDeletable(true);
            mTvPriceHint.setText(R.string.publish_hint);
            mTvPriceHint.setVisibility(View.VISIBLE);
        }


        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child views are told apart by id. The photo view opens the preview at the tapped
                // position with page_id 3 so deletion is offered there. The delete icon removes
                // the item directly through the adapter.
                switch (view.getId()){
                    case R.id.publish_sdv_photo:
                        Intent intent = new Intent(PublishActivity.this, PhotoPreviewActivity.class);
                        intent.putExtra("page_id", 3);
                        // Filled just before starting, because the preview reads the list in
                        // onCreate and clears it when it finishes.
                        GalleryActivity.SelectedPhotos.getInstance().setPhotos(presenter.getPhotos());
                        intent.putExtra("index", position);
                        startActivity(intent);
                         break;
                    case R.id.publish_iv_del:
                        photoAdapter.remove(position);
                        break;
                }
            }
        });

        // Four columns. Since every cell takes one span, each row holds four tiles, counting the
        // add tile.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mGridSpacing, mGridSpacing, true, true, true));
        mRecyclerView.setAdapter(photoAdapter);

        // Called with the file path and duration once a recording ends. Hiding the record button
        // keeps at most one recording until it is deleted.
        mAudioRecordButton.setFinishedListener(this::setAudio);
        mAudioRecordButton.setPlayListener(new AudioRecordButton.PlayListener() {
            @Override
            public void onPlaybackStopped() {
                mTvPlay.setText(R.string.click_to_play);
            }

            @Override
            public void onPlaybackStarted() {
                mTvPlay.setText(R.string.click_to_stop);
            }
        });
    }

    void openGallery(View view) {
        Intent intent = new Intent(this, GalleryActivity.class);
        // The current selection travels as "image_list". The result returns through
        // onActivityResult with request code 101, which is passed on to the presenter.
        intent.putParcelableArrayListExtra("image_list", presenter.getPhotos());
        startActivityForResult(intent, 101);

    }

    // Every grid cell, footer included, takes a single span
    static int getSpanSize(GridLayoutManager layoutManager, int position) {
        return 1;
    }

    void setAudio(String path, long duration) {
        mAudioRecordButton.setVisibility(View.GONE);
        audio = new AudioBean(duration, path);
    }

    @OnClick(R.id.publish_audio_play)
    public void onClickPlay() {
        mAudioRecordButton.togglePlayback();
    }

    @OnClick(R.id.publish_audio_del)
    public void onClickDelAudio() {
        // Discards the clip, brings the record button back and clears audio, so leaving no longer
        // asks for confirmation because of it.
        mAudioRecordButton.discardRecording();
        mAudioRecordButton.setVisibility(View.VISIBLE);
        audio = null;
    }

    @Override
    public void showToast(String toast,int duration) {
        ToastUtils.show(this, toast, duration);
    }

    @Override
    public void showSaveResult(boolean show, String message) {
        // Every show builds a new dialog. Cancelling it tells the presenter through onDialogConfirm.
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setOnCancelListener(presenter::onDialogConfirm);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @OnClick(R.id.toolbar_tv_more)
    public void onClickPublish() {
        // Only the trimmed text is passed. The recording is available to the presenter through
        // getAudio, and the photos through its own list.
        presenter.onAudioPath(mEtContent.getText().toString().trim());
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when there are no photos, the text is blank (whitespace alone counts
        // as blank) and no recording exists. Otherwise it asks for confirmation first.
        if (presenter.getPhotos().size() == 0 && mEtContent.getText().toString().trim().length() == 0 && audio == null) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_publish_prompt)
                .setPositiveButton(R.string.ok, this::onExitConfirmed)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void onExitConfirmed(DialogInterface dialog, int which) {
        // Confirming closes the dialog and finishes without saving anything.
        dialog.dismiss();
        finish();
    }

    @Override
     public void showSelectedPhotos(ArrayList<PhotoEntry> photos) {
        photoAdapter.setNewData(photos);
        photoAdapter.setEnableLoadMore(false);
    }

    @Override
    public void showRecorder() {
        // Ends the screen with RESULT_OK so the caller sees that publishing completed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public AudioBean getAudio() {
        return audio;
    }

    @Override
    public void onResult(AudioContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the gallery (request code 101) are handled by the presenter, not here.
        presenter.onActivityResult(requestCode,resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter react to the screen closing, stops any audio that is still playing,
        // and ends the bus registration made in onCreate.
        presenter.onReload();
        mAudioRecordButton.stopPlayback();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoDeleted(CodeEvent event){
        // event.code is the data index removed in the preview. Adding the header count turns it
        // into an adapter position, so index 2 with no headers is position 2, and with one header
        // it is 3.
        photoAdapter.notifyItemRemoved(event.code + photoAdapter.getHeaderLayoutCount());
    }
}
