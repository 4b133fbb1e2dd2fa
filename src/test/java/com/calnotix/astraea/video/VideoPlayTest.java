/*
 * Checks that VideoActivity plays a moment's video and stops it when the screen is paused. The
 * test gives Robolectric's shadow player media info for the video's full URL and captures the
 * MediaPlayer that the activity creates. It then opens the activity with the bean as its "video"
 * extra, accepts the mobile-network prompt and gives the TextureView a surface. Once the player
 * reports playing, the test pauses the activity and waits for playback to stop.
 */
package com.calnotix.astraea.video;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;

import com.calnotix.astraea.AppTest;
import com.calnotix.astraea.R;
import com.calnotix.astraea.model.entity.VideoBean;
import com.teldalin.astraealib.util.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A moment's video plays full-screen in VideoActivity and pauses when the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Test
    public void momentVideoPlaysAndPausesOnLeaving() {
        VideoBean video = new VideoBean();
        video.video_url = "moment/v1.mp4";
        video.cover = "moment/v1.jpg";
        // The data source must equal the URI the activity plays, ImageLoader.baseUrl plus
        // video_url, or the shadow player has no media info for it; MediaInfo(8000, 0) means an
        // 8000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(ImageLoader.baseUrl + video.video_url)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // This is a one-slot array because the lambda can only capture an effectively final local,
        // and it stays null until the activity creates its player.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("video", video)).setup();
        // not on Wi-Fi: the user agrees to play over the mobile network
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextureView view = screen.get().findViewById(R.id.video_view);
        // the window gives the video view its surface
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        AppTest.idleUntil(() -> player[0] != null && player[0].isPlaying());

        screen.pause();
        AppTest.idleUntil(() -> !player[0].isPlaying());
        // Pausing must stop playback without finishing the activity.
        assertFalse(screen.get().isFinishing());
    }
}
