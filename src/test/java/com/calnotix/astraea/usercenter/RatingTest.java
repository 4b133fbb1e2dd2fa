/*
 * Drives the post-call rating screen as a signed-in caller, reads back what the server stored,
 * then opens the host's ratings list to check that the same text comes back. The list half needs
 * the rating from the first half, so both run in one test in this order.
 */
package com.calnotix.astraea.usercenter;

import static com.calnotix.astraea.AppTest.idleUntil;
import static com.calnotix.astraea.usercenter.MineTest.newUser;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.usercenter.views.RatingActivity;
import com.calnotix.astraea.usercenter.views.VideoRatingActivity;
import com.calnotix.backend.Store;
import com.calnotix.backend.UserCenterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Ratings: after a billed call the caller rates the host; the host's ratings list them.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void ratingAfterACallIsStoredAndListed() {
        // The host is created with role 1 and the caller with role 0. Only the caller signs in, so
        // the rating is written as coming from them.
        Store.User host = newUser("host", 1);
        AppTest.signIn(newUser("caller", 0));
        Intent afterCall = new Intent(RuntimeEnvironment.getApplication(), VideoRatingActivity.class)
                .putExtra("user_id", host.user_id).putExtra("channel", "call-" + host.user_id);
        VideoRatingActivity rate = Robolectric.buildActivity(VideoRatingActivity.class, afterCall).setup().get();
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(4);
        ((EditText) rate.findViewById(R.id.et)).setText("很好聊");
        rate.findViewById(R.id.tv_submit).performClick();
        // Submission is asynchronous; the screen finishing is the sign that the server call
        // returned.
        idleUntil(rate::isFinishing);
        // The newest evaluation is the last element, so entries left in the shared store by other
        // tests do not matter.
        Map<String, Object> stored = UserCenterApi.evaluations().get(UserCenterApi.evaluations().size() - 1);
        assertEquals(host.user_id, stored.get("des_user_id"));
        assertEquals("很好聊", stored.get("content"));
        // The bar was set to 4, and the stored star level is the float's text form, "4.0".
        assertEquals("4.0", stored.get("star_level"));

        RatingActivity list = Robolectric.buildActivity(RatingActivity.class,
                new Intent().putExtra("user_id", host.user_id)).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        // Rows bind only after the list loads, so the wait needs both a child and its content
        // view.
        idleUntil(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.tv_content) != null);
        assertEquals("很好聊", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }
}
