package com.calnotix.astraea.feed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnotix.astraea.R;

/**
 * The small marks beside a user's name: gender icon (1 male, 2 female, else none) and the VIP
 * badge with its role label (role_id > 0).
 */
public final class GenderIconHelper {

    private GenderIconHelper() {
    }

    public static void showGender(ImageView icon, int gender) {
        if (gender == 1 || gender == 2) {
            icon.setImageResource(gender == 1 ? R.drawable.male : R.drawable.female);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public static void showVipAndRole(Context context, ImageView vip, TextView role, int roleId) {
        vip.setVisibility(roleId > 0 ? View.VISIBLE : View.GONE);
        role.setVisibility(roleId > 0 ? View.VISIBLE : View.GONE);
        role.setText(context.getString(R.string.role_host));
    }
}
