/*
 * Splash screen that waits for eguide content and then routes to the home grid or the login
 * screen. It registers itself as the application's eguide-loaded listener, then either starts a
 * one-second timer at once for a logged-in user or starts the section list task and waits for the
 * load callback to start that timer. When the timer ends, a stored login matching a wrapper eguide
 * or an existing login leads to HomeGridActivity, anything else to LoginActivity; a download error
 * goes straight to LoginActivity. Before each launch the wrapper extras are copied forward and a
 * tracking id is stored.
 */
package com.dorlezo.medicapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideUser;

import java.util.ArrayList;

/**
 * Activity shown while the eguide content loads,
 * then routes to the login or home screen
 */
public final class LoadingActivity extends BaseActivity implements EguideManager.EguideLoadedListener {

    private static final String TAG = "LoadingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_loading);

        app.addEguideLoadedListener(this);

        chooseContentLoaderByAppType();
    }

    //timer for delay
    private void startLoginTimer() {
        // The one-second delay runs on a background thread; the finally block removes the listener
        // and routes whether or not the sleep was interrupted.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    app.getCrashReportManager().captureError(e);
                    e.printStackTrace();
                } finally {
                    app.removeEguideLoadedListener();
                    chooseLoginType();
                }
            }
        }.start();
    }

    private void chooseLoginType() {
        // canLoadSavedUser has side effects, logging in a stored user, and runs first;
        // isUserLoggedIn is evaluated only when no stored user matched.
        if (canLoadSavedUser() || isUserLoggedIn())
            loginIntent(HomeGridActivity.class);
        else
            loginIntent(LoginActivity.class);
    }

    private boolean isUserLoggedIn() {
        // A "switch_eguide" extra makes an existing login count as logged out, so the user is sent
        // to LoginActivity.
        return app.getAccountManager().isLoggedIn() && !getIntent().hasExtra("switch_eguide");
    }

    private boolean canLoadSavedUser() {
        ArrayList<EguideUser> userList = app.getDatabaseHelper().getLoggedInEguides();

        // Without a "wrapper_eguide" extra no stored user can match, so this returns false. On a
        // slug match the loaded eguide is cleared and the stored credentials are logged in at the
        // default level. The eguide name comes from the extra, the institution name from the
        // stored user.
        Eguide eguide = (Eguide) getIntent().getSerializableExtra("wrapper_eguide");
        for (EguideUser eguideUser : userList) {
            if (eguide != null && eguideUser.slug.equals(eguide.slug)) {
                app.getEguideManager().eGuide = null;
                app.getAccountManager().setLoggedIn(eguideUser.username, eguideUser.password, ApiConstants.LEVEL_DEFAULT);
                app.preferences.setCurrentEguideSlug(eguideUser.slug);
                app.preferences.setCurrentEguideName(eguide.name);
                app.preferences.setInstitutionName(eguideUser.institutionName);
                return true;
            }
        }
        return false;
    }


    //Launches the given activity with the wrapper extras
    private  <T extends Activity> void loginIntent(Class<T> t) {
        Intent intent = new Intent(getApplicationContext(), t);

        addWrapperExtras(intent);

        setTrackerCode();

        startActivity(intent);
        finish();
    }

    private void setTrackerCode() {
        // The tracking id comes from the wrapper eguide if present, else from the loaded eguide;
        // with neither, the stored id is left unchanged.
        if (getIntent().getSerializableExtra("wrapper_eguide") != null) {
            Eguide eguide = (Eguide) getIntent().getSerializableExtra("wrapper_eguide");
            app.preferences.setTrackingId(eguide.getTrackingId());
        } else if (app.geteGuide() != null) {
            app.preferences.setTrackingId(app.geteGuide().getTrackingId());
        }
    }

    private void addWrapperExtras(Intent intent) {
        // Nothing is copied without a wrapper eguide; with one, "institution" is copied as well,
        // even when it is absent.
        if (getIntent().getSerializableExtra("wrapper_eguide") == null) return;

        intent.putExtra("wrapper_eguide", getIntent().getSerializableExtra("wrapper_eguide"));
        intent.putExtra("institution", getIntent().getSerializableExtra("institution"));
    }

    @Override
    public void onEguideLoaded() {
        startLoginTimer();
    }

    @Override
    public void onEguideDownloadError() {
        // A download error skips the timer and the saved-user check, going straight to login.
        loginIntent(LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeEguideLoadedListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added again on every resume and removed in onDestroy, so callbacks reach
        // this activity only while it is alive.
        app.addEguideLoadedListener(this);
    }

    private void chooseContentLoaderByAppType() {
        if (isUserLoggedIn()) {
            startLoginTimer();
        } else {
            // If starting the task throws IllegalStateException, the error is reported and the
            // timer starts directly instead of waiting for a load callback.
            try {
                PopulateSectionListTask downloadTask = new PopulateSectionListTask(app);
                downloadTask.execute();
            } catch (IllegalStateException e) {
                app.getCrashReportManager().captureError(e);
                e.printStackTrace();
                Log.d(TAG, "content already downloading");
                startLoginTimer();
            }
        }
    }
}
