/*
 * Downloads and parses a SimpleEguideResource from the URL passed as the first parameter, using
 * the application's shared JSON parser. Any exception is reported to the crash manager and gives a
 * null result. onPostExecute adds nothing to the default, so a caller that needs the result must
 * override it.
 */
package com.dorlezo.medicapp.content_update;

import android.os.AsyncTask;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.SimpleEguideResource;
import com.dorlezo.medicapp.parsers.JSONParser;

public class SimpleEguideResourceTask extends AsyncTask<String, Void, SimpleEguideResource> {

    private MedicApplication application;
    public static PopulateSectionListTask populateSectionListTask;

    public SimpleEguideResourceTask(MedicApplication application) {
        this.application = application;
    }

    public SimpleEguideResourceTask() {
    }

    @Override
    protected SimpleEguideResource doInBackground(String... params) {
        try {
            JSONParser json = application.getJsonParser();
            // The shared parser must have its URL set before getContentFromUrl reads from it.
            json.setUrl(params[0]);
            return json.getContentFromUrl(SimpleEguideResource.class);
        } catch (Exception e) {
            application.getCrashReportManager().captureError(e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(SimpleEguideResource simpleEguideResource) {
        super.onPostExecute(simpleEguideResource);
    }
}
