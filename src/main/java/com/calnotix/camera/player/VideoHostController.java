/*
 * Binds one host view in an activity or fragment to a shared VideoPlayerView, which takes the host
 * view's place in its parent while it plays. The constructor reuses the static player view unless
 * it was built for another activity; in that case the old one is detached and replaced. Playback
 * starts through play. play checks connectivity and, off Wi‑Fi and without prior approval, asks
 * through the subclass's dialog. attachAndPlay then makes this controller the player's initiator,
 * puts the player at index 0 of the host's parent and hides the host. Several public methods act
 * only while this controller is the current initiator.
 */
package com.calnotix.camera.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.teldalin.astraealib.util.NetworkUtils;
import com.teldalin.astraealib.util.ToastUtils;

import java.lang.ref.WeakReference;

import calnotix.camera.R;

/**
 * 播放视频时，控制视频的动作和管理界面布局，如全屏。
 */
public abstract class VideoHostController implements PlaybackActions {
    protected final Activity activity;
    protected final Fragment fragment;
    /**
     * The view the player replaces in its parent: its layout params are reused for the player, it
     * is made invisible while the player is shown, and showHostView makes it visible again.
     */
    protected final View hostView;
    /**
     * Static, so all controllers of one activity share one player view, created again when a
     * controller comes from another activity.
     */
    protected static VideoPlayerView playerView;
    /**
     * Held weakly, so the stored controller can still be garbage collected; restoreActive skips it
     * once the reference is cleared.
     */
    protected static WeakReference<VideoHostController> activeController;
    /**
     * Static, so one approval applies to every controller for the rest of the process; nothing in
     * this class sets it back to false.
     */
    protected static boolean networkConfirmed = false;

    public VideoHostController(Activity activity, Fragment fragment, View host) {
        super();
        this.activity = activity;
        this.fragment = fragment;
        // The player's root view is inflated with the activity as context, so a mismatch means the
        // static view belongs to another activity; that old view is detached, which releases its
        // player and restores its host, before a new one is built.
        if (playerView == null || playerView.rootView.getContext() != activity) {
            if (playerView != null) {
                playerView.detach();
            }
            playerView = new VideoPlayerView(activity);
        }
        hostView = host;
    }


    @Override
    public void showNetworkWarning() {
        // The player calls this when the network changes while it plays, loads or prepares. Only
        // the negative button aborts; any other button sets the flag and leaves the current
        // playback running.
        showConfirmDialog(activity.getString(R.string.video_charge_network),
                activity.getString(R.string.play_continue),
                activity.getString(R.string.play_abort),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            abortPlayback();
                        } else {
                            //用户许可下次播放，下次如在移动网络下也不会再提示
                            networkConfirmed = true;
                        }

                    }
                });
    }

    @Override
    public void enterFullscreen() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Index -1 appends the player to the content frame at match-parent size; attachToContainer
        // removes it from the host's parent first.
        playerView.attachToContainer(
                ((ViewGroup) activity.findViewById(android.R.id.content)),
                -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void exitFullscreen() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The player goes back beside the host only if its state is not INITIAL; detach resets the
        // state first, so during detach the player is not reinserted.
        if (playerView.isStarted()) {
            playerView.attachToContainer(
                    ((ViewGroup) hostView.getParent()),
                    0, hostView.getLayoutParams());
            setViewVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showHostView() {
        setViewVisibility(View.VISIBLE);
    }


    public void restoreActive() {
        if (activeController != null) {
            VideoHostController active = activeController.get();
            if (active != null) {  //不为第一次则执行，如果当前播放控制器为保存的控制器则夺取视图
                // This controller takes the player view only if the stored controller is its
                // current initiator; takeOverFrom runs in both cases.
                if (playerView.initiator == active) {
                    takeOver();
                }
                takeOverFrom(active);
            }
        }
    }

    public void onPause() {
        // Only the initiator pauses the player, so a controller that does not own it cannot stop
        // another host's video.
        if (playerView.initiator == this) {
            playerView.onHostPause();
        }
    }

    public void release() {
        if (playerView.initiator == this) {
            // Detaching releases the player and restores the host view; the static reference is
            // cleared even when another controller owns the player.
            playerView.detach();
        }
        activeController = null;
    }

    public boolean tryExitFullscreen() {
        // True only when this controller owns the player and a fullscreen exit actually happened.
        return playerView.initiator == this && playerView.exitFullscreen();
    }


    protected void setViewVisibility(int visibility) {
        hostView.setVisibility(visibility);
    }

    protected void takeOver() {  //播放器接管视频的控制权
        // Unlike attachAndPlay, this skips detach, so the player, its state and its listeners
        // survive the move into this host's parent.
        playerView.initiator = this;
        playerView.attachToContainer(
                ((ViewGroup) hostView.getParent()), 0, hostView.getLayoutParams());
        setViewVisibility(View.INVISIBLE);
    }


    protected void checkNetworkAndPlay() {
        if (NetworkUtils.isConnected()) {
            if (NetworkUtils.isWifi() || networkConfirmed) {  //wifi下或本次播放放行都能播放
                attachAndPlay();
            } else {
                showConfirmDialog(activity.getString(R.string.video_charge_network),
                        activity.getString(R.string.play_continue),
                        activity.getString(R.string.play_abort),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only BUTTON_POSITIVE continues; any other button aborts.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    networkConfirmed = true;
                                    attachAndPlay();
                                } else {
                                    abortPlayback();
                                }
                            }
                        });
            }
        } else {
            ToastUtils.show(activity, R.string.network_unconnect_msg, Toast.LENGTH_LONG);
        }
    }

    protected void attachAndPlay() {
        // attachController detaches any previous host and sets state PREPARE, so the
        // togglePlayback that follows in play reaches requestPrepare and this controller's
        // prepare.
        playerView.attachController(this);
        playerView.attachToContainer((ViewGroup) hostView.getParent(), 0, hostView.getLayoutParams());
        setViewVisibility(View.INVISIBLE);
    }

    public void setCompletionListener(CompletionListener listener) {
        playerView.setCompletionListener(listener);
    }

    public void play() {
        checkNetworkAndPlay();
        // Runs right after the check: once attachAndPlay has run, the state is PREPARE and the
        // toggle asks this controller to prepare. While the dialog is still showing, the toggle
        // acts on whatever state the player already had.
        playerView.togglePlayback();
    }


    protected abstract void abortPlayback();

    protected abstract void takeOverFrom(VideoHostController controller);

    /**
     * Both listeners compare which against BUTTON_POSITIVE and BUTTON_NEGATIVE, so implementations
     * must report those constants for continue and abort.
     */
    protected abstract void showConfirmDialog(String message, String okButton,
                                              String cancelButton, DialogInterface.OnClickListener listener);



    public interface CompletionListener {
        void onPlaybackComplete();
    }

}
