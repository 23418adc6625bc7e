/*
 * Tests the content-update alarm the application schedules. runWatcher fires the repeating alarm
 * and runs the ContentUpdateWatcher service it starts until that service stops itself, and
 * runUpdate then builds the ContentUpdaterService the watcher starts. Each test first starts the
 * test server. Most then log in a level-1 user and change the server's data before the update, for
 * example by adding a file ending in .error beside a served file or by rewriting users.json. They
 * then check the version the app ends on and what its update listeners hear.
 */
package com.dorlezo.medicapp.content_update;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.util.ImageCacher;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;

import standin.EguideServer;

/**
 * The watcher alarm set at start, and the background update it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateWatcherTest {

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.startServer();
        alarms = shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** Fires the watcher alarm and runs the watcher the alarm starts, as the system does. */
    private void runWatcher() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // An alarm must be scheduled exactly when AUTO_UPDATE_CONTENT is true.
        assertEquals(MedicApplication.AUTO_UPDATE_CONTENT, alarm != null);
        // The repeat interval is six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
        assertEquals(6 * 60 * 60 * 1000, alarm.interval);
        alarms.fireAlarm(alarm);
        // Firing the alarm starts a service, which the shadow application only records, so the
        // test builds it itself.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ContentUpdateWatcher.class.getName(), start.getComponent().getClassName());
        ServiceController<ContentUpdateWatcher> watcher =
                Robolectric.buildService(ContentUpdateWatcher.class, start).create().startCommand(0, 1);
        // The watcher stops itself when done, so the test waits for that before destroying it.
        await(() -> shadowOf(watcher.get()).isStoppedBySelf());
        watcher.destroy();
    }

    /** Runs the watcher and the update service it starts. */
    private ServiceController<ContentUpdaterService> runUpdate() {
        runWatcher();
        // The watcher starts the updater service asynchronously, so that start is awaited before
        // the service is built from the recorded intent.
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        return Robolectric.buildService(ContentUpdaterService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void loggedInWatcherDownloadsTheNewerGuideWithProgressAndTellsTheListeners() {
        loggedIn();
        // A one-element array lets the anonymous listener store the result that the test reads.
        Eguide[] updated = new Eguide[1];
        app().addUpdateListener(new EguideManager.EguideUpdateListener() {
            @Override
            public void onEguideUpdated(Eguide eguide, Eguide previousEguide) {
                updated[0] = eguide;
            }

            @Override
            public void onEguideUpdateFailed() {
            }
        });
        ServiceController<ContentUpdaterService> updater = runUpdate();
        // The updater runs in the foreground with a progress notification on the update channel.
        Notification progress = shadowOf(updater.get()).getLastForegroundNotification();
        assertNotNull(progress);
        assertEquals(MedicApplication.NOTIFICATION_CHANNEL_UPDATE, progress.getChannelId());

        await(() -> updated[0] != null);
        // The listener gets version 3, the server's newer guide, which replaces version 2 loaded
        // by loggedIn.
        assertEquals(3, updated[0].versionNumber);
        assertEquals("3", app().getDocVersion());
        assertTrue(shadowOf(updater.get()).isForegroundStopped());
    }

    @Test
    public void imageTheServerFailsToSendLeavesTheImagesAfterItCached() throws Exception {
        loggedIn();
        String guide = "eguides/obstetrics-and-gynaecology-2.json";
        // Points the served guide at new banner and logo paths; the banner gets an .error file
        // beside it and the logo a copy of the existing logo, so only the logo is expected in the
        // cache.
        EguideServer.set(guide, "home_banner_image", "/media/banners/new-banner.png");
        EguideServer.set(guide, "nav_bar_icon", "/media/logos/new-logo.png");
        Files.createFile(EguideServer.data().resolve("media/banners/new-banner.png.error"));
        Files.copy(EguideServer.data().resolve("media/logos/logo.png"),
                EguideServer.data().resolve("media/logos/new-logo.png"));
        runUpdate();

        // The update still reaches version 3 even though the banner was not sent.
        await(() -> "3".equals(app().getDocVersion()));
        assertFalse(ImageCacher.getCacheImageFile(app(), "/media/banners/new-banner.png").exists());
        assertTrue(ImageCacher.getCacheImageFile(app(), "/media/logos/new-logo.png").exists());
    }

    @Test
    public void passwordWithQueryCharactersStillFetchesTheGuide() throws Exception {
        loggedIn();
        JsonObject users = EguideServer.read("users.json");
        // The password holds a space, an ampersand and a plus sign, which would split or change a
        // query string if sent unencoded.
        users.getAsJsonObject("doctor").addProperty("password", "let me&in+1");
        EguideServer.write("users.json", users);
        // The app's stored credentials are changed to match the server's before the update runs.
        app().getAccountManager().setLoggedIn("doctor", "let me&in+1", 1);
        runUpdate();

        await(() -> "3".equals(app().getDocVersion()));
    }

    @Test
    public void imageWithNoAddressInTheNewGuideDoesNotStopTheUpdate() throws Exception {
        loggedIn();
        String guide = "eguides/obstetrics-and-gynaecology-2.json";
        JsonObject json = EguideServer.read(guide);
        JsonObject labourWard = json.getAsJsonArray("sections").get(1).getAsJsonObject();
        // Appends an img tag with an empty src to the second section, at index 1.
        labourWard.addProperty("text", labourWard.get("text").getAsString() + "<p><img src=\"\"></p>");
        EguideServer.write(guide, json);
        runUpdate();

        await(() -> "3".equals(app().getDocVersion()));
    }

    @Test
    public void guideTheServerFailsToSendIsReportedAsAFailedUpdate() throws Exception {
        loggedIn();
        // This test expects an .error file beside the guide file to make the server fail on that
        // guide.
        Files.createFile(EguideServer.data().resolve("eguides/obstetrics-and-gynaecology-2.json.error"));
        boolean[] failed = new boolean[1];
        app().addUpdateListener(new EguideManager.EguideUpdateListener() {
            @Override
            public void onEguideUpdated(Eguide eguide, Eguide previousEguide) {
            }

            @Override
            public void onEguideUpdateFailed() {
                failed[0] = true;
            }
        });
        ServiceController<ContentUpdaterService> updater = runUpdate();

        await(() -> failed[0]);
        // The failed update still stops the service, and the doc version does not become 3.
        assertTrue(shadowOf(updater.get()).isStoppedBySelf());
        assertNotEquals("3", app().getDocVersion());
    }

    @Test
    public void emptyVersionAnswerGivesAnEmptyConfigAndTheNextCheckStillWorks() throws Exception {
        Files.createFile(EguideServer.data().resolve("media/empty.json"));
        // An empty body still yields a config, with no version number and status 200.
        EguideConfig empty = app().getJsonParser().getMainConfigJSON("https://eguides.example/media/empty.json");
        assertNull(empty.versionNumber);
        assertEquals(200, empty.statusCode);

        EguideConfig config = app().getJsonParser().getMainConfigJSON(ApiConstants.getEguideCurrentVersionJson(
                app().getAccountManager().generateCredentials("doctor", "letmein"), null));
        assertEquals("3", config.versionNumber);
    }

    @Test
    public void loggedOutWatcherFetchesNothing() throws Exception {
        runWatcher();
        // A fixed sleep followed by one idle gives any background fetch time to start a service
        // before the check that none started.
        Thread.sleep(500);
        await(() -> true);
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
