package com.dorlezo.medicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.util.ImageCacher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.EguideServer;

/**
 * Helpers for the tests: the stand-in server, waiting on the app's background work, and starting
 * the activities the app asks for, as the host does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static MedicApplication app() {
        return (MedicApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-in server on its committed data, on WiFi (the host's default network is
     * slow mobile data); error reporting starts not set up.
     */
    public static void startServer() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            EguideServer.start();
            // The manager is a process-wide singleton; each test has a new application.
            Field instance = CrashReportManager.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A user of level 1 logged in to the bundled guide, its terms accepted, reporting set up.
     * Robolectric's legacy graphics can't decode a file: URI (ImageView.setImageURI), so the
     * cached logo and banner are left out.
     */
    public static void loggedIn() {
        EguideManager manager = app().getEguideManager(); // made on the main thread, as the app does
        PopulateSectionListTask load = new PopulateSectionListTask(app());
        load.execute();
        await(() -> load.getStatus() == AsyncTask.Status.FINISHED && !manager.allAssets.isEmpty());
        ImageCacher.getCacheImageFile(app(), app().geteGuide().getActionbarLogo()).delete();
        ImageCacher.getCacheImageFile(app(), app().geteGuide().getHomeBannerImage()).delete();
        app().getAccountManager().setLoggedIn("doctor", "letmein", 1);
        app().preferences.putTermsVersion(BuildConfig.EGUIDE_SLUG, "2026-11-01T09:00:00");
        app().getSharedPreferences("crash-reporting", 0).edit().putBoolean("crash-reporting-enabled", false).apply();
    }

    /** The shown alert dialog with this title. */
    public static AlertDialog dialog(String title) {
        await(() -> find(title) != null);
        return find(title);
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown alert dialog with this title, or null when none is showing. */
    public static AlertDialog find(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, the app's background threads meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates, starts and resumes the activity for an intent, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app(), type));
    }
}
