/*
 * Fetches an EguideConfig in the background from the URL given as the first parameter. On the main
 * thread it then passes the config to the listener, together with whether a content update is
 * allowed. setApplication and setListener must both be called before execute, because
 * doInBackground and onPostExecute use them unchecked.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.models.EguideConfig;

public class LoadMainConfigJsonTask extends AsyncTask<String, Void, EguideConfig> {

    private static final String TAG = "CheckDocumentVersionTask";
    DocumentVersionCheckedListener documentVersionCheckedListener;
    private MedicApplication app;

    @Override
    protected EguideConfig doInBackground(String... params) {
        return app.getJsonParser().getMainConfigJSON(params[0]);
    }


    @Override
    protected void onPostExecute(EguideConfig config) {
        super.onPostExecute(config);
        documentVersionCheckedListener.onDocumentVersionChecked(config, canUpdateContent(config));
    }

    public LoadMainConfigJsonTask setApplication(MedicApplication app) {
        this.app = app;
        return this;
    }

    public LoadMainConfigJsonTask setListener(DocumentVersionCheckedListener listener) {
        this.documentVersionCheckedListener = listener;
        return this;
    }

    /**
     * Allows an update only when the config carries a version and every guard passes. The version
     * must differ from the current document version, the app must not be out of date, no update
     * may be in progress, and the enable_content_updates resource must be true. For example,
     * version "5" against current "4" gives true if the other guards pass.
     */
    public boolean canUpdateContent(EguideConfig newConfig) {
        if (newConfig.versionNumber == null)
            return false;

        return (!newConfig.versionNumber.equals(app.getDocVersion()) &&
                !app.preferences.isAppOutOfDate() &&
                !app.getEguideManager().isUpdateInProgress &&
                app.getApplicationContext().getResources().getBoolean(R.bool.enable_content_updates));
    }

    public interface DocumentVersionCheckedListener {
        void onDocumentVersionChecked(EguideConfig newConfig, boolean canUpdate);
    }
}
