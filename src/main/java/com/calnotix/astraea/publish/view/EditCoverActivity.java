/*
 * Lets the user pick a video's cover from its thumbnails and, when the video needs it, crop that
 * cover before sending the video back as the activity result. The incoming VideoBean is the shared
 * state: taps in the horizontal list change video.cover and the large preview, and the toolbar's
 * confirm button calls onClick. When needCrop is set, onClick starts the system crop screen with
 * request 102, and onActivityResult writes the cropped image over the cover file. It then clears
 * needCrop and calls onClick again, which now returns the video. With crop_direct, confirmation
 * runs at once, and cancelling the crop closes the screen.
 */
package com.calnotix.astraea.publish.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.ScreenUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.adapter.CoverAdapter;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类说明：编辑封面界面
 */

public class EditCoverActivity extends BaseTitleActivity {

    /**
     * Filled from resources by the binding class: a float border width, the colour of the
     * selection border, and mSize in whole pixels, which is passed to CoverAdapter.
     */
    @BindDimen(R.dimen.y6)
    float mBorderWidth;
    @BindColor(R.color.selected_cover)
    int mColor;
    @BindDimen(R.dimen.x126)
    int mSize;
    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.edit_cover)
    SimpleDraweeView mCover;

    /**
     * Comes from the "video" extra; its cover and needCrop are changed here, and the same object
     * is returned as the result.
     */
    private VideoBean video;

    private CoverAdapter adapter;

    /**
     * The thumbnail view that currently shows the border, so the next tap can remove it; it starts
     * as adapter.coverView after the first layout.
     */
    private SimpleDraweeView selectedCover;

    /**
     * Shared by whichever thumbnail is selected and moved from view to view, so only one thumbnail
     * is bordered at a time.
     */
    private RoundingParams borderParams;

    private ProgressDialog progressDialog;
    /**
     * When true, confirmation runs straight from onCreate, and cancelling the crop finishes the
     * activity.
     */
    private boolean cropDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cover);
        ButterKnife.bind(this);
        setToolbarTitle("编辑封面");
        setMoreText("确认");
        video = getIntent().getParcelableExtra("video");
        cropDirect = getIntent().getBooleanExtra("crop_direct",false);
        // onClick runs here before the list is set up: with needCrop it opens the crop screen,
        // otherwise it returns the result and finishes.
        if(cropDirect){
            onClick();
        }
        borderParams = new RoundingParams();
        borderParams.setBorder(mColor, mBorderWidth);
        // Screen width is used for both sides, so the large preview is loaded as a full-width
        // square.
        int size = ScreenUtils.getScreenWidth(this);
        ImageLoader.load(mCover, video.cover,size, size);
        // This is -1 when the current cover is not one of the thumbnails.
        int selectedCoverIndex = video.thumbnails.indexOf(video.cover);
        adapter = new CoverAdapter(R.layout.item_cover, video.thumbnails, mSize, mColor, mBorderWidth, selectedCoverIndex);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRv.setAdapter(adapter);
        mRv.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is the path of the thumbnail at the tapped position; it is loaded into
                // the preview and becomes video.cover.
                String canvasvideo = EditCoverActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.sdv_cover:
                        ImageLoader.load(mCover, canvasvideo,size, size);
                        // The old border is removed before the shared params go to the new view;
                        // otherwise two thumbnails would look selected.
                        if (null != selectedCover) {
                            ((GenericDraweeHierarchy) selectedCover.getHierarchy()).setRoundingParams((RoundingParams) null);
                        }
                        view.setSelected(true);
                        selectedCover = (SimpleDraweeView) view;
                        ((GenericDraweeHierarchy) selectedCover.getHierarchy()).setRoundingParams(borderParams);
                        video.cover = canvasvideo;
                        break;
                }
            }
        });
        // A one-shot listener that removes itself on the first layout, by which time the adapter
        // has created coverView, the thumbnail it marks as selected at first.
        mRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                selectedCover = adapter.coverView;
            }
        });
    }

    @OnClick(R.id.toolbar_tv_more)
    public void onClick() {
        // The crop asks for a 1:1 aspect and 360x360 output. return-data lets the result come back
        // as a bitmap in the "data" extra instead of a URI, and 102 is matched in
        // onActivityResult.
        if (video.needCrop) {//需要裁剪封面时，使用系统裁剪程序进行裁剪
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(video.cover)), "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 360).putExtra("outputY", 360);// 图片高宽
            intent.putExtra("return-data", true);
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, 102);
            ToastUtils.show(this, "请裁剪封面",0);
        } else {
            returnResult();
        }
    }

    /**
     * Returns the edited video under "video" with RESULT_OK and closes the screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("video", this.video);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 102) {
            InputStream inputStream;
            if (resultCode == RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                        // onCoverSaved clears needCrop and returns the result once the copy
                        // has finished.
                        saveCover(inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.show(this, "裁剪失败",0);
                    }
                } else {
                    // Without a URI, the bitmap in the "data" extra is written as JPEG at quality
                    // 100 over video.cover on this thread.
                    Bundle bundle = intent.getExtras();
                    Bitmap bitmap = bundle != null ? bundle.getParcelable("data") : null;
                    if (bitmap != null) {
                        try {
                            FileOutputStream out = new FileOutputStream(video.cover);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } finally {
                                out.close();
                            }
                            // needCrop is cleared first, so onClick takes the returnResult branch
                            // and does not open the crop again.
                            video.needCrop = false;
                            onClick();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.show(this, "裁剪失败",0);
                        }
                    } else {
                        ToastUtils.show(this, "裁剪失败",0);
                    }
                }
            } else {
                // With a cancelled or empty crop, a crop_direct launch finishes. Otherwise the
                // user stays on the screen; the toast shows in both cases.
                if(cropDirect){
                    finish();
                }
                ToastUtils.show(this, "请裁剪封面图片",0);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog while writeCoverFile copies the cropped image over
     * video.cover. On error the dialog is dismissed and a message is shown.
     */
    private void saveCover(InputStream inputStream) {
        showProgress(true, "正在保存封面...");
        // Success goes to onCoverSaved, which closes the dialog and confirms; failure goes to
        // onCoverSaveFailed.
        Observable.create(subscriber -> writeCoverFile(inputStream, subscriber))
                .compose(RxUtil.ioMainTransformer())
                .subscribe(this::onCoverSaved, this::onCoverSaveFailed);
    }

    private void onCoverSaveFailed(Throwable e) {
        e.printStackTrace();
        showProgress(false, "");
        ToastUtils.show(this, "裁剪失败",0);
    }

    /**
     * Copies the stream in 4096-byte chunks and overwrites the existing file. It emits a single
     * null and then completes, or passes any exception to onError, and it signals only while the
     * subscriber is still subscribed.
     */
    void writeCoverFile(InputStream inputStream, Subscriber subscriber) {
        FileOutputStream fos = null;
        try {
            File file = new File(video.cover);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024*4];
            int len = 0;
            while((len = inputStream.read(buf)) != -1) {
                fos.write(buf,0,len);
            }
            fos.close();
            inputStream.close();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        } catch (Exception e) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
        } finally {
            // Both streams are closed again here so they are released on the error path too; on
            // success this second close repeats the first, and its IOExceptions are ignored.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Clearing needCrop before onClick makes the confirm path return the video now that the cover
     * file holds the cropped image.
     */
    void onCoverSaved(Object o) {
        showProgress(false, "");
        video.needCrop = false;
        onClick();
    }

    /**
     * Each show builds a new dialog and replaces the stored reference; hiding dismisses and clears
     * only the dialog stored last.
     */
    public void showProgress(boolean show, String message) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setOwnerActivity(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
