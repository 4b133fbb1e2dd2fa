/*
 * Opens the report screen the way a user's profile menu does, fills in reasons, a remark and
 * photos, and checks what reaches the server's report store. reportFromProfile is shared by both
 * tests. It builds the profile page, taps its menu entry, and builds the report screen from the
 * intent the page fired, returning only once the reasons have loaded. The second test files two
 * reports on the same person one after the other, so the first screen must finish before the
 * second is built.
 */
package com.calnotix.astraea.usercenter;

import static com.calnotix.astraea.AppTest.idleUntil;
import static com.calnotix.astraea.usercenter.MineTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.feed.views.UserFeedActivity;
import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.PhotoEntry;
import com.calnotix.astraea.model.entity.ReportInfo;
import com.calnotix.astraea.usercenter.views.ReportActivity;
import com.calnotix.backend.Store;
import com.calnotix.backend.UserCenterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Reporting a user from the "举报" item of their profile's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** The report screen as her profile's menu starts it, once the server's reasons are shown. */
    static ReportActivity reportFromProfile(Store.User her) {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserFeedActivity.class)
                .putExtra("user_id", her.user_id).putExtra("nickname", her.nickname).putExtra("page_id", 80000004);
        UserFeedActivity page = Robolectric.buildActivity(UserFeedActivity.class, profile).setup().get();
        page.findViewById(R.id.header_tv_menu).performClick();
        // The menu is a dialog, and its report entry uses the popup_tv_camera id; the text
        // assertion guards against picking the wrong entry.
        TextView item = ShadowDialog.getLatestDialog().findViewById(R.id.popup_tv_camera);
        assertEquals("举报", item.getText().toString());
        item.performClick();
        // The page only records the launch, so the report screen is built from that recorded
        // intent and keeps every extra the profile set.
        Intent open = shadowOf(page).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        RecyclerView reasons = report.findViewById(R.id.rv_reason);
        // More than five rows means at least six, which is when the server's reason list has been
        // bound.
        idleUntil(() -> reasons.getChildCount() > 5);
        return report;
    }

    @Test
    public void reportWithReasonRemarkAndPhotosIsStoredOnTheServer() throws Exception {
        Store.User me = newUser("reporter", 0);
        Store.User her = newUser("reported", 0);
        AppTest.signIn(me);
        ReportActivity report = reportFromProfile(her);
        RecyclerView reasons = report.findViewById(R.id.rv_reason);
        // Row 1 is the reason that ends up stored as the single cause "AD".
        AppTest.tap(reasons, reasons.getChildAt(1));
        report.findViewById(R.id.other).performClick();
        ((EditText) report.findViewById(R.id.et)).setText("反复发广告");
        RecyclerView pics = report.findViewById(R.id.rv_pic);
        ((ViewGroup) pics.getChildAt(pics.getChildCount() - 1)).getChildAt(0).performClick();
        Intent gallery = shadowOf(report).getNextStartedActivityForResult().intent;
        ArrayList<PhotoEntry> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r" + i + ".jpg");
            // Real JPEG files are written because the upload reads them from disk.
            ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
            photos.add(new PhotoEntry(7, i, i, file.getPath()));
        }
        // The gallery's answer is delivered straight to the report screen without running the
        // gallery.
        shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("image_list", photos));
        report.findViewById(R.id.tv_submit).performClick();
        idleUntil(report::isFinishing);

        ReportInfo stored = UserCenterApi.reports().get(UserCenterApi.reports().size() - 1);
        assertEquals(her.user_id, stored.user_id);
        assertEquals(me.user_id, stored.cause_user_id);
        // The source is PERSONHOME because the screen was reached from the profile page.
        assertEquals(ReportInfo.Source.PERSONHOME.name(), stored.source);
        assertEquals(Arrays.asList("AD"), stored.cause);
        assertEquals("反复发广告", stored.remark);
        assertEquals(2, stored.images.size());
        for (ImageInfo image : stored.images) {
            // Each stored URL must name an object uploaded to the "astraea" bucket, which proves
            // the photos were sent and not just listed.
            assertNotNull(AppTest.server().object("astraea", image.image_url));
        }
    }

    @Test
    public void aReasonIsNeededAndASecondReportIsRefusedWithItsDialog() {
        Store.User her = newUser("reported", 0);
        AppTest.signIn(newUser("reporter", 0));
        ReportActivity first = reportFromProfile(her);
        first.findViewById(R.id.tv_submit).performClick();
        // Submitting with no reason selected only shows this toast and stores nothing.
        assertEquals("请至少选择1条原因", ShadowToast.getTextOfLatestToast());
        // Idling runs the queued main-thread work before a reason is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView reasons = first.findViewById(R.id.rv_reason);
        AppTest.tap(reasons, reasons.getChildAt(0));
        first.findViewById(R.id.tv_submit).performClick();
        idleUntil(first::isFinishing);
        // The count after the first report; it is compared after the refusal to prove that no
        // second record was added.
        int stored = UserCenterApi.reports().size();

        ReportActivity second = reportFromProfile(her);
        // Java evaluates arguments left to right, so reasons is reassigned to the second screen's
        // list before getChildAt(2) reads from it.
        AppTest.tap(reasons = second.findViewById(R.id.rv_reason), reasons.getChildAt(2));
        second.findViewById(R.id.tv_submit).performClick();
        // The refusal comes back from the server, so the test waits for the alert instead of
        // asserting at once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你已经举报过TA了，我们会尽快处理", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open while the dialog is up; it finishes only after the positive
        // button.
        assertFalse(second.isFinishing());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored, UserCenterApi.reports().size());
        idleUntil(second::isFinishing);
    }
}
