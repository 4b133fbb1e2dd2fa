// Stand-in for RongCloud's IMKit 2.x (io.rong.imkit.widget.AsyncImageView): an image loaded from a URI (Fresco).
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class AsyncImageView extends SimpleDraweeView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(Uri uri) {
        setImageURI(uri);
    }
}
