/*
 * Robolectric tests for LoginActivity against the running server. They cover a successful login
 * that stores the account, downloads the newer guide and opens the terms, and local and server
 * rejections. They also cover the request-access email, request access for a guide the server does
 * not know, and the first-launch walkthrough. loginScreen sets the walkthrough flag, so every test
 * except the walkthrough one lands directly on the login form.
 */
package com.dorlezo.medicapp.login_activity;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.home_grid_activity.TermsAndConditionsActivity;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.walkthrough.WalkthroughActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, request access and the first-run walkthrough.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Without WALKTHROUGH_DONE, the first launch starts WalkthroughActivity, as the last test
     * shows.
     */
    private LoginActivity loginScreen(Intent intent) {
        app().preferences.getSharedPreferences().edit().putBoolean(AppPreferences.WALKTHROUGH_DONE, true).apply();
        return launch(intent);
    }

    /**
     * Fills both fields and presses login, so a test only supplies the credentials.
     */
    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void rightPasswordStoresTheAccountDownloadsTheGuideAndOpensTheTerms() {
        // The bundled version 2 guide is loaded first, so the asserted version 3 and the
        // postnatal-care section show that login downloaded the server's guide.
        app().getEguideFromFile();
        LoginActivity login = loginScreen(new Intent(app(), LoginActivity.class));
        logIn(login, "consultant", "senior");

        Intent terms = nextStarted(TermsAndConditionsActivity.class);
        assertEquals("https://handbook.example/disclaimer/obstetrics-and-gynaecology-2/", terms.getStringExtra("url"));
        assertTrue(terms.getBooleanExtra("initial", false));
        assertTrue(app().getAccountManager().isLoggedIn());
        // The consultant account carries user level 2, and the saved login row records its
        // username.
        assertEquals(2, app().getAccountManager().getUserLevel());
        assertEquals("consultant", app().getDatabaseHelper().getLoggedInEguides().get(0).username);
        assertEquals(3, app().geteGuide().versionNumber);
        assertEquals("3", app().getDocVersion());
        assertTrue(app().geteGuide().getSectionMap().containsKey("postnatal-care"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsTheUserLoggedOut() {
        LoginActivity login = loginScreen(new Intent(app(), LoginActivity.class));
        // An empty password is rejected locally, so its toast is there at once. A wrong password
        // goes to the server, so that check waits for the toast. Neither logs the user in or
        // starts an activity.
        logIn(login, "doctor", "");
        assertEquals(login.getString(R.string.login_fields_required), ShadowToast.getTextOfLatestToast());

        logIn(login, "doctor", "wrong");
        await(() -> login.getString(R.string.wrong_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().getAccountManager().isLoggedIn());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void requestAccessOpensAnEmailToTheGuidesAccessAddress() {
        LoginActivity login = loginScreen(new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.btnRequestAccess).performClick();

        // The started intent carries the email intent in EXTRA_INTENT. That inner intent holds the
        // guide's access address and a subject built from the guide title.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"access@handbook.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Access request: Obstetrics and Gynaecology", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void requestAccessForAGuideTheServerLacksShowsAMessage() {
        // This guide has only a slug that the server lacks, so requesting access shows the error
        // toast and starts nothing.
        Eguide unknown = new Eguide();
        unknown.slug = "neonatology";
        LoginActivity login = loginScreen(new Intent(app(), LoginActivity.class)
                .putExtra(InstitutionGroupActivity.EGUIDE_TAG, unknown));
        login.findViewById(R.id.btnRequestAccess).performClick();

        await(() -> login.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void walkthroughShowsOnceOnTheFirstLaunch() {
        // On the first launch the walkthrough opens with six pages.
        launch(LoginActivity.class);
        WalkthroughActivity walkthrough = launch(nextStarted(WalkthroughActivity.class));
        ViewPager pager = walkthrough.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());

        // Take tour moves to page 1 and hides the popup, and skip finishes the walkthrough.
        walkthrough.findViewById(R.id.btnTakeTour).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, walkthrough.findViewById(R.id.tourPopup).getVisibility());
        walkthrough.findViewById(R.id.btnSkipTour).performClick();
        assertTrue(walkthrough.isFinishing());

        // A second launch starts nothing, which shows the walkthrough was recorded as done.
        launch(LoginActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
