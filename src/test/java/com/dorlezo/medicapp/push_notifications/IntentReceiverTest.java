/*
 * Checks how the app handles a push that arrives as an ACTION_PUSH_RECEIVED broadcast. The push
 * helper sends the broadcast, runs the main looper so the receiver posts its notification, and
 * then returns what the notification manager holds. One test follows a notification's content
 * intent to DeepLinkActivity and checks its section and alert. Another takes an alert with no
 * section through its dialog to InstitutionGroupActivity, and the last turns push off on the
 * shared push manager and expects nothing to be shown or stored. setUp starts the server and logs
 * in before each test.
 */
package com.dorlezo.medicapp.push_notifications;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.dialog;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static com.dorlezo.medicapp.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.DeepLinkActivity;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A push delivered through the push stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        loggedIn();
    }

    /**
     * Sends the broadcast only to the app's own package, with the push's fields as alert and
     * sectionid extras, and returns every notification posted so far, so a test that pushes once
     * expects exactly one.
     */
    private static List<Notification> push(String alert, String section) {
        app().sendBroadcast(new Intent(UAirship.ACTION_PUSH_RECEIVED).setPackage(app().getPackageName())
                .putExtra("alert", alert).putExtra("sectionid", section));
        // The receiver runs on the main looper, so without this idle the broadcast would not have
        // been handled yet and the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushIsStoredShownAndOpensItsSection() throws Exception {
        List<Notification> shown = push("Ward 3 has moved", "labour-ward");
        assertEquals("Ward 3 has moved",
                new MedicAppSQLiteHelper(app()).getNotifications(BuildConfig.EGUIDE_SLUG).get(0).getMessage());
        assertEquals(1, shown.size());
        assertEquals("Ward 3 has moved", shadowOf(shown.get(0)).getBigText().toString());

        // The content intent broadcasts the opened action back to the receiver, and idling lets it
        // start DeepLinkActivity before nextStarted reads the started activities.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent deepLink = nextStarted(DeepLinkActivity.class);
        assertEquals("labour-ward", deepLink.getData().getQueryParameter(DeepLinkActivity.PARAM_SECTION));
        assertEquals("Ward 3 has moved", deepLink.getStringExtra(DeepLinkActivity.ALERT));

        // A push without a web link offers its section, not a web link.
        launch(deepLink);
        dialog("Notification");
    }

    @Test
    public void alertOnlyPushShowsItsAlertWithNoVersionCheckAndOkOpensTheLauncher() throws Exception {
        // A null section puts a null sectionid extra on the broadcast, so the alert is the only
        // content the deep link carries.
        push("Clinic closed today", null).get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        launch(nextStarted(DeepLinkActivity.class));

        AlertDialog alert = dialog("Notification");
        assertEquals("Clinic closed today", shadowOf(alert).getMessage().toString());
        // The alert is the only dialog: no version check and guide download ran before it.
        assertEquals(List.of(alert), ShadowDialog.getShownDialogs());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        nextStarted(InstitutionGroupActivity.class);
    }

    @Test
    public void pushWhilePushIsOffIsNeitherShownNorStored() {
        // With push turned off after setUp, the receiver takes its background path, which posts
        // nothing; the second check shows the message is not stored either.
        UAirship.shared().getPushManager().setPushEnabled(false);
        assertTrue(push("Quiet", "labour-ward").isEmpty());
        assertTrue(new MedicAppSQLiteHelper(app()).getNotifications(BuildConfig.EGUIDE_SLUG).isEmpty());
    }
}
