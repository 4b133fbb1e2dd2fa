/*
 * Lets the user pick up to nine photos (or exactly one in single mode) from a grid of device
 * albums, with a camera tile as the grid's first cell. The presenter loads albums and hands them
 * back through showAlbums; the album button opens a bottom sheet that swaps the grid's data to
 * another album. Checked photos live in selectedPhotos, a list shared with the presenter through
 * getSelectedPhotos, and the finish button returns them as the activity result. A camera capture
 * goes out with outputFile as its target; the presenter handles the result and the new photo is
 * inserted at the top through showCapturedPhoto.
 */
package com.calnotix.astraea.feed.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.adapter.BaseQuickAdapter;
import com.teldalin.astraealib.adapter.listener.OnItemChildClickListener;
import com.teldalin.astraealib.adapter.listener.OnItemClickListener;
import com.teldalin.astraealib.util.ScreenUtils;
import com.teldalin.astraealib.util.ToastUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.common.widgets.GridSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.EdgeSpacingItemDecoration;
import com.calnotix.astraea.common.widgets.ImageViewCheckBox;
import com.calnotix.astraea.model.entity.AlbumEntry;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.publish.adapter.AlbumAdapter;
import com.calnotix.astraea.publish.adapter.PhotoAdapter;
import com.calnotix.astraea.publish.contract.PublishContract;
import com.calnotix.astraea.publish.presenter.PhotoPickerPresenter;
import com.calnotix.astraea.publish.view.PhotoPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseTitleActivity implements PublishContract.View2 {

    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.gallery_tv_album)
    TextView mTvAlbum;
    @BindView(R.id.selected_count)
    TextView mTvSelectedCount;
    private PhotoAdapter adapter;
    private AlbumAdapter albumAdapter;
    private GridLayoutManager layoutManager;
    private BottomSheetDialog albumDialog;
    private PublishContract.Presenter presenter;

    /**
     * Target file for the camera app. It is kept across activity recreation through the
     * saved-state bundle so that the capture result can still be matched to its file.
     */
    private File outputFile;
    /**
     * Starts as the list passed in the "image_list" extra, so photos chosen earlier arrive
     * preselected. Each check adds an entry and each uncheck removes it.
     */
    private ArrayList<PhotoEntry> selectedPhotos;
    @BindDimen(R.dimen.x262) int mItemSize;
    @BindDimen(R.dimen.x8) int mItemSpacing;
    private List<AlbumEntry> albums;
    private BottomSheetBehavior sheetBehavior;
    /**
     * Position in albums of the album shown in the grid. It is used for the bottom sheet's title.
     */
    private int albumIndex;
    private boolean isMultiple;
    /**
     * Data index of the checked cell in single mode, or -1 when none is checked. It is read by
     * toggleSelection to refresh that cell.
     */
    private int singleSelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.camera_photos));
        setMoreText(getString(R.string.finish));
        mTvAlbum.setText(R.string.all_photos);
        // The file is restored before the presenter is built, because the presenter takes it as an
        // argument.
        if (savedInstanceState != null) {
            outputFile = (File) savedInstanceState.getSerializable("output");
        }
        selectedPhotos = getIntent().getParcelableArrayListExtra("image_list");
        // Multiple selection is the default when the caller does not pass the flag.
        isMultiple = getIntent().getBooleanExtra("is_multiply", true);
        // The new presenter is not stored from this expression. The presenter field is only
        // assigned in onResult, and loadAlbums at the end of onCreate depends on that
        // assignment.
        new PhotoPickerPresenter(this, this, outputFile, isMultiple);

        ImageView headerView = new ImageView(this);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerView.setImageResource(R.drawable.gallery_camera);
        headerView.setScaleType(ImageView.ScaleType.FIT_XY);
        headerView.setOnClickListener(this::onCameraClick);

        // The grid's data list starts empty. The camera tile is a header, so photo positions in
        // the data are one less than their adapter positions.
        adapter = new PhotoAdapter(R.layout.item_gallery, new ArrayList<>(), mItemSize);
        adapter.addHeaderView(headerView);
        // Keeps the camera tile visible even while the data list is empty.
        adapter.setHeaderAndEmpty(true);
        adapter.setSpanSizeLookup(GallerySpanSizeLookup.instance());
        adapter.setSpanSizeLookupEffectFooterHeader(true);
        mRecyclerView.setAdapter(adapter);
        // Four cells per row.
        layoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mItemSpacing, mItemSpacing, false, false, false));
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PhotoEntry photoEntry = (PhotoEntry) GalleryActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.gallery_sdv_photo:
                        Intent intent = new Intent(GalleryActivity.this, PhotoPreviewActivity.class);
                        intent.putExtra("page_id", 4);
                        // The preview gets the grid's photos (the current album, with any capture)
                        // through the shared holder. index is the tapped position within them.
                        SelectedPhotos.getInstance().setPhotos(new ArrayList<>(GalleryActivity.this.adapter.getData()));
                        intent.putExtra("index", position);
                        startActivity(intent);
                        break;
                    case R.id.gallery_cb:
                        ImageViewCheckBox checkBox = (ImageViewCheckBox) view;
                        if (isMultiple) {
                            // The limit only blocks new checks. With nine selected, tapping a
                            // checked box still unchecks it, but tapping an unchecked box shows
                            // the error and leaves the state unchanged.
                            if (selectedPhotos.size() >= 9 && !checkBox.isChecked()) {
                                showError(getString(R.string.select_maximum, 9), Toast.LENGTH_SHORT);
                                return;
                            }
                            checkBox.toggle(1);
                            photoEntry.toggle();
                            if (photoEntry.isChecked) {
                                selectedPhotos.add(photoEntry);
                            } else {
                                selectedPhotos.remove(photoEntry);
                            }
                        } else {
                            // Tapping the selected cell again clears it. Tapping another cell
                            // first unchecks the previous one, then checks the new one.
                            // toggleSelection notifies singleSelectedPosition, so the field is
                            // only changed after each toggle.
                            // The previous cell is looked up from the selection in the current data,
                            // since the grid data may have changed since it was selected.
                            PhotoEntry previous = selectedPhotos.isEmpty() ? null : selectedPhotos.get(0);
                            singleSelectedPosition = GalleryActivity.this.adapter.getData().indexOf(previous);
                            if (singleSelectedPosition == position) {
                                toggleSelection(photoEntry);
                                singleSelectedPosition = -1;
                            } else {
                                if (previous != null) {
                                    toggleSelection(previous);
                                }
                                singleSelectedPosition = position;
                                toggleSelection(photoEntry);
                            }
                        }
                        break;
                }
            }
        });
        presenter.loadAlbums();
    }

    /**
     * Allows a capture only while there is room for another photo: fewer than nine in multiple
     * mode, or none in single mode. Otherwise it shows the limit message with 9 or 1.
     */
    void onCameraClick(View view) {
        int size = isMultiple ? 9 : 1;
        if (isMultiple && selectedPhotos.size() < 9
                || !isMultiple && selectedPhotos.size() == 0) {
            openCamera();
        } else {
            showError(String.format(getString(R.string.select_maximum), size), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Flips the entry's checked flag and keeps selectedPhotos in step with it. It then redraws the
     * cell at singleSelectedPosition, shifted by the header count into an adapter position.
     * Example: data index 3 with one header refreshes adapter position 4. A null entry is ignored.
     */
    private void toggleSelection(PhotoEntry entry) {
        if (entry != null) {
            entry.toggle();
            if (entry.isChecked) {
                selectedPhotos.add(entry);
            } else {
                selectedPhotos.remove(entry);
            }
            adapter.notifyItemChanged(singleSelectedPosition + adapter.getHeaderLayoutCount());
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is created before checking for a camera app, so a new file is made even when no
        // camera is found and the error is shown instead.
        outputFile = presenter.createCameraFile();
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
            // 10001 is the request code for this capture. The result comes back through
            // onActivityResult.
            startActivityForResult(intent, 10001);
        } else {
            showError("没有找到相机", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the presenter, which decides by request code what to do with
        // it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending capture target so it survives recreation while the camera app is in
        // front.
        outState.putSerializable("output", outputFile);
    }

    /**
     * Acts as a toggle: if the album sheet is showing, a tap closes it; otherwise a tap builds a
     * new sheet. The sheet is full screen height and peeks at half of it.
     */
    @OnClick(R.id.gallery_tv_album)
    public void onClickAlbum() {
        int height = ScreenUtils.getScreenHeight(this);
        boolean no = albumDialog != null && albumDialog.isShowing();
        if (no) {//相册展开状态
            albumDialog.dismiss();
        } else {
            // The album adapter is created once and reused by every sheet, holding the list given
            // to showAlbums.
            if (albumAdapter == null) {
                albumAdapter = new AlbumAdapter(R.layout.item_album, albums, mItemSize);
            }
            albumDialog = new BottomSheetDialog(this);
            View sheet = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_albums, null);
            sheet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            TextView header = sheet.findViewById(R.id.sheet_tv_title);
            header.setText(albums.get(albumIndex).bucketName);
            RecyclerView rv = sheet.findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.addItemDecoration(new EdgeSpacingItemDecoration(mItemSpacing));
            rv.setAdapter(albumAdapter);
            rv.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    AlbumEntry albumEntry = (AlbumEntry) albumAdapter.getItem(position);
                    mTvAlbum.setText(albumEntry.bucketName);
                    // Replaces the grid with the chosen album's photos. Checked state is carried
                    // by each PhotoEntry, so photos checked in another album still show as
                    // checked.
                    GalleryActivity.this.adapter.setNewData(albumEntry.photos);
                    albumIndex = position;
                    albumDialog.dismiss();
                }
            });
            albumDialog.setContentView(sheet);
            sheetBehavior = BottomSheetBehavior.from((View) sheet.getParent());
            sheetBehavior.setPeekHeight(height / 2);
            albumDialog.show();
        }
    }

    @OnClick(R.id.toolbar_tv_more)
    public void onClickFinish() {
        // With nothing selected, the activity finishes without setting a result.
        if (selectedPhotos == null || selectedPhotos.size() == 0) {
            finish();

        } else {
            Intent intent = new Intent();
            // Both modes use the "image_list" key. Multiple mode puts the whole list; single mode
            // puts only the first entry as one parcelable.
            if (isMultiple) {
                intent.putParcelableArrayListExtra("image_list", selectedPhotos);
            } else {
                intent.putExtra("image_list", selectedPhotos.get(0));
            }
            setResult(RESULT_OK, intent);  //直接传参数finish掉
            finish();
        }
    }


    @Override
    public ArrayList<PhotoEntry> getSelectedPhotos() {
        // Returns the live list rather than a copy, so changes made by the presenter are seen by
        // this activity.
        return selectedPhotos;
    }

    @Override
    public void showCapturedPhoto(PhotoEntry entry) {
        // The presenter may call this from a background thread, so the insert is moved to the UI
        // thread.
        this.runOnUiThread(() -> addPhoto(entry));
    }

    void addPhoto(PhotoEntry entry) {
        // Inserts the new photo at the front of the data, just after the camera tile, and scrolls
        // there so it is visible.
        adapter.add(0, entry);
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter react when the activity is torn down.
        presenter.onReload();

    }

    @Override
    public void onResult(PublishContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message, int len) {
        ToastUtils.show(this, message, len);
    }

    @Override
    public void showAlbums(List<AlbumEntry> albums) {
        this.albums = albums;
        // Without photos the grid keeps just the camera tile and the album switch stays hidden.
        // The first album matches the "all photos" label set in onCreate, and albumIndex stays 0.
        if (albums.isEmpty()) {
            return;
        }
        adapter.setNewData(albums.get(0).photos);
        mTvAlbum.setVisibility(View.VISIBLE);
    }

    /**
     * Process-wide holder that passes the photo list to the preview screen without putting it in
     * the intent. setPhotos stores the given list reference, and the photos stay there until the
     * next setPhotos call.
     */
    public static class SelectedPhotos {
        private static final SelectedPhotos instance = new SelectedPhotos();
        private ArrayList<PhotoEntry> photos;

        public ArrayList<PhotoEntry> getPhotos() {
            return photos;
        }

        public void setPhotos(ArrayList<PhotoEntry> photos) {
            this.photos = photos;
        }

        public static SelectedPhotos getInstance() {
            return instance;
        }
    }
}
