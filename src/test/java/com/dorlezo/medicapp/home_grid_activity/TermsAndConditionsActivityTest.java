/*
 * Robolectric tests for TermsAndConditionsActivity opened as after a first login, with the
 * "initial" extra and the disclaimer URL. showTerms loads the bundled guide, logs the doctor in
 * and launches the screen. It then waits for the disclaimer to load before each test accepts or
 * rejects it. Accepting stores the terms version and opens the home grid, while rejecting logs the
 * user out and opens the login screen.
 */
package com.dorlezo.medicapp.home_grid_activity;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.login_activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The disclaimer from the server, accepted or rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsActivityTest {

    /**
     * Set freshly by showTerms before each test.
     */
    private TermsAndConditionsActivity terms;

    @Before
    public void showTerms() {
        TestSupport.startServer();
        app().getEguideFromFile();
        app().getAccountManager().setLoggedIn("doctor", "letmein", 1);
        terms = launch(new Intent(app(), TermsAndConditionsActivity.class)
                .putExtra("url", "https://handbook.example/disclaimer/obstetrics-and-gynaecology-2/")
                .putExtra("initial", true));
        // Waiting for the accept button orders the WebView check after the server's disclaimer has
        // loaded.
        await(() -> terms.accept.getVisibility() == View.VISIBLE);
        WebView text = terms.findViewById(R.id.wv_termsconditions);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
        assertEquals(View.VISIBLE, terms.reject.getVisibility());
    }

    @Test
    public void acceptStoresTheTermsVersionAndOpensHome() {
        terms.accept.performClick();
        // The stored terms version is the disclaimer's modified value, saved under the guide slug,
        // and the user stays logged in.
        assertEquals("2026-11-01T09:00:00", app().preferences.getTermsVersion("obstetrics-and-gynaecology-2"));
        nextStarted(HomeGridActivity.class);
        assertTrue(app().getAccountManager().isLoggedIn());
    }

    @Test
    public void rejectLogsOutAndOpensLogin() {
        terms.reject.performClick();
        assertFalse(app().getAccountManager().isLoggedIn());
        nextStarted(LoginActivity.class);
    }
}
