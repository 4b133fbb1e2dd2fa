/*
 * Walks host verification from the mine tab and checks what the server stores, what the local user
 * record keeps and how the mine tab changes. The first form takes gender, measures and a city; the
 * second takes six photos and one video. Videos come from a content provider whose rows the test
 * writes before the video gallery opens. Photos are answered straight into the verify screen's
 * gallery request. stepTwo must run before pickPhotos and videoGallery, since both act on the
 * second-step views it leaves showing. Other tests cover the city list's row reuse, the
 * missing-mobile branch and the photo and video limits.
 */
package com.calnotix.astraea.usercenter;

import static com.calnotix.astraea.AppTest.idleUntil;
import static com.calnotix.astraea.usercenter.MineTest.mineTab;
import static com.calnotix.astraea.usercenter.MineTest.newUser;
import static com.calnotix.astraea.usercenter.MineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.MainActivity;
import com.calnotix.astraea.R;
import com.calnotix.astraea.authentication.view.BindMobileActivity;
import com.calnotix.astraea.common.citylist.CityListAdapter;
import com.calnotix.astraea.model.dao.UserInfoDao;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.VerifyBean;
import com.calnotix.astraea.publish.PublishTest;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;
import com.calnotix.astraea.usercenter.views.SelectCityActivity;
import com.calnotix.astraea.usercenter.views.VerifyActivity;
import com.calnotix.backend.Store;
import com.calnotix.backend.UserCenterApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Host verification as the mine tab's verify row starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Before
    public void noVideos() {
        // The video list is static and shared. It is emptied before each test, and the provider is
        // registered again under the "media" authority that the gallery queries.
        PublishTest.Media.videos.clear();
        Robolectric.setupContentProvider(PublishTest.Media.class, "media");
    }

    /** A MediaStore video row of size bytes and durationMs, over a real (small) file. */
    static void video(int id, int durationMs, long size) throws Exception {
        // Each id gets its own file, v1.mp4, v2.mp4 and so on, so rows never share a file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v" + id + ".mp4");
        // The file always holds 4096 zero bytes, whatever size the row claims. The first test
        // expects exactly these 4096 bytes on the server.
        Files.write(file.toPath(), new byte[4096]);
        // The duration and size written to the row are what the gallery's limits read; they are
        // independent of the real file.
        PublishTest.Media.videos.add(new Object[]{id, 9, file.getPath(), 1000L * id, "480x480", durationMs, size});
    }

    /** The step-two fragment's gallery, answered with count real photos. */
    static void pickPhotos(VerifyActivity verify, int count) throws Exception {
        RecyclerView grid = verify.findViewById(R.id.rv);
        ((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
        Intent gallery = shadowOf(verify).getNextStartedActivityForResult().intent;
        ArrayList<PhotoEntry> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The names p0.jpg onward are reused on every call, so a later call overwrites the
            // earlier files.
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".jpg");
            ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
            photos.add(new PhotoEntry(7, i, i, file.getPath()));
        }
        shadowOf(verify).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("image_list", photos));
    }

    /** The video gallery as step two's cover opens it. */
    static VideoGalleryActivity videoGallery(VerifyActivity verify) {
        // Pending main-thread work runs first, so the cover view is in its final state when it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        verify.findViewById(R.id.cover).performClick();
        Intent pick = shadowOf(verify).getNextStartedActivityForResult().intent;
        VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv);
        // The adapter holds one item more than there are videos. The wait ends once every video is
        // loaded and every item is bound; with one video that means 2 items and 2 children.
        idleUntil(() -> grid.getAdapter().getItemCount() == 1 + PublishTest.Media.videos.size()
                && grid.getChildCount() == grid.getAdapter().getItemCount());
        return gallery;
    }

    static void tapVideo(VideoGalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.rv);
        // Position 0 is the extra item, so position 1 is the first video added and position 2 the
        // second.
        AppTest.tap(grid, grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_sdv_photo));
        // The tap's toast or selection is posted to the main thread; idling makes it visible to
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens verification from the mine tab of main and fills in step one (letter bar, then city by search). */
    static VerifyActivity stepTwo(MainActivity main) {
        // The verify screen is started for a result, so the mine tab can react when it returns.
        main.findViewById(R.id.tv_verify).performClick();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Passes the prepare step; with a bound mobile this shows the first form.
        verify.findViewById(R.id.btn_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        verify.findViewById(R.id.frame_gender).performClick();
        // The dialog entry chosen here sets the gender, which the first test later finds stored as
        // 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_camera).performClick();
        idleUntil(() -> text(verify, R.id.gender).equals("女"));
        ((EditText) verify.findViewById(R.id.et_tall)).setText("168");
        ((EditText) verify.findViewById(R.id.et_weight)).setText("50");
        ((EditText) verify.findViewById(R.id.et_sanwei)).setText("84-60-88");
        verify.findViewById(R.id.frame_city).performClick();
        Intent pick = shadowOf(verify).getNextStartedActivityForResult().intent;
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
        ListView all = cities.findViewById(R.id.listview_all_city);
        View bar = cities.findViewById(R.id.side_letter_bar);
        long now = SystemClock.uptimeMillis();
        // If the bar's 27 rows have equal heights, 8.5/27 of its height is the middle of the ninth
        // row, which the next line expects to be H. A down event alone is enough to show the
        // overlay and jump the list.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 8.5f / 27, 0));
        assertEquals("H", text(cities, R.id.tv_letter_overlay));
        int letterH = ((CityListAdapter) all.getAdapter()).getPositionForLetter("H");
        // Requiring letterH above 1 makes sure the jump moved the list past its opening rows
        // before the first visible position is compared.
        idleUntil(() -> letterH > 1 && all.getFirstVisiblePosition() == letterH);
        ((EditText) cities.findViewById(R.id.et_search)).setText("hang");
        ListView results = cities.findViewById(R.id.listview_search_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        shadowOf(results).performItemClick(0);
        // The city screen's result code and intent are fed back to verify by hand, since the two
        // screens are built separately.
        shadowOf(verify).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The toolbar action moves the form on to the second step.
        verify.findViewById(R.id.toolbar_tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return verify;
    }

    @Test
    public void verificationIsUploadedStoredSavedAndShownAsPending() throws Exception {
        Store.User user = newUser("verify", 0);
        AppTest.signIn(user);
        MainActivity main = mineTab();
        VerifyActivity verify = stepTwo(main);
        pickPhotos(verify, 6);
        // 60999 ms and exactly 30 MiB sit just inside the limits that the rules test crosses with
        // 61000 ms and 30 MiB plus one byte.
        video(1, 60999, 30 * 1024 * 1024);
        VideoGalleryActivity gallery = videoGallery(verify);
        tapVideo(gallery, 1);
        gallery.findViewById(R.id.toolbar_tv_more).performClick();
        idleUntil(gallery::isFinishing);
        // The gallery's result is handed back to verify the same way the city screen's was.
        shadowOf(verify).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        verify.findViewById(R.id.toolbar_tv_more).performClick();
        idleUntil(verify::isFinishing);

        VerifyBean stored = UserCenterApi.verification(user.user_id);
        assertEquals("杭州", stored.area);
        assertEquals(168f, stored.stature, 0);
        assertEquals(50f, stored.weight, 0);
        assertEquals("84-60-88", stored.bwh);
        assertEquals(2, stored.gender);
        assertEquals(6, stored.images.big.size());
        for (ImageInfo image : stored.images.big) {
            assertNotNull(AppTest.server().object("astraea", image.image_url));
        }
        for (int i = 0; i < 6; i++) {
            // The upload must leave the user's picked files in place.
            assertTrue("the picked photo stays", new File(verify.getFilesDir(), "p" + i + ".jpg").exists());
        }
        // The stored video must be exactly the 4096 bytes the file held, not the 30 MiB its row
        // claimed.
        assertEquals(4096, AppTest.server().object("astraea", stored.video.video_url).bytes.length);
        assertNotNull(AppTest.server().object("astraea", stored.video.cover));
        // After submission the role is -1 in both the server's user and the locally saved user
        // info.
        assertEquals(-1, user.role_id);
        assertEquals(-1, UserInfoDao.getInstance(verify).getUserInfo(user.user_id).role_id);

        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // main is given the result that verify set, as the system would do on return.
        shadowOf(main).receiveResult(new Intent(main, VerifyActivity.class), Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.verifying), text(main, R.id.tv_verify));
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_verify).performClick();
        // While verification is pending, tapping the row starts nothing and only shows a toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.plz_waiting_verify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHotCitiesRowNeverShowsTheCityOfARecycledRow() {
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ListView all = cities.findViewById(R.id.listview_all_city);
        // Row 5 is built fresh, then passed back as convertView for row 1, the hot-cities row, to
        // see whether the old city name survives reuse.
        View recycled = all.getAdapter().getView(5, null, all);
        String city = ((TextView) recycled.findViewById(R.id.tv_item_city_listview_name)).getText().toString();
        View hot = all.getAdapter().getView(1, recycled, all);
        assertNotEquals(city, ((TextView) hot.findViewById(R.id.tv_item_city_listview_name)).getText().toString());
    }

    @Test
    public void withoutABoundMobileThePrepareStepSendsToBindIt() {
        Store.User user = newUser("nomobile", 0);
        // A null mobile is what sends the prepare step to the binding screen.
        user.mobile = null;
        AppTest.signIn(user);
        MainActivity main = mineTab();
        main.findViewById(R.id.tv_verify).performClick();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        verify.findViewById(R.id.btn_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindMobileActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // The first form's fragment is never added when the user is sent to bind a mobile.
        assertNull(verify.getSupportFragmentManager().findFragmentByTag("fragment:one"));
    }

    @Test
    public void fewerThanSixPhotosNoVideoAndTooLongOrLargeVideosAreRefused() throws Exception {
        Store.User user = newUser("rules", 0);
        AppTest.signIn(user);
        VerifyActivity verify = stepTwo(mineTab());
        pickPhotos(verify, 5);
        // Five photos fail the six-photo minimum before any video is checked.
        verify.findViewById(R.id.toolbar_tv_more).performClick();
        assertEquals(verify.getString(R.string.at_least_6), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        pickPhotos(verify, 6);
        verify.findViewById(R.id.toolbar_tv_more).performClick();
        // With six photos the photo check passes, so the missing video is the next refusal.
        assertEquals(verify.getString(R.string.need_video), ShadowToast.getTextOfLatestToast());

        // Video 2 is one millisecond over 60 s and video 3 is one byte over 30 MiB, so each
        // crosses exactly one limit.
        video(2, 61000, 1024);
        video(3, 20000, 30 * 1024 * 1024 + 1);
        VideoGalleryActivity gallery = videoGallery(verify);
        tapVideo(gallery, 1);
        // The toasts are formatted with 60 and 30, the limits in seconds and MiB.
        assertEquals(gallery.getString(R.string.video_duration, 60), ShadowToast.getTextOfLatestToast());
        tapVideo(gallery, 2);
        assertEquals(gallery.getString(R.string.video_size, 30), ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.toolbar_tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no acceptable video selected, confirming keeps the gallery open.
        assertFalse(gallery.isFinishing());
        assertNull(UserCenterApi.verification(user.user_id));
        // Nothing was submitted, so the role that newUser set stays 0.
        assertEquals(0, user.role_id);
    }
}
