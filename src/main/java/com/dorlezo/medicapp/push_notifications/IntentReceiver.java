/*
 * Handles Urban Airship push events. When a push arrives, its alert text is stored as a
 * notification row under ApiConstants.EGUIDE_SLUG. When a notification is opened, DeepLinkActivity
 * is started with a URI that carries the section and web link from the push extras. The
 * registration and background callbacks do nothing.
 */
package com.dorlezo.medicapp.push_notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorlezo.medicapp.DeepLinkActivity;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

/**
 * Intent Receiver to handle urbanairship events like Push received,
 * This class extends BaseIntentReceiver.
 */
public class IntentReceiver extends BaseIntentReceiver {

    @Override
    protected void onChannelRegistrationFailed(Context context) {

    }

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {

    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {

    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        // Without a context no database helper can be built, so the alert is logged and not
        // stored.
        if (context == null) {
            Log.e("Push received", "Context not present");
        } else {
            String alert = message.getAlert();
            new MedicAppSQLiteHelper(context).addNotification(alert, ApiConstants.EGUIDE_SLUG);
        }
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
                                                 String buttonId, boolean isForeground) {
        // Returns false for action buttons, so this receiver does not report them as handled.
        return false;
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {

        //check if our notification requests a section
        String section = message.getPushBundle().getString("sectionid");
        String url = message.getPushBundle().getString("web_link");

        // The URI holds only query parameters. Missing extras become empty strings, so both
        // parameters are always present; for example, sectionid "12" with no web_link gives
        // openSection=12&openWebLink=.
        Uri data = new Uri.Builder()
                .appendQueryParameter("openSection", section == null ? "" : section)
                .appendQueryParameter("openWebLink", url == null ? "" : url)
                .build();

        Intent deepLink = new Intent(Intent.ACTION_VIEW, data, context, DeepLinkActivity.class);
        // The activity is started from a receiver's context, not from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        deepLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pass the alert message along so it can be shown on screen
        deepLink.putExtra("alert", message.getAlert());
        context.startActivity(deepLink);

        // Reports to BaseIntentReceiver that this receiver handled the open itself.
        return true;
    }

}
