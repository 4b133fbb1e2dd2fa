/*
 * Connects NearByFragment's annotated fields to its layout and resources. The constructor looks up
 * the four views by id, failing if one is missing or of the wrong type, and reads the nine
 * dimension values. unbind clears the view fields and the target reference, and throws if it is
 * called again after that.
 */
package com.calnotix.astraea.feed.views;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calnotix.astraea.R;

public class NearByFragment_ViewBinding<T extends NearByFragment> implements Unbinder {
  protected T target;

  public NearByFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mIvRadio = Utils.findRequiredViewAsType(source, R.id.iv_radio, "field 'mIvRadio'", ImageView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mErrorView'", TextView.class);
    target.mLocationView = Utils.findRequiredView(source, R.id.location_view, "field 'mLocationView'");
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);

    Resources res = source.getResources();
    // The radii use getDimension and keep fractional pixels as floats, while the sizes use
    // getDimensionPixelSize and become whole pixels.
    target.mSmallCircleRadius = res.getDimension(R.dimen.x288);
    target.mCircleRadius = res.getDimension(R.dimen.x468);
    target.mLargeCircleRadius = res.getDimension(R.dimen.x648);
    target.mLargeAvatarSize = res.getDimensionPixelSize(R.dimen.x196);
    target.mAvatarSize = res.getDimensionPixelSize(R.dimen.x136);
    target.mSmallAvatarSize = res.getDimensionPixelSize(R.dimen.x95);
    target.mLargeGenderSize = res.getDimensionPixelSize(R.dimen.x39);
    target.mGenderSize = res.getDimensionPixelSize(R.dimen.x29);
    target.mSmallGenderSize = res.getDimensionPixelSize(R.dimen.x21);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the view references are cleared; the dimension values stay on the fragment.
    target.mIvRadio = null;
    target.mErrorView = null;
    target.mLocationView = null;
    target.mContainer = null;

    this.target = null;
  }
}
