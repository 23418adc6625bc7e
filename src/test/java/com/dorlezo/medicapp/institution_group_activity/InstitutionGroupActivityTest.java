/*
 * Robolectric tests for InstitutionGroupActivity, which lists institutions and their guides from
 * the server and falls back to a cached copy. showList launches the activity, takes the
 * LoadingActivity that the launch starts, then calls showFragment to bring up the list. awaitList
 * waits until the list view exists, is visible and has an adapter, since loading is asynchronous.
 */
package com.dorlezo.medicapp.institution_group_activity;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.EguideServer;

/**
 * The institution list, from the server or its cached copy, and a guide picked from it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstitutionGroupActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Consuming the LoadingActivity start here means later nextStarted calls see only what the
     * test itself triggers.
     */
    private static InstitutionGroupActivity showList() {
        InstitutionGroupActivity activity = launch(InstitutionGroupActivity.class);
        nextStarted(LoadingActivity.class);
        activity.showFragment();
        return activity;
    }

    /**
     * The list view may not exist until the fragment's view is built, hence the null check inside
     * the wait.
     */
    private static ExpandableListAdapter awaitList(InstitutionGroupActivity activity) {
        await(() -> {
            ExpandableListView list = activity.findViewById(R.id.expandable_list_view_institutions);
            return list != null && list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter() != null;
        });
        return ((ExpandableListView) activity.findViewById(R.id.expandable_list_view_institutions)).getExpandableListAdapter();
    }

    @Test
    public void institutionsAreListedBySlugAndAPickedGuideLogsItsSavedUserIn() {
        InstitutionGroupActivity activity = showList();
        ExpandableListAdapter institutions = awaitList(activity);
        // The first institution comes first, and its second guide is Obstetrics and Gynaecology.
        assertEquals("City Clinic", institutions.getGroup(0));
        assertEquals("Rotunda Hospital", institutions.getGroup(1));
        assertEquals("Obstetrics and Gynaecology", institutions.getChild(0, 1));

        ExpandableListView list = activity.findViewById(R.id.expandable_list_view_institutions);
        // Flat position 2 counts group 0's header and its first child before it, so it lands on
        // the guide checked above. LoadingActivity receives both the guide and the institution as
        // serializable extras.
        list.performItemClick(null, 2, 2);
        Intent loading = nextStarted(LoadingActivity.class);
        assertEquals("obstetrics-and-gynaecology-2",
                ((Eguide) loading.getSerializableExtra(InstitutionGroupActivity.EGUIDE_TAG)).slug);
        assertEquals("City Clinic",
                ((Institution) loading.getSerializableExtra(InstitutionGroupActivity.INSTITUTION_TAG)).getName());

        // With a saved login row for that guide and institution, LoadingActivity goes straight to
        // the home grid. It restores the username and institution name from the saved row.
        app().getDatabaseHelper().addLoggedInEguide("obstetrics-and-gynaecology-2", "doctor", "letmein", "City Clinic");
        launch(loading);
        nextStarted(HomeGridActivity.class);
        assertEquals("doctor", app().getAccountManager().getUsername());
        assertEquals("City Clinic", app().preferences.getInstitutionName());
    }

    @Test
    public void withoutTheServerOrACopyTheErrorAndRetryShowThenTheCopyIsUsed() throws Exception {
        // Removing institutions.json on the server, with no cached copy yet, leaves only the error
        // and the retry button showing.
        Files.delete(EguideServer.data().resolve("institutions.json"));
        InstitutionGroupActivity activity = showList();
        await(() -> activity.findViewById(R.id.error) != null
                && activity.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRetry).getVisibility());

        // Reset restores the server data, so retry loads the list. A second removal then shows
        // that a fresh screen still lists the first institution from the copy saved by that load.
        EguideServer.reset();
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals("City Clinic", awaitList(activity).getGroup(0));

        Files.delete(EguideServer.data().resolve("institutions.json"));
        assertEquals("City Clinic", awaitList(showList()).getGroup(0));
    }
}
