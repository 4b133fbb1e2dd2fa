/*
 * Loads the device's photos from MediaStore into albums and handles camera captures for the picker
 * view. queryAlbums scans on an io thread, then on the main thread marks already selected photos
 * through restoreSelection and hands the list to deliverAlbums, or reports failure through
 * deliverError. A camera result adds a photo built from cameraFile to the view's selection and
 * shows it a second later. onReload cancels a pending query and drops the view.
 */
package com.calnotix.astraea.publish.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.teldalin.astraealib.util.FileUtils;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.AlbumEntry;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.publish.contract.PublishContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPresenter implements PublishContract.Presenter {

    /**
     * Columns read for each row; their indexes are looked up by these same names, so any name here
     * must match the getColumnIndex calls.
     */
    private static final String[] PROJECTION = new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "datetaken"};

    private Context context;
    private PublishContract.View2 view;
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Path a camera result is read from; createCameraFile replaces it, and it must be set before a
     * capture result arrives.
     */
    private File cameraFile;
    private boolean keepSelection;

    public PhotoPickerPresenter(Context context, PublishContract.View2 view, File cameraFile, boolean keepSelection) {
        this.context = context;
        this.view = view;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.cameraFile = cameraFile;
        this.keepSelection = keepSelection;
        view.onResult(this);
    }

    @Override
    public void loadAlbums() {
        queryAlbums();
    }

    public void queryAlbums() {
        // Cancels a query still running, so a second load does not deliver two album lists.
        subscriptions.clear();

        rx.Subscription albumSubscription = rx.Observable.create(new rx.Observable.OnSubscribe() {
            // A method of the anonymous OnSubscribe, not a recursive call to the outer
            // queryAlbums; call() forwards the subscriber here.
            public void queryAlbums(rx.Subscriber<? super ArrayList<AlbumEntry>> subscriber) {
                ArrayList<AlbumEntry> albums = new ArrayList<>();
                // Maps each bucket id to its album, so a bucket gets one entry, placed in the
                // order its first photo appears.
                SparseArray albumMap = new SparseArray(); //key是bucketId, value是albumEntry

                Cursor cursor = null;
                try {
                    // Rows come newest first by datetaken, so the photo passed to each album's
                    // constructor is that album's newest.
                    cursor = MediaStore.Images.Media.query(context.getContentResolver()
                            , MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, ""
                            , null, "datetaken DESC");

                    if (cursor == null) {
                        return;
                    }

                    int imageIdColumn = cursor.getColumnIndex("_id");
                    int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                    int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
                    int pathColumn = cursor.getColumnIndex("_data");
                    int dateIndex = cursor.getColumnIndex("datetaken");

                    AlbumEntry allAlbum = null; //默认相册，包括所有图片，最新的在最前面
                    while (cursor.moveToNext()) {
                        int imageId = cursor.getInt(imageIdColumn);
                        int bucketId = cursor.getInt(bucketIdColumn);
                        String bucketName = cursor.getString(bucketNameColumn);
                        String path = cursor.getString(pathColumn);
                        long date = cursor.getLong(dateIndex);

                        // Rows with no path, or whose file is gone, are skipped and appear in no
                        // album.
                        if (path == null || path.length() == 0) {
                            continue;
                        }

                        File file = new File(path);
                        if (!file.exists()) {
                            //文件不存在
                            continue;
                        }

                        PhotoEntry photo = new PhotoEntry(bucketId, imageId, date, path);

                        //相册保存所有的
                        if (allAlbum == null) {
                            // The all-photos album gets id 0 and is inserted at index 0, so it
                            // stays first while bucket albums are appended after it.
                            allAlbum = new AlbumEntry(0, context.getString(R.string.all_photos), photo);
                            albums.add(0, allAlbum);
                        }
                        allAlbum.addPhoto(photo);

                        // For rows A in bucket 5, B in bucket 7 and C in bucket 5, albums become
                        // [all: A, B, C], [5: A, C], [7: B].
                        AlbumEntry albumEntry = (AlbumEntry) albumMap.get(bucketId);
                        if (albumEntry == null) {
                            albumEntry = new AlbumEntry(bucketId, bucketName, photo);
                            albumMap.put(bucketId, albumEntry);
                            albums.add(albumEntry);
                        }
                        albumEntry.addPhoto(photo);
                    }

                    // If the subscription was cleared during the scan, nothing is emitted.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    subscriber.onNext(albums);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any failure during the scan goes to onError, which ErrorDelivery turns into
                    // an error message on the view.
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(e);
                            }
                        }
                    }
                }

            }

            @Override
            public void call(Object object) {
                // Observable.create invokes this with the subscriber; subscribeOn moves it to an
                // io thread, keeping the cursor work off the main thread.
                queryAlbums((rx.Subscriber) object);
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(SelectionRestorer.create(this))
                .subscribe(AlbumsDelivery.create(this)
                        , ErrorDelivery.create(this));

        // Kept in subscriptions, on which both queryAlbums and onReload call clear().
        subscriptions.add(albumSubscription);
    }


    void deliverAlbums(ArrayList data) {
        view.showAlbums(data);
    }

    void deliverError(Throwable e) {
        view.showError("加载相册失败", 1);
    }

    /**
     * Ignored when outputUri is null. The scan lists the file at its own path, the path the
     * selection holds; inserting a copy as well would list the photo twice.
     */
    public void notifyMediaScanner(Uri outputUri) {
        if (outputUri != null) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(outputUri);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 10001 is handled; other codes and results are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 10001:
                        PhotoEntry photo = new PhotoEntry();
                        photo.imageId = Integer.MAX_VALUE;
                        photo.path = cameraFile.getAbsolutePath();
                        notifyMediaScanner(Uri.fromFile(cameraFile));
                        photo.toggle();
                        if (!keepSelection) {
                            // The view's own list is changed in place; with keepSelection false,
                            // earlier picks are dropped and the capture becomes the only
                            // selection.
                            view.getSelectedPhotos().clear();
                        }
                        // The photo joins the selection at once, but the view is told only when
                        // the delayed CaptureDelivery runs on the calling thread's Looper.
                        view.getSelectedPhotos().add(photo);
                        //相机延迟1秒回调
                        new Handler().postDelayed(CaptureDelivery.create(this, photo), 1000);
                        break;
                }
                break;
        }

    }

    void deliverPhoto(PhotoEntry photo) {
        if (view != null) {
            view.showCapturedPhoto(photo);
        }
    }

    @Override
    public File createCameraFile() {
        cameraFile = FileUtils.createImageFile(context);
        return cameraFile;
    }

    void restoreSelection(List<AlbumEntry> data) {
        if (data.size() == 0) {
            return;
        }

        // Only the first album, the all-photos one built by queryAlbums, is searched.
        AlbumEntry defaultAlbum = data.get(0);
        List<PhotoEntry> photos = defaultAlbum.photos;

        ArrayList<PhotoEntry> selectedPhotos = view.getSelectedPhotos();
        if (selectedPhotos != null) {
            for (PhotoEntry photo : selectedPhotos) {
                for (PhotoEntry defaultPhoto : photos) {
                    // Matching is by path, and TextUtils.equals also counts two nulls as equal.
                    // Selection [/a.jpg] against [/b.jpg, /a.jpg] sets only the second entry, and
                    // a later duplicate /a.jpg would stay unset.
                    if (TextUtils.equals(defaultPhoto.path, photo.path)) {
                        defaultPhoto.isChecked = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onReload() {
        // Cancels any running album query before the view is dropped, so no list is delivered to
        // it afterwards.
        subscriptions.clear();
        view = null;
    }


}
