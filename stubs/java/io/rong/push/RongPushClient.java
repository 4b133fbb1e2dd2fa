// Stand-in for RongCloud's PushLib 2.x (io.rong.push.RongPushClient).
package io.rong.push;

import android.content.Context;

public class RongPushClient {

    /** There is no Xiaomi push service in-process; nothing to register with. */
    public static void registerMiPush(Context context, String appId, String appKey) {
    }
}
