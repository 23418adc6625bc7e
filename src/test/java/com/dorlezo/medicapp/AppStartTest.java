/*
 * Robolectric tests of app start, each of which first starts the test server through TestSupport,
 * then launches activities and checks which one the app starts next. The first test follows the
 * launcher intent through every started activity until none starts within three seconds, then
 * checks the application's setup and the downloaded content. The other two set up the app state
 * first and then launch LoadingActivity directly.
 */
package com.dorlezo.medicapp;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.util.ImageCacher;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App start, and the launch that loads the content. The first test is also the README's start
 * command: it launches the manifest's launcher activity and follows the activities the app starts,
 * as the host does, printing each one and the visible text of the last.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @Test
    public void newUserIsLedFromTheLauncherToTheLoginScreen() {
        MedicApplication app = app();
        // Application setup is checked first: the crash reporter as the default handler, the
        // update notification channel, and the guide slug as a push tag.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportManager);
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(MedicApplication.NOTIFICATION_CHANNEL_UPDATE));
        assertTrue(UAirship.shared().getPushManager().getTags().contains(BuildConfig.EGUIDE_SLUG));

        List<String> path = new ArrayList<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // A null intent from startedWithin ends the chain, so screen holds the last activity
        // launched.
        while (intent != null) {
            screen = launch(intent);
            path.add(screen.getClass().getSimpleName());
            System.out.println("started " + screen.getClass().getName());
            intent = startedWithin(3000);
        }
        printVisibleText(screen.getWindow().getDecorView());

        // The walkthrough comes last because LoginActivity starts it when no walkthrough flag is
        // stored, as for a new user.
        assertEquals(Arrays.asList("InstitutionGroupActivity", "LoadingActivity", "LoginActivity",
                "WalkthroughActivity"), path);
        // Content loads in the background, so the check waits for doc version 2 before looking for
        // the cache file and the two cached images.
        await(() -> "2".equals(app.getDocVersion()));
        assertTrue(new File(app.getFilesDir(), "cache.json").exists());
        assertTrue(ImageCacher.getCacheImageFile(app, "/media/banners/banner.png").exists());
        assertTrue(ImageCacher.getCacheImageFile(app, "/media/sectionimages/fundal-height.png").exists());
    }

    @Test
    public void loggedInUserWithACacheGoesToTheHomeGrid() {
        // Loads the guide from file and logs in at level 1, the state in which LoadingActivity is
        // expected to go to the home grid.
        app().getEguideFromFile();
        app().getAccountManager().setLoggedIn("doctor", "letmein", 1);
        launch(LoadingActivity.class);
        nextStarted(HomeGridActivity.class);
    }

    @Test
    public void guideWithoutCacheOrAssetGoesToLoginAtOnce() {
        app().preferences.setCurrentEguideSlug("no-such-guide");
        launch(LoadingActivity.class);
        nextStarted(LoginActivity.class);
    }

    private static Intent startedWithin(long millis) {
        // Unlike TestSupport.nextStarted, a timeout returns null instead of failing, which is how
        // the launch loop knows the chain has ended.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs posted work, such as a delayed start, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app()).peekNextStartedActivity() != null) {
                return shadowOf(app()).getNextStartedActivity();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static void printVisibleText(View view) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets, so an empty login form still shows what
            // each field is.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisibleText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
