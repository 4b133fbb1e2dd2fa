/*
 * Binds MediaRecorderActivity's views and clicks: it fills the bar, button, surface and progress
 * fields by id and sends debounced taps on the camera switch and back views to onClick and taps on
 * the record button to onRecordBtnClicked. The clickable views are kept so unbind can remove their
 * listeners and clear the fields.
 */
package com.calnotix.astraea.publish.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.calnotix.astraea.R;
import com.calnotix.camera.views.ProgressView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MediaRecorderActivity_ViewBinding<T extends MediaRecorderActivity> implements Unbinder {
    protected T target;

    private View switchView;

    private View recordView;

    public MediaRecorderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomBar'", FrameLayout.class);
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTopBar'", FrameLayout.class);
        // A single lookup serves both the field and the click handler. castView then checks that
        // the view is an ImageView, and the error message names both uses.
        View view = Utils.findRequiredView(source, R.id.record_camera_switcher, "field 'mCameraSwitch' and method 'onClick'");
        target.mCameraSwitch = Utils.castView(view, R.id.record_camera_switcher, "field 'mCameraSwitch'", ImageView.class);
        switchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_controller, "field 'mRecordController' and method 'onRecordBtnClicked'");
        target.mRecordController = Utils.castView(view, R.id.record_controller, "field 'mRecordController'", ImageView.class);
        recordView = view;
        // Debouncing drops taps that come in quick succession, so one press does not start and
        // then stop a recording.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordBtnClicked();
            }
        });
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.record_preview, "field 'mSurfaceView'", SurfaceView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.record_progress, "field 'mProgressView'", ProgressView.class);
        // The back view is only clicked, never stored in the activity, so only this binding keeps
        // a reference to it.
        view = Utils.findRequiredView(source, R.id.title_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    private View backView;

    /**
     * Throws when called twice. Each field set in the constructor is cleared and each listener
     * removed, so the views no longer point back to the activity.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBottomBar = null;
        target.mTopBar = null;
        target.mCameraSwitch = null;
        target.mRecordController = null;
        target.mSurfaceView = null;
        target.mProgressView = null;

        switchView.setOnClickListener(null);
        switchView = null;
        recordView.setOnClickListener(null);
        recordView = null;
        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
