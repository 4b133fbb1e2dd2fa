/*
 * A social activity that also supplies its own views. Images from a URL and in-memory bitmaps are
 * both shown by inflating a ViewStub into the simple_drawee_image layout. Progress is shown with a
 * platform ProgressDialog owned by this activity.
 */
package com.calnotix.astraea.wxapi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewStub;

import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.athena.social.core.SocialHelper;
import com.teldalin.athena.social.ui.SocialActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;

public class WXEntryActivity extends SocialActivity implements SocialHelper.ViewProvider {

    @Override
    public void inflateImage(ViewStub viewStub, String url) {
        // The layout must be set before inflate, and a stub can be inflated only once; the cast
        // below assumes the layout's root is a SimpleDraweeView.
        viewStub.setLayoutResource(R.layout.simple_drawee_image);
        SimpleDraweeView view = (SimpleDraweeView) viewStub.inflate();
        ImageLoader.load(view, url);
    }

    @Override
    public void inflateBitmap(ViewStub viewStub, Bitmap bitmap) {
        viewStub.setLayoutResource(R.layout.simple_drawee_image);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) viewStub.inflate();
        // The bitmap is wrapped with this activity's resources and placed directly in the drawee
        // hierarchy instead of being fetched by URL.
        simpleDraweeView.getHierarchy()
                .setImage(new BitmapDrawable(getResources(), bitmap), 100, true);
    }

    @Override
    public Dialog createProgressDialog(CharSequence message, DialogInterface.OnCancelListener cancelListener) {
        // The dialog has an empty title, is indeterminate and cancelable, and cancelListener runs
        // when the user cancels it.
        Dialog dialog = ProgressDialog.show(this, "", message, true
                , true, cancelListener);
        dialog.setOwnerActivity(this);
        return dialog;
    }
}
