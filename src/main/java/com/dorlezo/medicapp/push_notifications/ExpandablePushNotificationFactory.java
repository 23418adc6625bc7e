package com.dorlezo.medicapp.push_notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorlezo.medicapp.R;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIDGenerator;

/**
 * This custom class allows the notifications to expand
 * Custom notification factory to create an expandable notification; the maximum priority is set on API 16 and higher.
 */
public class ExpandablePushNotificationFactory extends NotificationFactory {
    public ExpandablePushNotificationFactory(Context context) {
        super(context);
    }

    /**
     * Helper method to localize a string.
     *
     * @param id The resource id of the string.
     */
    protected String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * The alert is the collapsed text and the ticker. BigTextStyle shows the whole alert when
     * expanded.
     */
    @Override
    public Notification createNotification(PushMessage rawMessage, int notificationID) {
        // Create a new notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(rawMessage.getAlert())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(rawMessage.getAlert())
                .setSmallIcon(R.drawable.notification_icon);

        // Notification priority exists only from API 16 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        builder.setStyle(new NotificationCompat.BigTextStyle(builder).bigText(rawMessage.getAlert()));

        return builder.build();
    }

    @Override
    public int getNextId(PushMessage message) {
        // The ID comes from the library's generator and does not depend on the message.
        return NotificationIDGenerator.nextID();
    }
}
