/*
 * Click handler for the popup's gallery row in the Fragment case. Each click calls
 * openGalleryFromFragment, so the picker result goes back to the held Fragment.
 */
package com.calnotix.astraea.common.widgets;

import android.support.v4.app.Fragment;
import android.view.View;

final class FragmentGalleryClickListener implements View.OnClickListener {
    private final ImageSelectPopup popup;
    private final Fragment fragment;

    private FragmentGalleryClickListener(ImageSelectPopup popup, Fragment fragment) {
        this.popup = popup;
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ImageSelectPopup popup, Fragment fragment) {
        return new FragmentGalleryClickListener(popup, fragment);
    }

    @Override
    public void onClick(View view) {
        popup.openGalleryFromFragment(fragment, view);
    }
}
