/*
 * Receives IM push notifications. Both callbacks, on arrival and on click, log the notification
 * under the PushReceiver tag and return false, taking no other action.
 */
package com.calnotix.astraea.im.receiver;

import android.content.Context;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class PushReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.d("PushReceiver", "pushNotificationMessage:" + pushNotificationMessage);
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Log.d("PushReceiver", "pushNotificationMessage:" + pushNotificationMessage);
        return false;
    }
}
