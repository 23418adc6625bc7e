/*
 * Robolectric tests that drive HomeGridActivity against the EguideServer run by TestSupport, with
 * a user already logged in. They cover the section grid and opening a section, and reloading a
 * cached guide that failed to parse. They also cover the search box, app and APK update prompts, a
 * guide update run through ContentUpdaterService, a forced logout after a server-side password
 * change, changed terms, and the error reporting opt-in. Each test edits the server's JSON files
 * before launching, so the checks the activity runs when it starts read those values. Most tests
 * first pin the server guide at version 2 so that no guide update starts and interferes.
 */
package com.dorlezo.medicapp.home_grid_activity;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.dialog;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static com.dorlezo.medicapp.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.content_update.ContentUpdaterService;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.section.SectionActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.EguideServer;

/**
 * The home grid and the checks it runs on resume, and the error reporting opt-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGridActivityTest {

    /**
     * Runs before every test: it starts the server, then marks a user as logged in so the home
     * screen behaves as it does for a signed-in account.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        loggedIn();
    }

    /** The server's guide at the bundled version, so no update starts. */
    private static void serverGuideIsCurrent() throws Exception {
        // Sets version_number in the server's guide file to 2. The newer-guide test skips this and
        // so sees version 3 downloaded.
        EguideServer.set("eguides/obstetrics-and-gynaecology-2.json", "version_number", "2");
    }

    /**
     * Builds each cell from the adapter with no recycled view and reads its text label, so the
     * labels come back in adapter order without the grid having to lay out or scroll.
     */
    private static List<String> cellNames(HomeGridActivity home) {
        GridView grid = home.findViewById(R.id.gv_sections);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.grid_item_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void gridShowsTheSectionsOfTheUsersLevelWithIconsAndOpensOne() throws Exception {
        serverGuideIsCurrent();
        HomeGridActivity home = launch(HomeGridActivity.class);
        // The expected list pins both the order and the count, so a section from another level
        // showing up in the grid would fail here.
        assertEquals(List.of("Antenatal care", "Labour ward", "Gynaecology"), cellNames(home));
        GridView grid = home.findViewById(R.id.gv_sections);
        ImageView icon = grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_item_image);
        // The icon for position 1 arrives asynchronously, so the test waits until both the file in
        // the app's files directory and the ImageView's drawable exist instead of checking at
        // once.
        await(() -> new File(app().getFilesDir(), "labour-ward.png").exists() && icon.getDrawable() != null);
        // Passes position 0's view as the recycled view for position 1, so the asserted text
        // colour must be set again on rebinding rather than left over from the first cell.
        TextView recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid)
                .findViewById(R.id.grid_item_text);
        assertEquals(Color.parseColor("#1976D2"), recycled.getCurrentTextColor());

        // Clicks position 1, the second label above. The app records that section as current
        // before SectionActivity starts, which is why its slug can be read from app() afterwards.
        grid.performItemClick(null, 1, 1);
        nextStarted(SectionActivity.class);
        assertEquals("labour-ward", app().getSection().slug);
    }

    @Test
    public void aGuideThatFailedToLoadIsLoadedAgainOnResume() throws Exception {
        serverGuideIsCurrent();
        // Keeps the good cache bytes, then writes a lone "{" so parsing fails. Clearing the
        // in-memory guide forces the activity to read the broken file.
        Path cache = new File(app().getFilesDir(), "cache.json").toPath();
        byte[] guide = Files.readAllBytes(cache);
        Files.write(cache, "{".getBytes());
        app().getEguideManager().eGuide = null;
        // Built with an ActivityController rather than launch so that the same activity instance
        // can be paused and resumed below.
        ActivityController<HomeGridActivity> home = Robolectric.buildActivity(HomeGridActivity.class).setup();
        await(() -> home.get().findViewById(R.id.pageStatus).getVisibility() == View.VISIBLE);

        // With the original bytes restored, pause and resume makes the activity load the guide
        // again, and the grid replaces the page status with three cells.
        Files.write(cache, guide);
        home.pause().resume();
        await(() -> home.get().findViewById(R.id.gv_sections).getVisibility() == View.VISIBLE);
        assertEquals(3, cellNames(home.get()).size());
    }

    @Test
    public void searchBoxNeedsThreeLettersThenOpensTheSearch() throws Exception {
        serverGuideIsCurrent();
        HomeGridActivity home = launch(HomeGridActivity.class);
        EditText search = home.findViewById(R.id.editSearch);
        // "ab" has two letters, under the minimum of three, so only a toast appears. "uterus"
        // passes and is forwarded to SectionActivity as the searchTerm extra.
        search.setText("ab");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search requires minimum 3 letters", ShadowToast.getTextOfLatestToast());

        search.setText("uterus");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("uterus", nextStarted(SectionActivity.class).getStringExtra("searchTerm"));
    }

    @Test
    public void newerAppVersionOnTheServerAsksForTheUpdate() throws Exception {
        serverGuideIsCurrent();
        // The server reports app version 4.7.0, newer than the installed app. Accepting the prompt
        // opens the store link with ACTION_VIEW and also records the app as out of date in
        // preferences.
        EguideServer.set("app_version.json", "App_Version_Number", "4.7.0");
        launch(HomeGridActivity.class);

        AlertDialog update = dialog(app().getString(R.string.apk_update));
        press(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://portal.example/app", store.getDataString());
        assertTrue(app().preferences.isAppOutOfDate());
    }

    @Test
    public void newerApkOnTheServerIsDownloadedThenOfferedForInstall() throws Exception {
        serverGuideIsCurrent();
        EguideServer.set("app_version.json", "App_Version_Number", "4.7.0");
        // With an App_url as well, a different prompt appears. The APK is downloaded into the
        // app's external downloads folder under the guide slug plus "_update.apk" before the
        // prompt shows.
        EguideServer.set("app_version.json", "App_url", "https://eguides.example/media/app/medicapp.apk");
        File downloads = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        launch(HomeGridActivity.class);

        AlertDialog prompt = dialog(app().getString(R.string.apk_update_title));
        File apk = new File(downloads, "obstetrics-and-gynaecology-2_update.apk");
        // Comparing lengths with the server's file confirms the download completed rather than
        // stopping partway.
        assertEquals(new File("stubs/server/data/media/app/medicapp.apk").length(), apk.length());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void noActiveNetworkIsNotWorthAnUpdate() {
        // A null active network means there is no connection, so isNetworkUpdateWorthy must return
        // false. No activity is needed for this check.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(app().isNetworkUpdateWorthy());
    }

    @Test
    public void newerGuideOnTheServerIsDownloadedAndTheGridRefilled() {
        // The guide is not pinned here, so the server's newer guide makes the activity start
        // ContentUpdaterService. Robolectric only records started services, so the test waits for
        // the intent and runs the service by hand.
        HomeGridActivity home = launch(HomeGridActivity.class);
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent update = shadowOf(app()).getNextStartedService();
        assertEquals(ContentUpdaterService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(ContentUpdaterService.class, update).create().startCommand(0, 1);

        // Once the service finishes, the dialog names version 3 and the doc version becomes "3".
        // The already-open grid is refilled and now includes a section that the version 2 grid
        // lacked.
        AlertDialog done = dialog("Content update");
        assertTrue(String.valueOf(shadowOf(done).getMessage()).contains("version 3"));
        assertEquals("3", app().getDocVersion());
        assertTrue(cellNames(home).contains("Postnatal care"));
    }

    @Test
    public void passwordChangedOnTheServerForcesALogout() throws Exception {
        // Changing the doctor's password in users.json makes the stored credentials stale.
        // Confirming the force-logout dialog clears the login and opens LoginActivity.
        JsonObject users = EguideServer.read("users.json");
        users.getAsJsonObject("doctor").addProperty("password", "changed");
        EguideServer.write("users.json", users);
        launch(HomeGridActivity.class);

        press(dialog(app().getString(R.string.forceLogoutMessage)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(app().getAccountManager().isLoggedIn());
        nextStarted(LoginActivity.class);
    }

    @Test
    public void changedTermsOnTheServerOpenTheTermsScreen() throws Exception {
        serverGuideIsCurrent();
        // Giving the server's disclaimer a different modified value from the stored terms version
        // makes the activity ask the user about new terms. Confirming opens
        // TermsAndConditionsActivity with the disclaimer URL.
        EguideServer.set("disclaimers/obstetrics-and-gynaecology-2.json", "modified", "2026-12-15T09:00:00");
        launch(HomeGridActivity.class);

        press(dialog("Terms and Condition Update"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://handbook.example/disclaimer/obstetrics-and-gynaecology-2/",
                nextStarted(TermsAndConditionsActivity.class).getStringExtra("url"));
    }

    @Test
    public void errorsAreReportedOnlyAfterTheUserSaysYes() throws Exception {
        serverGuideIsCurrent();
        // Clearing the crash-reporting preferences removes any earlier answer, so the opt-in
        // question is asked again on launch.
        app().getSharedPreferences("crash-reporting", 0).edit().clear().apply();
        launch(HomeGridActivity.class);
        AlertDialog question = dialog("Error reporting");
        // An error captured while the question is still unanswered writes nothing under the
        // reporting log tag.
        app().getCrashReportManager().captureError(new IllegalStateException("before"));
        assertTrue(ShadowLog.getLogsForTag("Raven").isEmpty());

        // After the user says yes, the first logged entry is "after", which shows that the
        // "before" error was dropped rather than queued.
        press(question, DialogInterface.BUTTON_POSITIVE);
        app().getCrashReportManager().captureError(new IllegalStateException("after"));
        assertNotNull(ShadowLog.getLogsForTag("Raven").get(0).throwable);
        assertEquals("after", ShadowLog.getLogsForTag("Raven").get(0).throwable.getMessage());
    }

    @Test
    public void refusedErrorReportingStaysOffAndIsNotAskedAgain() throws Exception {
        serverGuideIsCurrent();
        app().getSharedPreferences("crash-reporting", 0).edit().clear().apply();
        launch(HomeGridActivity.class);
        // After the user says no, a captured error is not logged. Launching again shows no
        // question, so the refusal is remembered.
        press(dialog("Error reporting"), DialogInterface.BUTTON_NEGATIVE);
        app().getCrashReportManager().captureError(new IllegalStateException("refused"));
        assertTrue(ShadowLog.getLogsForTag("Raven").isEmpty());

        launch(HomeGridActivity.class);
        assertNull(TestSupport.find("Error reporting"));
    }
}
