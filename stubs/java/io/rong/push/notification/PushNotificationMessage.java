// Stand-in for RongCloud's PushLib 2.x (io.rong.push.notification.PushNotificationMessage): a push notification.
package io.rong.push.notification;

public class PushNotificationMessage {
}
