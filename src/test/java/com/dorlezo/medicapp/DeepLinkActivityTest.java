/*
 * Tests that each start the test server with a logged-in level-1 user, open DeepLinkActivity with
 * a view link carrying one query parameter and an alert text, confirm the dialog it shows, and
 * check the activity it starts next. Section links are checked for a section in the bundled guide,
 * one in the server's newer version 3, one in neither, and for the offline case.
 */
package com.dorlezo.medicapp;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.dialog;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static com.dorlezo.medicapp.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.section.SectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Links from a push into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        loggedIn();
    }

    private static DeepLinkActivity open(String parameter, String value) {
        // The link carries only a query, for example ?section=labour-ward, with no scheme or host.
        Uri link = new Uri.Builder().appendQueryParameter(parameter, value).build();
        return launch(new Intent(Intent.ACTION_VIEW, link, app(), DeepLinkActivity.class)
                .putExtra(DeepLinkActivity.ALERT, "Have a look"));
    }

    private static void confirm(String title) {
        // press clicks the positive button and idles the main looper, so the click's follow-up has
        // run when this returns.
        press(dialog(title), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void webLinkOpensTheBrowserAfterOk() {
        open(DeepLinkActivity.PARAM_WEBLINK, "portal.example/news");
        confirm("Open web link");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/news", browser.getDataString());
    }

    @Test
    public void knownSectionOpensAfterOk() {
        open(DeepLinkActivity.PARAM_SECTION, "labour-ward");
        confirm("Notification");
        nextStarted(SectionActivity.class);
        assertEquals("labour-ward", app().getSection().slug);
    }

    @Test
    public void sectionOfTheServersNewerGuideOpensAfterTheUpdate() {
        open(DeepLinkActivity.PARAM_SECTION, "postnatal-care");
        confirm("Notification");
        nextStarted(SectionActivity.class);
        assertEquals("postnatal-care", app().getSection().slug);
        // Opening the section only after doc version 3 is loaded shows that the update ran before
        // the section was looked up.
        assertEquals("3", app().getDocVersion());
    }

    @Test
    public void unknownSectionAfterTheUpdateLeadsToTheLauncher() {
        open(DeepLinkActivity.PARAM_SECTION, "no-such-section");
        confirm("Notification");
        // When the section is missing even after updating to version 3, the next activity is
        // InstitutionGroupActivity, the launcher.
        nextStarted(InstitutionGroupActivity.class);
        assertEquals("3", app().getDocVersion());
    }

    @Test
    public void unknownSectionOfflineShowsNoConnection() {
        // With no active network, the activity is expected to report no connection instead of
        // updating.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DeepLinkActivity link = open(DeepLinkActivity.PARAM_SECTION, "no-such-section");
        TextView text = link.findViewById(R.id.tvText);
        await(() -> text.getText().toString().equals(link.getString(R.string.no_connection)));
        // The progress bar is hidden once the message shows.
        assertEquals(View.GONE, link.findViewById(R.id.progressBar).getVisibility());
    }
}
