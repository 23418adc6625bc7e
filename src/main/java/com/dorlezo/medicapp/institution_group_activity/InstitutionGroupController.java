/*
 * Loads the institution group feed in the background, falls back to a cached copy when the
 * download fails, and fills the fragment's expandable list with institutions as groups and their
 * eguide names as children. The fragment registers its list, error text, progress bar and retry
 * button first, and the background task then shows and hides those views, so it needs all four
 * set. Tapping a child sends the chosen eguide and its institution to LoadingActivity and closes
 * the current activity. institutionList, listDataHeader and listDataChild are filled by the task
 * and read by position in the click handler.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.LoadingActivity;
import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.InstitutionComparator;
import com.dorlezo.medicapp.models.InstitutionFeed;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.util.MyAsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class InstitutionGroupController
        implements InstitutionGroupFragment.WrapperViewManager {

    private final Activity activity;
    private ExpandableListView expandableListView;
    private ProgressBar progressBar;
    private TextView errorText;
    private Button retry;

    private List<Institution> institutionList;
    private final List<String> listDataHeader;
    /**
     * Maps each header name to its eguide names; the adapter reads headers for group order and
     * this map for each group's children.
     */
    private final HashMap<String, List<String>> listDataChild;

    public InstitutionGroupController(Activity activity) {
        this.activity = activity;
        this.listDataHeader = new ArrayList<String>(5);
        this.listDataChild = new HashMap<String, List<String>>();
    }

    @Override
    public void registerInstitutionList(ExpandableListView list) {
        this.expandableListView = list;

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                loadIntentWithExtras(groupPosition, childPosition);
                // Returning false tells the list the click was not consumed.
                return false;
            }
        });
    }

    private void loadIntentWithExtras(int groupPosition, int childPosition) {
        Intent intent = new Intent(activity, LoadingActivity.class);

        // groupPosition indexes institutionList directly because the headers were built from this
        // same sorted list in onPostExecute.
        Eguide eguide = institutionList.get(groupPosition).getEguide(childPosition);
        Institution institution = institutionList.get(groupPosition);

        intent.putExtra(InstitutionGroupActivity.EGUIDE_TAG, eguide);
        intent.putExtra(InstitutionGroupActivity.INSTITUTION_TAG, institution);

        // Carries the switch flag on to LoadingActivity only when this activity was itself started
        // with it.
        if (activity.getIntent().hasExtra(InstitutionGroupActivity.SWITCH_EGUIDE)) {
            intent.putExtra(InstitutionGroupActivity.SWITCH_EGUIDE, true);
        }

        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void getInstitutionList(String url) {
        new GetInstitutionsTask().execute(url);
    }

    @Override
    public void registerErrorView(TextView error) {
        this.errorText = error;
    }

    @Override
    public void registerProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void registerRetryButton(Button retry) {
        this.retry = retry;
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retry reloads only when hosted by InstitutionGroupActivity, showing the spinner
                // and hiding the error before the new task starts.
                if (activity instanceof InstitutionGroupActivity) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);

                    new GetInstitutionsTask().execute(ApiConstants
                            .getInstitutionGroupUrl(BuildConfig.INSTITUTION_SLUG));
                }
            }
        });
    }

    private class GetInstitutionsTask extends MyAsyncTask<String, Void, InstitutionFeed> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected InstitutionFeed doInBackground(String... params) {

            // Stays null if the download or parse throws, which triggers the cache fallback in the
            // finally block.
            InstitutionFeed feed = null;
            MedicApplication app = (MedicApplication) activity.getApplication();
            JSONParser jsonParser = app.getJsonParser();
            jsonParser.setUrl(params[0]);
            try {
                feed = jsonParser.getContentFromUrl(InstitutionFeed.class);
                // Saving the fresh feed gives a later failed download something to load. If only
                // this save throws, feed is already set and is still returned.
                jsonParser.saveContentJSONFile(feed, null, JSONParser.INSTITUTION);
            } catch (IOException | JsonSyntaxException
                    | NullPointerException | IllegalStateException e) {
                e.printStackTrace();
                CrashReportManager crashManager = CrashReportManager.getInstance();
                if (crashManager != null) {
                    crashManager.captureError(e);
                }
            } finally {
                // Fall back to the cached copy when the download yielded nothing
                if (feed == null) {
                    // Example: no network makes getContentFromUrl throw, feed stays null, and the
                    // file saved by an earlier successful run is loaded instead.
                    feed = getInstitutionFeed(jsonParser, feed);
                }
            }
            return feed;
        }

        /**
         * Returns the passed-in feed, null here, when no cached file exists.
         */
        private InstitutionFeed getInstitutionFeed(JSONParser jsonParser,
                                                   InstitutionFeed feed) {
            try {
                feed = jsonParser.loadContentFromFile(InstitutionFeed.class, null, JSONParser.INSTITUTION);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            return feed;
        }

        @Override
        protected void onPostExecute(InstitutionFeed feed) {
            progressBar.setVisibility(View.GONE);

            // A null feed means both the download and the cache failed, so the list is hidden and
            // the error and retry button are shown.
            if (feed == null) {
                expandableListView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                retry.setVisibility(View.VISIBLE);
            } else {
                expandableListView.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);

                // Only the first feed object is read.
                institutionList = feed.getObjects().get(0).getInstitutions();

                // Sorting before the loop fixes the group order that loadIntentWithExtras relies
                // on.
                Collections.sort(institutionList, new InstitutionComparator());

                for (Institution institution : institutionList) {
                    List<String> eguideNames = institution.eguideNames();

                    listDataHeader.add(institution.getName());
                    // Institutions with the same name share one map entry, and the last one put
                    // wins.
                    listDataChild.put(institution.getName(), eguideNames);
                }

                expandableListView.setAdapter(new ExpandableInstitutionsAdapter(activity,
                        listDataHeader, listDataChild));

                // Opens the first group only when the feed holds exactly one object and it
                // produced at least one institution.
                if (feed.getObjects().size() == 1 && !listDataHeader.isEmpty()) {
                    expandableListView.expandGroup(0);
                }
            }

            super.onPostExecute(feed);
        }
    }
}
