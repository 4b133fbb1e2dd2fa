package com.teldalin.astraealib.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an EditText hold only a decimal number with at most the given digits after the point
 * (two by default), such as a weight in kg or an amount of money.
 */
public class WeightInputFilter implements InputFilter {

    private final String pattern;

    public WeightInputFilter() {
        this(2);
    }

    public WeightInputFilter(int decimals) {
        pattern = "([0-9]+(\\.[0-9]{0," + decimals + "})?)?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return result.matches(pattern) ? null : "";
    }
}
