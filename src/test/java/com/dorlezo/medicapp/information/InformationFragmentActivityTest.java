/*
 * Robolectric tests for InformationFragmentActivity with a running server and a logged-in user.
 * They cover the menu order and what each entry opens, the About screen's versions, change log and
 * logout, and the path from an About logout back to the terms. They also cover the Settings list's
 * font size, push switch and notification history. Fragment changes are posted to the main looper,
 * so the helpers idle it after each click before shown() reads the fragment in the info_fragment
 * container.
 */
package com.dorlezo.medicapp.information;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.dialog;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.dorlezo.medicapp.home_grid_activity.TermsAndConditionsActivity;
import com.dorlezo.medicapp.information.settings.SettingsFragment;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.InfoMenuItem;
import com.dorlezo.medicapp.models.PushNotification;
import com.dorlezo.medicapp.section.SectionActivity;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The information menu, About and log out, and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentActivityTest {

    private InformationFragmentActivity info;

    @Before
    public void setUp() {
        TestSupport.startServer();
        loggedIn();
        info = launch(InformationFragmentActivity.class);
        // Idling lets the activity's first fragment commit before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever fragment currently fills the container. Callers cast it to the type that
     * the last choose should have shown.
     */
    private Fragment shown() {
        return info.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
    }

    /**
     * Reads each InfoMenuItem's text in adapter order. choose and the order assertion both rely on
     * this.
     */
    private List<String> menu() {
        ListView list = info.findViewById(R.id.lvInformation);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((InfoMenuItem) list.getAdapter().getItem(i)).text);
        }
        return labels;
    }

    /**
     * Finds the row by its label, so tests follow the menu's real order. A label missing from the
     * menu yields position -1.
     */
    private void choose(String label) {
        int position = menu().indexOf(label);
        ((ListView) info.findViewById(R.id.lvInformation)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens Settings again on each call and returns the SettingsFragment's list. The tests use row
     * 0 for font size, row 1 for the push switch and row 2 for notification history.
     */
    private ListView settingsList() {
        choose("Settings");
        return ((SettingsFragment) shown()).getListView();
    }

    private void chooseSetting(int position) {
        settingsList().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuListsTheGuidesInformationInOrderAndOpensEachEntry() {
        assertEquals(List.of("Introduction", "Terms and Conditions", "How to use this guide", "Contributors",
                "About", "Settings"), menu());

        // Terms and Conditions opens SectionActivity with the current section named DISCLAIMER.
        // Contributors also opens SectionActivity, by slug. Introduction instead swaps in a
        // fragment whose WebView shows the text.
        choose("Terms and Conditions");
        nextStarted(SectionActivity.class);
        assertEquals(InformationFragmentActivity.DISCLAIMER, app().getSection().name);
        SectionActivity terms = launch(SectionActivity.class);
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webViewContent)).getLastLoadDataWithBaseURL().data
                .contains("Clinical judgement comes first"));

        choose("Contributors");
        nextStarted(SectionActivity.class);
        assertEquals("contributors", app().getSection().slug);

        choose("Introduction");
        WebView intro = shown().getView().findViewById(R.id.tvIntro);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("gathers the unit's"));
    }

    @Test
    public void aboutShowsVersionsAndChangeLogAndLogsOut() {
        // A saved login row is added first, so the logout's clearing of getLoggedInEguides can be
        // seen.
        app().getDatabaseHelper().addLoggedInEguide(BuildConfig.EGUIDE_SLUG, "doctor", "letmein", "City Clinic");
        choose("About");
        View about = shown().getView();
        // A load time of zero would format to the epoch year, so the absence of 1970 shows that
        // the guide's load date was set.
        assertEquals("4.6.3", ((TextView) about.findViewById(R.id.tvCurrentAppVersion)).getText().toString());
        assertEquals("CMS version: 2", ((TextView) about.findViewById(R.id.tvCmsDocVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvChangeLog)).getText().toString().contains("Version 2"));
        assertFalse(((TextView) about.findViewById(R.id.tvDocLoadDate)).getText().toString().contains("1970"));

        about.findViewById(R.id.btnLogout).performClick();
        assertFalse(app().getAccountManager().isLoggedIn());
        assertTrue(app().getDatabaseHelper().getLoggedInEguides().isEmpty());
        nextStarted(LoginActivity.class);
    }

    @Test
    public void afterLogoutFromAboutTheNextLoginShowsTheTermsAgain() {
        choose("About");
        shown().getView().findViewById(R.id.btnLogout).performClick();
        // The walkthrough flag is set so the login screen opens directly instead of starting
        // WalkthroughActivity. Logging in again after the About logout then leads to the terms
        // screen rather than home.
        app().preferences.getSharedPreferences().edit().putBoolean(AppPreferences.WALKTHROUGH_DONE, true).apply();
        LoginActivity login = launch(nextStarted(LoginActivity.class));
        ((EditText) login.findViewById(R.id.etUsername)).setText("doctor");
        ((EditText) login.findViewById(R.id.etPassword)).setText("letmein");
        login.findViewById(R.id.btnLogin).performClick();
        nextStarted(TermsAndConditionsActivity.class);
    }

    @Test
    public void fontSizeIsStoredAndTheSampleFollows() {
        chooseSetting(0);
        View settings = shown().getView();
        Button large = settings.findViewById(R.id.bt_settings_large);
        large.performClick();

        // The large button stores size 20 and switches its own background to the active drawable
        // while small keeps the plain one. The sample's child text is compared in pixels, which
        // match 20 at the test's default density.
        assertEquals(20, app().preferences.getTextSize());
        assertEquals(R.drawable.buttonactive, shadowOf(large.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button,
                shadowOf(settings.findViewById(R.id.bt_settings_small).getBackground()).getCreatedFromResId());
        ExpandableListView sample = settings.findViewById(R.id.expandable_list_view_settings);
        TextView text = (TextView) sample.getExpandableListAdapter().getChildView(0, 0, true, null, sample);
        assertEquals(20f, text.getTextSize(), 0.01f);
    }

    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        ListView list = settingsList();
        // Row 1 of the settings list is the Switch itself. Two clicks turn push off and then back
        // on through the shared push manager.
        Switch toggle = (Switch) list.getAdapter().getView(1, null, list);
        toggle.performClick();
        assertFalse(UAirship.shared().getPushManager().isPushEnabled());
        toggle.performClick();
        assertTrue(UAirship.shared().getPushManager().isPushEnabled());
    }

    @Test
    public void notificationHistoryListsTheGuidesNotificationsNewestFirst() {
        // Three notifications are stored, two for this guide. The history filters by EGUIDE_SLUG
        // and sorts by time, so it lists 2000 before 1000. The entry at 3000 is the newest overall
        // but is left out.
        MedicAppSQLiteHelper db = new MedicAppSQLiteHelper(app());
        db.addNotification("Clinic moved", BuildConfig.EGUIDE_SLUG, 1000);
        db.addNotification("New protocol", BuildConfig.EGUIDE_SLUG, 2000);
        db.addNotification("Other guide", "neonatology", 3000);
        chooseSetting(2);

        ListView history = shown().getView().findViewById(android.R.id.list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("New protocol", ((PushNotification) history.getAdapter().getItem(0)).getMessage());
        // Clicking the first row opens a "Notification" dialog showing that message.
        history.performItemClick(null, 0, 0);
        assertEquals("New protocol", shadowOf(dialog("Notification")).getMessage().toString());
    }

    @Test
    public void emptyNotificationHistoryShowsTheEmptyText() {
        // With no notifications stored, the list's empty view is shown and no dialog opens.
        chooseSetting(2);
        assertEquals(View.VISIBLE, shown().getView().findViewById(android.R.id.empty).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
