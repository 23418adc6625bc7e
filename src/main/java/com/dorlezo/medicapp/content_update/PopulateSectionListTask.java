/*
 * Loads the stored eguide from file in the background and installs its section and asset maps on
 * the EguideManager. It returns true on success, or false after reporting any exception, including
 * one thrown when no guide was loaded. Afterwards it clears the manager's update-in-progress flag
 * on the main thread, whatever the outcome.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.models.Eguide;

public class PopulateSectionListTask extends AsyncTask<Void, Void, Boolean> {
    private MedicApplication application;

    public PopulateSectionListTask(MedicApplication application) {
        this.application = application;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            application.getEguideFromFile();
            EguideManager eguideManager = application.getEguideManager();
            Eguide loadedEguide = eguideManager.geteGuide();

            // Both maps are replaced as a whole with the ones taken from the loaded guide, not
            // merged.
            eguideManager.allSections = loadedEguide.getSectionMap();
            eguideManager.allAssets = loadedEguide.getAssetMap();

            return true;

        } catch (Exception e) {
            application.getCrashReportManager().captureError(e);
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Cleared even when loading failed, so later version checks are not blocked.
        application.getEguideManager().isUpdateInProgress = false;
    }
}
