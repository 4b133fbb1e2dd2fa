package com.teldalin.astraealib.util;

import android.content.Context;
import android.content.SharedPreferences;

/** User choices kept in SharedPreferences: one-time guides and the call-fee prompt. */
public class SettingsUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isXindongGuideShown(Context context) {
        return prefs(context).getBoolean("xindong_guide_shown", false);
    }

    public static void setXindongGuideShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("xindong_guide_shown", shown).apply();
    }

    /** Whether the fee dialog comes before a paid call; on until its "don't remind me" box is ticked. */
    public static boolean isCallFeePromptEnabled(Context context) {
        return prefs(context).getBoolean("call_fee_prompt", true);
    }

    public static void setCallFeePromptEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("call_fee_prompt", enabled).apply();
    }
}
