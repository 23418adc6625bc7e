/*
 * Routes entry into the institution picker. An EXIT extra closes the screen straight away;
 * otherwise the screen hands off to LoadingActivity and finishes. It also sets up a custom action
 * bar with the information, favourites and back buttons hidden and records a screen view on start.
 * showFragment places InstitutionGroupFragment in the info_fragment container.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;

public class InstitutionGroupActivity extends BaseActivity {

    /**
     * Intent extra keys; the controller uses EGUIDE_TAG and INSTITUTION_TAG to pass the chosen
     * eguide and its institution to LoadingActivity, and copies SWITCH_EGUIDE forward when it is
     * present.
     */
    public static final String EGUIDE_TAG = "wrapper_eguide";
    public static final String INSTITUTION_TAG = "institution";
    public static final String SWITCH_EGUIDE = "switch_eguide";
    public static final String EXIT = "exit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_fragment);
        setupActionBar();

        // Checked before the routing below, so a launch carrying EXIT ends without starting
        // LoadingActivity.
        if (getIntent().hasExtra(EXIT)) {
            finish();
            return;
        }

        // Both branches start LoadingActivity and finish this screen, so the outcome is the same
        // whatever the login state or SWITCH_EGUIDE extra.
        if (app.getAccountManager().isLoggedIn() && !getIntent().hasExtra(SWITCH_EGUIDE)) {
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void showFragment() {
        getFragmentManager().beginTransaction()
                .add(R.id.info_fragment, InstitutionGroupFragment.newInstance())
                .commit();
    }

    @Override
    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);

        setupActionBarViews();

        // INVISIBLE rather than GONE keeps the hidden buttons' space in the custom bar layout.
        holder.ibInformation.setVisibility(View.INVISIBLE);
        holder.ibFavourites.setVisibility(View.INVISIBLE);
        holder.ibBack.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        setTracker(false);
        app.getAnalyticsManager().trackScreen("Switch Eguide");
        super.onStart();
    }
}
