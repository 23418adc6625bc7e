/*
 * Hosts the information screens. It starts with InformationListFragment and swaps in other
 * fragments through showFragment, while the two start methods open SectionActivity after storing
 * the chosen Section on the application object. Both onCreate and onResume redirect to
 * HomeGridActivity when no eGuide is in memory. The action bar's back button closes the activity
 * when the fragment back stack is empty, and otherwise pops it.
 */
package com.dorlezo.medicapp.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.information.information_fragments.InformationListFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

import java.util.List;

/**
 * Activity that hosts the information fragments.
 */
public class InformationFragmentActivity extends BaseActivity {
    /**
     * section name used to display the disclaimer
     */
    public static final String DISCLAIMER = "com.dorlezo.medicapp.disclaimer";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_fragment);

        setupActionBar();

        // Redirects when no eGuide is loaded; the list fragment is still added below, because this
        // branch does not return early.
        if (!isEguideInMemory()) {
            loadIntent(HomeGridActivity.class, true);
        }

        showFragment(new InformationListFragment(), false);
    }


    /**
     * If addToBackStack is true, the screen goes on the back stack. If false, one back-stack entry
     * is popped first, so that screen is not stacked.
     */
    public void showFragment(Fragment screen, boolean addToBackStack) {
        // Replace removes whatever fragment was in info_fragment, with a fade transition.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.info_fragment, screen);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        } else {
            // When not stacking, the top back-stack entry is popped so that back does not return
            // to the replaced screen; on an empty stack the pop does nothing.
            getSupportFragmentManager().popBackStack();
        }

        transaction.commit();
    }

    public void startTCSectionActivity() {
        // SectionActivity receives its section through the application rather than the intent, so
        // the section must be set before startActivity; here a bare Section named DISCLAIMER is
        // used.
        Section agreement = new Section();
        agreement.name = DISCLAIMER;
        app.setSection(agreement);
        startActivity(new Intent(getApplicationContext(), SectionActivity.class));
    }

    public void startInfoSectionActivity(Section section) {
        app.setSection(section);
        startActivity(new Intent(getApplicationContext(), SectionActivity.class));
    }


    public List<Section> getIntroSectionsFromEguide() {
        return app.getInfoSections();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Always inflates activity_information_fragment, whatever layout id is passed in.
        super.setContentView(R.layout.activity_information_fragment);
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        holder.ibBack.setVisibility(View.VISIBLE);
        holder.ibBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With no fragment pushed, back finishes the activity directly; otherwise normal
                // back handling pops the top fragment.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
        // INVISIBLE hides the information button but keeps its space in the bar.
        holder.ibInformation.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        // Tracking is enabled and the screen reported before the superclass onStart runs.
        setTracker(true);
        app.getAnalyticsManager().trackScreen("Information Screen");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the eGuide check each time the activity returns to the foreground.
        if (!isEguideInMemory()) {
            loadIntent(HomeGridActivity.class, true);
        }

    }
}
