/*
 * Runs one ContentUpdateTask at a time as a foreground service, taking the feed URL from the start
 * intent and showing progress in a notification. The parsing stage fills the first half of the
 * progress bar and image caching fills the second. When the task finishes, the service always
 * hands the result, null or not, to the application. Only a non-null guide records the update
 * check and triggers onDoUpdate. The service then clears the in-progress flag, removes the
 * notification and stops itself. runService is the entry point used by ContentUpdateWatcher.
 */
package com.dorlezo.medicapp.content_update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;

public class ContentUpdaterService extends Service {
    private static final String EXTRA_FEED_URL = "feed-url";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Non-null while an update runs, so repeated start commands do not launch a second task.
     */
    private ContentUpdateTask runningTask;
    /**
     * The same ID is passed to startForeground and notify, so progress updates replace the
     * foreground notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 13;

    public ContentUpdaterService() {
    }

    void showNotification() {
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * progress is a fraction, clamped at 1 and scaled to percent; for example 0.75 shows as 75 of
     * 100.
     */
    void updateNotification(float progress, String text) {
        if (progress > 1) progress = 1;
        progress *= 100;

        Notification notification = notificationBuilder
                .setContentText(text)
                .setProgress(100, (int) progress, false)
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private NotificationCompat.Builder buildNotification() {
        // Tapping the notification opens InstitutionGroupActivity.
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, InstitutionGroupActivity.class), 0);

        // Starts with an indeterminate bar until the first progress update replaces it with a
        // determinate one.
        return new NotificationCompat.Builder(getApplicationContext(), "update")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(activity)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Updating app content")
                .setProgress(1, 0, true);
    }

    void hideNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start command that arrives while a task runs is ignored apart from returning the
        // redelivery flag.
        if (runningTask == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = buildNotification();

            Log.d("Content updater service", "Service started, running update task");
            runningTask = new ContentUpdateTask() {
                @Override
                protected void onPreExecute() {
                    // super runs first, so a missing application throws before the notification is
                    // shown.
                    super.onPreExecute();
                    showNotification();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    // The values follow ContentUpdateTask's publishProgress order: done, total,
                    // stage.
                    int done = values[0];
                    int total = values[1];
                    int stage = values[2];

                    float progress;
                    String text;
                    switch (stage) {
                        case ContentUpdateTask.STAGE_PARSING_JSON:
                            progress = 0;
                            text = "Downloading new content";
                            break;
                        case ContentUpdateTask.STAGE_DOWNLOADING_IMAGES:
                            progress = 0.5f;
                            text = "Downloading images";
                            break;
                        default:
                            throw new RuntimeException("Unknown progress stage " + stage);

                    }

                    // Each stage adds up to half. Halfway through stage 1, with 3 of 6 images
                    // done, the result is 0.5 + 3/6/2 = 0.75.
                    progress += (float) done / total / 2;
                    updateNotification(progress, text);
                }

                @Override
                protected void onPostExecute(Eguide eguide) {
                    super.onPostExecute(eguide);
                    // Cleared so that a later start command can launch a new update.
                    runningTask = null;
                    MedicApplication app = (MedicApplication) getApplication();
                    // The guide is set even when it is null, which happens after a failed
                    // download.
                    app.seteGuide(eguide);

                    if (eguide != null) {
                        app.preferences.setLastUpdateCheck();
                        app.onDoUpdate();
                    }

                    // Cleared whether or not the update succeeded; otherwise
                    // LoadMainConfigJsonTask.canUpdateContent would refuse every later update.
                    app.getEguideManager().isUpdateInProgress = false;
                    hideNotification();
                    stopSelf();
                }
            };

            runningTask
                    .setApplication((MedicApplication) getApplication())
                    .executeContent(intent.getStringExtra(EXTRA_FEED_URL));
        }
        // If the process is killed, the intent is redelivered, so the feed URL is available again
        // on restart.
        return START_REDELIVER_INTENT;
    }

    public static void runService(Context context, String feedUrl) {
        Intent intent = new Intent(context, ContentUpdaterService.class);
        intent.putExtra(EXTRA_FEED_URL, feedUrl);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
