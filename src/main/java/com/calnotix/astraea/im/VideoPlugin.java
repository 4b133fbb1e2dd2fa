/*
 * Adds a video button to the chat extension panel that opens VideoGalleryActivity.
 */
package com.calnotix.astraea.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.calnotix.astraea.R;
import com.calnotix.astraea.publish.view.VideoGalleryActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class VideoPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.btn_msg_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return "视频";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(currentFragment.getContext(), VideoGalleryActivity.class);
        // Passes is_publish as false and starts the gallery with request code 104; this plugin's
        // onActivityResult does nothing with the result.
        intent.putExtra("is_publish", false);
        currentFragment.startActivityForResult(intent, 104);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
