/*
 * Shows a bottom-sheet dialog offering gallery, camera and an optional video choice, plus a cancel
 * row. Callers either pass their own texts and listeners, or pass an Activity or Fragment with a
 * Uri. In the second case the package listeners are wired back into this popup. Those listeners
 * then start the in-app gallery screen (request code 101) or the system camera writing to the Uri
 * (request code 100), and close the dialog. The result arrives in the host's onActivityResult.
 */
package com.calnotix.astraea.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.astraea.R;
import com.calnotix.astraea.feed.views.GalleryActivity;

import java.util.ArrayList;

public class ImageSelectPopup {
    private Context context;
    private String galleryText;
    private String cameraText;
    private String videoText;
    private View.OnClickListener galleryListener;
    private View.OnClickListener cameraListener;
    private View.OnClickListener videoListener;
    /**
     * Stays null until the first show. It is replaced by a new dialog each time show builds one.
     */
    private BottomSheetDialog dialog;

    public ImageSelectPopup(Context context, String galleryText, View.OnClickListener galleryListener) {
        this.context = context;
        this.galleryText = galleryText;
        this.galleryListener = galleryListener;
    }

    public ImageSelectPopup(Context context, String galleryText, String cameraText, View.OnClickListener galleryListener, View.OnClickListener cameraListener) {
        this.context = context;
        this.galleryText = galleryText;
        this.cameraText = cameraText;
        this.galleryListener = galleryListener;
        this.cameraListener = cameraListener;
    }

    public ImageSelectPopup(Context context, String galleryText, String cameraText, String videoText,
                            View.OnClickListener galleryListener, View.OnClickListener cameraListener, View.OnClickListener videoListener) {
        this.context = context;
        this.galleryText = galleryText;
        this.cameraText = cameraText;
        this.videoText = videoText;
        this.galleryListener = galleryListener;
        this.cameraListener = cameraListener;
        this.videoListener = videoListener;
    }

    /**
     * The camera's output Uri is captured here and used on every camera click. Texts are left
     * null, so the layout's default labels show.
     */
    public ImageSelectPopup(Activity activity, Uri uri) {
        this.context = activity;
        this.galleryListener = GalleryClickListener.create(this, activity);
        this.cameraListener = CameraClickListener.create(this, uri, activity);
    }

    public ImageSelectPopup(Fragment fragment, Uri uri) {
        // The context is read once here. It is later used to inflate the sheet and to build the
        // gallery intent.
        this.context = fragment.getContext();
        this.galleryListener = FragmentGalleryClickListener.create(this, fragment);
        this.cameraListener = FragmentCameraClickListener.create(this, uri, fragment);
    }

    public void setGalleryText(String galleryText) {
        this.galleryText = galleryText;
    }

    /**
     * Acts as a toggle: while a dialog is showing, this call only dismisses it. Otherwise a new
     * dialog and view are built from scratch, so text or listener changes made since the last show
     * take effect.
     */
    public void show() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }else {
            dialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.popup_image_select, null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet fills the width and wraps
            // its content height.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            view.findViewById(R.id.popup_tv_cancel).setOnClickListener(CancelClickListener.create(this));

            TextView camera = view.findViewById(R.id.popup_tv_camera);
            // A null or empty text keeps the label set in the layout.
            if (!TextUtils.isEmpty(cameraText)) {
                camera.setText(cameraText);
            }
            // The camera row is hidden when there is no camera listener, such as with the
            // gallery-only constructor.
            if (cameraListener == null) {
                camera.setVisibility(View.GONE);
            }
            camera.setOnClickListener(cameraListener);

            TextView gallery = view.findViewById(R.id.popup_tv_gallery);
            if (!TextUtils.isEmpty(galleryText)) {
                gallery.setText(galleryText);
            }
            gallery.setOnClickListener(galleryListener);

            // The video row stays in its default state unless a video listener was given. In that
            // case its container is made visible and wired.
            if(videoListener != null){
                TextView video = view.findViewById(R.id.popup_tv_video);
                if (!TextUtils.isEmpty(videoText)) {
                    video.setText(videoText);
                }
                view.findViewById(R.id.popup_third_layout).setVisibility(View.VISIBLE);
                video.setOnClickListener(videoListener);
            }

            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Only reached from the cancel row of a shown dialog, so the dialog already exists here.
     */
    void onCancelClick(View view){
        dialog.dismiss();
    }

    /**
     * Does nothing when no dialog has been built or none is showing, so the launch methods can
     * call it every time.
     */
    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Starts the gallery screen with an empty preselected list and single selection. The dialog is
     * dismissed after the launch.
     */
    void openGallery(Activity activity, View view){
        Intent intent = new Intent(activity, GalleryActivity.class);
        ArrayList<Parcelable> imgs = new ArrayList<>();
        intent.putParcelableArrayListExtra("image_list", imgs);
        intent.putExtra("is_multiply", false);
        activity.startActivityForResult(intent, 101);
        dismiss();
    }

    /**
     * The camera app writes the full-size photo to the given Uri. Request code 100 tells this
     * result apart from the gallery's 101.
     */
    void openCamera(Uri uri, Activity activity, View view){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 100);
        dismiss();
    }

    void openGalleryFromFragment(Fragment fragment, View view){
        // Uses the context saved at construction, not the Fragment, to build the intent. The
        // launch still goes through the Fragment.
        Intent intent = new Intent(context, GalleryActivity.class);
        ArrayList<Parcelable> imgs = new ArrayList<>();
        intent.putParcelableArrayListExtra("image_list", imgs);
        intent.putExtra("is_multiply", false);
        fragment.startActivityForResult(intent, 101);
        dismiss();
    }

    void openCameraFromFragment(Uri uri, Fragment fragment, View view){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Launching through the Fragment sends the result to the Fragment's own onActivityResult
        // rather than the Activity's.
        fragment.startActivityForResult(intent, 100);
        dismiss();
    }
}
