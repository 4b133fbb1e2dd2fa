/*
 * Robolectric tests drive the publish screens against the in-process backend: photo moments,
 * red-packet moments, voice clips, video moments, the video recorder and camera capture. Media
 * stands in for the MediaStore provider, with every row backed by a real file. Before each test
 * its lists are reset, it is registered under the "media" authority, two photos are written, and a
 * fresh user is registered and signed in. Helpers move between screens as the app does. They take
 * the intent started for a result, build the next activity from it, and hand its result back with
 * receiveResult. Each test then checks the server's moment store and the object storage through
 * AppTest.server().
 */
package com.calnotix.astraea.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.feed.views.GalleryActivity;
import com.calnotix.astraea.common.oss.OssUploader;
import com.calnotix.astraea.model.entity.AliStsToken;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.VideoBean;
import com.calnotix.astraea.publish.view.EditCoverActivity;
import com.calnotix.astraea.publish.view.MediaRecorderActivity;
import com.calnotix.astraea.publish.view.PublishVideoActivity;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;
import com.calnotix.astraea.publish.view.PhotoPreviewActivity;
import com.calnotix.astraea.publish.view.PublishActivity;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calnotix.backend.BackendServer;
import com.calnotix.backend.Store;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.JsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Publishing moments as the moments tab and the own profile start it: photos picked in the gallery,
 * a voice clip, red packets and videos, uploaded to the storage and stored by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Registered afresh before each test; myMoment and the moment count look up moments by its
     * user_id.
     */
    private Store.User me;

    /**
     * The device's MediaStore as the pickers query it: the images and videos a test adds, each a
     * real file.
     */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test code see the same
         * rows; cleared in signInWithPhotos because static lists outlive a single test.
         */
        static final List<Object[]> images = new ArrayList<>();
        public static final List<Object[]> videos = new ArrayList<>();
        /**
         * The path last handed to call(); the camera test writes its captured image there.
         */
        static File scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // URIs with "/video/" in the path get the video columns; every other URI is answered
            // with the image columns.
            boolean video = uri.getPath().contains("/video/");
            // Column order must match the row arrays built in signInWithPhotos and video();
            // MatrixCursor.addRow throws if a row's length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(video
                    ? new String[]{"_id", "bucket_id", "_data", "datetaken", "resolution", "duration", "_size"}
                    : new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "datetaken"});
            // Projection, selection and sort are ignored: each query returns all rows of its kind
            // in the order they were added.
            for (Object[] row : video ? videos : images) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * scan_file, as the system calls it for a file:// EXTRA_OUTPUT handed to the camera app.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the path of the file to scan; it is kept so the test can write the picture
            // the camera would.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // The caller gets a fixed content URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/99"));
            return out;
        }

        /**
         * The remaining provider methods do nothing: no type, no inserted row, zero rows deleted
         * or updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void signInWithPhotos() throws Exception {
        // Emptied before re-registering the provider, so rows from an earlier test never show.
        Media.images.clear();
        Media.videos.clear();
        // "media" is MediaStore's authority, so the pickers' MediaStore queries land on this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 1; i <= 2; i++) {
            // Rows follow the image columns: ids 1 and 2, bucket 7 named "Camera", a 200x150 JPEG
            // path, taken at 1000 and 2000 ms.
            Media.images.add(new Object[]{i, 7, "Camera", image("p" + i + ".jpg", 200, 150).getPath(), 1000L * i});
        }
        // "139" plus nanoTime mod 10^8 gives a new number per test, e.g. ...12345678 gives
        // "13912345678"; a smaller remainder yields a shorter number.
        me = AppTest.server().register("139" + System.nanoTime() % 100000000, "pwd");
        me.nickname = "小林";
        AppTest.signIn(me);
    }

    static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A new BufferedImage is all black; ImageIO writes it as a real JPEG that the picker can
        // decode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void photoMomentHoldsBothPickedPhotosAndTheText() {
        // In these tests type 1 is the plain moment and type 2 the red-packet one.
        PublishActivity publish = startPublish(1);
        pickPhotos(publish, 2);
        ((EditText) publish.findViewById(R.id.publish_et_content)).setText("周末的海边");
        // The toolbar action is the publish button.
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        AppTest.idleUntil(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        MomentInfo moment = myMoment();
        assertEquals("周末的海边", moment.content);
        // Status 1 marks the plain moment; the red-packet test expects 2.
        assertEquals(1, moment.status);
        assertEquals(2, moment.images.big.size());
        for (ImageInfo image : moment.images.big) {
            // Each image URL is a key under which the photo was stored in the "astraea" bucket.
            assertNotNull(AppTest.server().object("astraea", image.image_url));
        }
        assertNull(moment.audio);
        // The server raised the user's moment count from 0 to 1.
        assertEquals(1, me.moments);
    }

    @Test
    public void redPacketMomentIsPricedAtOneHundredPerPhoto() {
        PublishActivity publish = startPublish(2);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_price_hint).getVisibility());
        pickPhotos(publish, 2);
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        AppTest.idleUntil(publish::isFinishing);
        assertEquals(2, myMoment().status);
        // Two photos at 100 beans each: 2 × 100 = 200.
        assertEquals(200, myMoment().price);
    }

    @Test
    public void voiceClipIsRecordedPlayedDeletedAndPublished() throws Exception {
        // Every media source reports 800 ms length and no preparation delay, so the recorded clip
        // can be played and stopped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        PublishActivity publish = startPublish(1);
        TextView play = publish.findViewById(R.id.publish_audio_play);
        record(publish);
        // While a clip exists the record button is hidden in favour of the play and delete
        // controls.
        assertEquals(View.GONE, publish.findViewById(R.id.publish_btn_audio).getVisibility());
        play.performClick();
        assertEquals(publish.getString(R.string.click_to_stop), play.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        play.performClick();
        assertEquals(publish.getString(R.string.click_to_play), play.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        publish.findViewById(R.id.publish_audio_del).performClick();
        // Deleting the clip brings the record button back, so a new one can be recorded.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_btn_audio).getVisibility());

        // The second recording is the clip that gets published.
        record(publish);
        pickPhotos(publish, 1);
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        AppTest.idleUntil(publish::isFinishing);
        AudioBean audio = myMoment().audio;
        // Audio is stored under an "audio/" key ending in ".mp3".
        assertTrue(audio.audio_url.startsWith("audio/") && audio.audio_url.endsWith(".mp3"));
        assertTrue(AppTest.server().object("astraea", audio.audio_url).bytes.length > 0);
        // Held 750 ms, so the duration is at least the 700 ms below which a clip is dropped.
        assertTrue(audio.duration >= 700);
    }

    /**
     * Holds the record button for 750 ms (a clip is kept from 700 ms on).
     */
    static void record(PublishActivity publish) throws InterruptedException {
        View button = publish.findViewById(R.id.publish_btn_audio);
        // Both events use uptime timestamps: down at now, up at now + 750.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The hold also passes in real time, not only in the event timestamps.
        Thread.sleep(750);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 750, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the touch events posted to the main thread, so the clip is in place before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoDeletedInPreviewLeavesTheGridAndBackAsksToKeepTheDraft() {
        // The controller is kept so the test can stop the publish screen while the preview is in
        // front and restart it afterwards.
        ActivityController<PublishActivity> screen = Robolectric.buildActivity(PublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("publish_type", 1)).setup();
        PublishActivity publish = screen.get();
        pickPhotos(publish, 2);
        RecyclerView grid = publish.findViewById(R.id.rv);
        // Tapping the first photo opens the preview.
        AppTest.tap(grid, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.publish_sdv_photo));
        Intent open = shadowOf(publish).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("page_id", 0));
        // Pause and stop, as when the preview covers the publish screen.
        screen.pause().stop();
        // a configuration change recreates the preview, which still has the photos
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().recreate().get();
        // The preview opens on the first of the two photos.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.preview_tv_page)).getText().toString());
        preview.findViewById(R.id.preview_iv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back through restart and resume, the grid must reflect the photo deleted in the
        // preview.
        screen.restart().resume();
        // One photo left plus the add cell that closes the grid.
        assertEquals(1 + 1, grid.getAdapter().getItemCount());

        // With a draft, back shows a confirm dialog instead of finishing; only its positive button
        // ends the screen.
        publish.onBackPressed();
        assertFalse(publish.isFinishing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(publish.isFinishing());
    }

    @Test
    public void videoMomentUploadsTheVideoAndTheChosenCover() throws Exception {
        // 8000 ms and 4096 bytes, inside the 30 s and 10 MB limits tested below.
        Media.videos.add(video(11, "v1.mp4", 8000, 4096));
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoGalleryActivity.class)).setup().get();
        // Position 1 is the first video; position 0 is the cell that opens the recorder, as the
        // grid count of 1 + videos shows.
        tapVideo(gallery, 1);
        ShadowActivity.IntentForResult toPublish = nextForResult(gallery);
        assertEquals(107, toPublish.requestCode);
        PublishVideoActivity publish = Robolectric.buildActivity(PublishVideoActivity.class, toPublish.intent).setup().get();

        publish.findViewById(R.id.publish_tv_choose_cover).performClick();
        ShadowActivity.IntentForResult toCover = nextForResult(publish);
        assertEquals(1001, toCover.requestCode);
        EditCoverActivity cover = Robolectric.buildActivity(EditCoverActivity.class, toCover.intent).setup().get();
        RecyclerView thumbnails = cover.findViewById(R.id.rv);
        // Eight thumbnails for this 8000 ms clip.
        assertEquals(8, thumbnails.getAdapter().getItemCount());
        AppTest.tap(thumbnails, thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sdv_cover));
        cover.findViewById(R.id.toolbar_tv_more).performClick();
        VideoBean chosen = shadowOf(cover).getResultIntent().getParcelableExtra("video");
        // Thumbnail index 2 was chosen, so the cover's file name ends in "_2.jpg".
        assertTrue(chosen.cover.endsWith("_2.jpg"));
        // Robolectric does not route results between activities built by hand, so the cover result
        // is delivered to publish explicitly.
        shadowOf(publish).receiveResult(toCover.intent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());

        ((EditText) publish.findViewById(R.id.publish_et_content)).setText("一段视频");
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        AppTest.idleUntil(publish::isFinishing);
        // Once publish finishes with its result, the gallery too finishes with RESULT_OK.
        shadowOf(gallery).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        MomentInfo moment = myMoment();
        assertEquals("一段视频", moment.content);
        assertTrue(moment.video.video_url.startsWith("video/"));
        // The stored video has the 4096 bytes of the picked file.
        assertEquals(4096, AppTest.server().object("astraea", moment.video.video_url).bytes.length);
        // The chosen cover is uploaded as an image under its own "image/" key.
        assertTrue(moment.video.cover.startsWith("image/"));
        assertNotNull(AppTest.server().object("astraea", moment.video.cover));
    }

    @Test
    public void recorderReturnsTheRecordedVideo() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers a camera with id 0 so the recorder has one to open.
        ShadowCamera.addCameraInfo(0, back);
        // With is_publish false the gallery acts as a picker for the recorder instead of going on
        // to publish.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), VideoGalleryActivity.class).putExtra("is_publish", false);
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv);
        AppTest.idleUntil(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult toRecorder = nextForResult(gallery);
        assertEquals(110, toRecorder.requestCode);

        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, toRecorder.intent).setup().get();
        SurfaceView preview = recorder.findViewById(R.id.record_preview);
        // The fake holder does not call its callbacks by itself; calling surfaceCreated lets the
        // recorder start on its preview surface.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) preview.getHolder()).getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // First click starts recording; after a real 500 ms sleep the second click stops it.
        recorder.findViewById(R.id.record_controller).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        recorder.findViewById(R.id.record_controller).performClick();
        AppTest.idleUntil(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        VideoBean video = shadowOf(recorder).getResultIntent().getParcelableExtra("video");
        assertTrue(video.path.endsWith(".mp4") && new File(video.path).isFile());
        assertTrue(new File(video.cover).isFile());
        // At least 400 ms from the 500 ms recorded, leaving room for timing slack.
        assertTrue(video.duration >= 400);
    }

    @Test
    public void photoTakenWithTheCameraIsSelected() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // A resolvable ACTION_IMAGE_CAPTURE handler makes the gallery offer its camera cell.
        pm.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PublishActivity publish = startPublish(1);
        ShadowActivity.IntentForResult open = openGallery(publish);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open.intent).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.rv);
        // Three items: the camera cell plus the two photos from signInWithPhotos.
        AppTest.idleUntil(() -> photos.getAdapter().getItemCount() == 3 && photos.getChildCount() > 0);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(10001, capture.requestCode);
        // The gallery passed this path to the provider's scan call; writing a 120x90 JPEG there
        // stands in for the camera app's output.
        File output = Media.scanned;
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", output);
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The captured photo joins the grid as a fourth item.
        AppTest.idleUntil(() -> photos.getAdapter().getItemCount() == 4);
        gallery.findViewById(R.id.toolbar_tv_more).performClick();
        ArrayList<PhotoEntry> picked = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("image_list");
        // Only the captured photo comes back selected, under its own path.
        assertEquals(1, picked.size());
        assertEquals(output.getPath(), picked.get(0).path);
    }

    @Test
    public void nothingIsPublishedWithoutPhotosAndTooLongOrLargeVideosAreRefused() throws Exception {
        PublishActivity publish = startPublish(1);
        // With no photos the publish action only shows a toast; the screen stays open.
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        assertEquals(publish.getString(R.string.must_upload_pic), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // 31000 ms is over the 30 s limit; the next file is one byte over 10 MB.
        Media.videos.add(video(21, "long.mp4", 31000, 1024));
        Media.videos.add(video(22, "large.mp4", 8000, 10 * 1024 * 1024 + 1));
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoGalleryActivity.class)).setup().get();
        tapVideo(gallery, 1);
        assertEquals(gallery.getString(R.string.video_duration, 30), ShadowToast.getTextOfLatestToast());
        tapVideo(gallery, 2);
        assertEquals(gallery.getString(R.string.video_size, 10), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refused video led to another screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void refusedUploadKeepsTheDraftAndPublishesNothing() {
        AliStsToken stale = new AliStsToken();
        // An access key the backend does not know, so the storage refuses the upload; the token
        // expires an hour ahead, so it is not yet out of date.
        stale.access_key_id = "STS.unknown";
        stale.access_key_secret = stale.token = "x";
        stale.expire_time = System.currentTimeMillis() + 3600000;
        stale.endpoint = "http://127.0.0.1:" + BackendServer.port();
        stale.bucket = "astraea";
        // Written as img_token.json before the publish screen starts, so uploads use this token.
        FileUtils.writeFile(RuntimeEnvironment.getApplication(), "img_token.json", JsonUtils.toJson(stale));
        PublishActivity publish = startPublish(1);
        pickPhotos(publish, 2);
        publish.findViewById(R.id.toolbar_tv_more).performClick();
        AppTest.idleUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        // No moment was stored, so the count stays 0.
        assertEquals(0, me.moments);
    }

    @Test
    public void uploadsAskedForWhileTheTokenIsFetchedAllComplete() {
        // A new uploader with no token written by this test; all three uploads are requested
        // before any token is in hand.
        OssUploader uploader = new OssUploader(RuntimeEnvironment.getApplication());
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each upload is one byte holding i, and its key or null on failure goes into keys.
            uploader.upload(".jpg", i, new OssUploader.UploadData(new byte[]{(byte) i}), new OssUploader.UploadListener() {
                @Override
                public void onUploadSuccess(String key, PutObjectRequest request, PutObjectResult result) {
                    keys.add(key);
                }

                @Override
                public void onUploadFailure(PutObjectRequest request, ClientException e, ServiceException s) {
                    keys.add(null);
                }
            });
        }
        // Waits for all three callbacks, success or failure.
        AppTest.idleUntil(() -> keys.size() == 3);
        for (String key : keys) {
            // A null key from a failure finds no stored object and fails here, so each of the
            // three uploads must have succeeded with its one byte.
            assertEquals(1, AppTest.server().object("astraea", key).bytes.length);
        }
    }

    /**
     * PublishActivity as the moments tab and the profile start it (request 107).
     */
    static PublishActivity startPublish(int type) {
        // publish_type picks the kind of moment; the helper builds the activity from the intent
        // the app would start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("publish_type", type);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    /**
     * Opens the gallery from the grid's add button, checks the first count photos, finishes, and
     * hands the result back to publish.
     */
    static void pickPhotos(PublishActivity publish, int count) {
        ShadowActivity.IntentForResult open = openGallery(publish);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open.intent).setup().get();
        RecyclerView photos = gallery.findViewById(R.id.rv);
        // Waits until the grid holds the camera cell plus every image and has laid out more than
        // count children, so positions 1..count are bound; position 0 is the camera cell.
        AppTest.idleUntil(() -> photos.getAdapter().getItemCount() == 1 + Media.images.size() && photos.getChildCount() > count);
        for (int i = 1; i <= count; i++) {
            AppTest.tap(photos, photos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.gallery_cb));
        }
        gallery.findViewById(R.id.toolbar_tv_more).performClick();
        // The toolbar action finishes the gallery at once with the selection as its result.
        assertTrue(gallery.isFinishing());
        shadowOf(publish).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // butterknife takes the next click only once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object[] video(int id, String name, int durationMs, int bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), new byte[bytes]);
        // Row in the video column order: id, bucket 9, path, datetaken 1000 × id (video 11 gives
        // 11000), "480x480", duration and size as a long.
        return new Object[]{id, 9, file.getPath(), 1000L * id, "480x480", durationMs, (long) bytes};
    }

    static void tapVideo(VideoGalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.rv);
        // Same wait as pickPhotos: the adapter holds the extra first cell plus every video, and
        // the row at position is laid out.
        AppTest.idleUntil(() -> grid.getAdapter().getItemCount() == 1 + Media.videos.size() && grid.getChildCount() > position);
        AppTest.tap(grid, grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_sdv_photo));
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // One-slot array for the lambda; each poll takes the next started activity, and the first
        // non-null one is returned.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppTest.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    static ShadowActivity.IntentForResult openGallery(PublishActivity publish) {
        RecyclerView grid = publish.findViewById(R.id.rv);
        ((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(publish).getNextStartedActivityForResult();
        // The gallery is opened with request 101.
        assertEquals(101, open.requestCode);
        return open;
    }

    MomentInfo myMoment() {
        // Returns the first stored moment of this test's user; every test here publishes at most
        // one.
        for (MomentInfo moment : AppTest.server().moments.all()) {
            if (me.user_id.equals(moment.user_id)) {
                return moment;
            }
        }
        // Reaching here means the server holds no moment for this user.
        throw new AssertionError("no moment of " + me.user_id);
    }
}
