/*
 * Stand-in for the push library's BaseIntentReceiver. It turns the stand-in's broadcasts into the
 * callbacks the app overrides. A push (UAirship.ACTION_PUSH_RECEIVED, the push's fields as
 * extras) is posted as a notification while push is enabled, built by the PushManager's factory
 * under its next id; opening that notification broadcasts UAirship.ACTION_NOTIFICATION_OPENED.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.NotificationFactory;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.ERROR";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushMessage message = new PushMessage(intent.getExtras());
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

        // This stub posts the notification itself when the push arrives, unlike the push library,
        // which posts it before this receiver is told of the push.
        if (UAirship.ACTION_PUSH_RECEIVED.equals(action)) {
            PushManager pushManager = UAirship.shared().getPushManager();
            NotificationFactory factory = pushManager.getNotificationFactory();
            if (!pushManager.isPushEnabled() || factory == null) {
                onBackgroundPushReceived(context, message);
                return;
            }
            int id = factory.getNextId(message);
            Notification notification = factory.createNotification(message, id);
            Intent opened = new Intent(intent).setAction(UAirship.ACTION_NOTIFICATION_OPENED)
                    .setClass(context, getClass()).putExtra(EXTRA_NOTIFICATION_ID, id);
            notification.contentIntent = PendingIntent.getBroadcast(context, id, opened,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(id, notification);
            onPushReceived(context, message, id);
        } else if (UAirship.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // The boolean this returns is ignored here, whereas in the push library false lets the
            // library launch the app itself; onNotificationActionOpened is never called by this
            // stub.
            onNotificationOpened(context, message, notificationId);
        } else if (UAirship.ACTION_CHANNEL_UPDATED.equals(action)) {
            if (intent.hasExtra(EXTRA_ERROR)) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
            }
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message,
                                                          int notificationId, String buttonId,
                                                          boolean isForeground);
}
