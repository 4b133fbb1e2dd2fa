/*
 * Click handler for the popup's camera row when it is opened from a Fragment. It forwards the Uri
 * and the Fragment to openCameraFromFragment, so the capture result goes back to that Fragment.
 */
package com.calnotix.astraea.common.widgets;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

final class FragmentCameraClickListener implements View.OnClickListener{
    private final ImageSelectPopup popup;
    private final Uri uri;
    private final Fragment fragment;

    private FragmentCameraClickListener(ImageSelectPopup popup, Uri uri, Fragment fragment) {
        this.popup = popup;
        this.uri = uri;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ImageSelectPopup popup, Uri uri, Fragment fragment) {
        return new FragmentCameraClickListener(popup, uri, fragment);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed on but not used by the popup method.
        popup.openCameraFromFragment(uri, fragment, view);
    }
}
