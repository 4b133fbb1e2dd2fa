package com.teldalin.astraealib.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an EditText hold only a whole number without a leading zero, such as a height in cm.
 */
public class HeightInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return result.matches("([1-9][0-9]*)?") ? null : "";
    }
}
