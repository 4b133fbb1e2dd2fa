/*
 * An ImageView that keeps a checked flag and swaps its drawable by a mode number each time the
 * flag changes. toggle flips the flag; setChecked applies the image only on a real change.
 */
package com.calnotix.astraea.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnotix.astraea.R;

public class ImageViewCheckBox extends ImageView {
    /**
     * Starts false. No image is set for this state until the first change to true.
     */
    private boolean checked;

    public ImageViewCheckBox(Context context) {
        super(context);
    }

    public ImageViewCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageViewCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void toggle(int mode) {
        setChecked(!checked, mode);
    }

    public void setChecked(boolean checked, int mode) {
        // Setting the current state again is a no-op, so a different mode passed with the same
        // state does not redraw.
        if (this.checked != checked) {
            this.checked = checked;
            // mode 3: gift marker, mode 2: like icon, anything else: gallery selection
            switch (mode) {
                case 3:
                    // In this mode the view itself appears when checked and is removed from layout
                    // when unchecked.
                    if(checked){
                        setVisibility(VISIBLE);
                        setImageResource(R.drawable.gift_choose);
                    }else {
                        setVisibility(GONE);
                    }
                    break;

                case 2:
                    setImageResource(checked ? R.drawable.liked : R.drawable.like);
                    break;

                default:
                    setImageResource(checked ? R.drawable.gallery_photo_selected : R.drawable.gallery_photo_select);
                    break;
            }
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
