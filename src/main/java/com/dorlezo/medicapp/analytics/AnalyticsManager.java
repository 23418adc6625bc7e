/*
 * Sends screen and event hits to Google Analytics through one Tracker that is created lazily from
 * the current tracking id. The id starts as the string resource read in the constructor and can be
 * replaced through setTrackingId, which drops the cached tracker so that the next hit builds a new
 * one for the new id. Both tracking methods set the screen name on the shared tracker before
 * sending, so that name stays on the tracker for later hits.
 */
package com.dorlezo.medicapp.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlezo.medicapp.R;

public class AnalyticsManager implements IAnalyticsManager {

    private final GoogleAnalytics googleAnalytics;
    /**
     * Null until first use and again after setTrackingId; getTracker rebuilds it from trackingId.
     */
    private Tracker tracker;
    private String trackingId;

    public AnalyticsManager(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        trackingId = context.getString(R.string.ga_trackingId);
    }

    public Tracker getTracker() {
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(trackingId);
        }
        return tracker;
    }

    /**
     * Sets the Google Analytics tracking id to be used.
     *
     * @param trackingId the trackingId
     */
    @Override
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        // Dropping the cached tracker is what makes the new id take effect; without it, later hits
        // would still go to the old id.
        tracker = null;
    }

    @Override
    public void trackEvent(String screenName, String category, String action, String label) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(label)
                .setCategory(category)
                .build());
    }

    @Override
    public void trackScreen(String screen) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
