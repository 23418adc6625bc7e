/*
 * Polls for new content: a repeating alarm delivers intents to this IntentService. For each
 * intent, if the user is logged in, it starts LoadMainConfigJsonTask against a version URL built
 * from the user's credentials and the eguide slug. If the listener reports that an update is
 * allowed, it starts ContentUpdaterService with the config's URL as the feed. setServiceAlarm and
 * isServiceAlarmOn both identify the alarm by the same Intent and request code 0.
 */
package com.dorlezo.medicapp.content_update;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.models.EguideConfig;

public class ContentUpdateWatcher extends IntentService {

    private static final String TAG = "ContentUpdateWatcher";
    /**
     * 1000*60*60*6 = 21,600,000 ms, which fits in an int.
     */
    private final static int POLL_INTERVAL = 1000 * 60 * 60 * 6; // 6 hours
    MedicApplication app;
    LoadMainConfigJsonTask loadMainConfigJsonTask;

    public ContentUpdateWatcher() {
        super("ContentUpdateWatcher");
    }

    @Override
    public void onCreate() {
        // The application is cached here for onHandleIntent, which reads the account manager and
        // the eguide slug from it.
        app = (MedicApplication) getApplication();
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "checking for update");
        // No network request is made for a logged-out user.
        if (app.getAccountManager().isLoggedIn()) {
            // A new task is created for each intent, because an AsyncTask can only be executed
            // once. The field keeps only the latest one.
            loadMainConfigJsonTask = new LoadMainConfigJsonTask();
            loadMainConfigJsonTask.setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
                @Override
                public void onDocumentVersionChecked(EguideConfig result, boolean canUpdate) {
                    Log.i(TAG, String.valueOf(canUpdate));
                    if (canUpdate) {
                        // The config's url becomes the feed URL that ContentUpdateTask appends the
                        // credentials to.
                        ContentUpdaterService.runService(getApplicationContext(), result.url);
                    }
                }
            }).
                    setApplication(app).
                    execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager().getUserCredentials(),
                            app.getEguideSlug()));
        } else {
            Log.i(TAG, "user not logged in");
        }
    }

    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent i = new Intent(context, ContentUpdateWatcher.class);
        // Request code 0 with this Intent must match isServiceAlarmOn's lookup, or that check will
        // not find the alarm.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (isOn) {
            // RTC with the current time makes the first check fire immediately. An RTC alarm does
            // not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), POLL_INTERVAL, pi);
        } else {
            // Both the alarm and the PendingIntent are cancelled, so the FLAG_NO_CREATE lookup in
            // isServiceAlarmOn returns null afterwards.
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Returns true from setServiceAlarm(context, true) until setServiceAlarm(context, false)
     * cancels the PendingIntent, because FLAG_NO_CREATE returns null when no matching
     * PendingIntent exists.
     */
    public static boolean isServiceAlarmOn(Context context) {
        Intent i = new Intent(context, ContentUpdateWatcher.class);
        //noinspection ConstantConditions
        return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE) != null;
    }
}
