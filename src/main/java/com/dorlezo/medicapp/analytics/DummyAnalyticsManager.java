/*
 * Implements the analytics interface without sending anything: each call only prints a line to
 * standard output, and the tracking id is not kept.
 */
package com.dorlezo.medicapp.analytics;

public class DummyAnalyticsManager implements IAnalyticsManager {

    @Override
    public void setTrackingId(String trackingId) {
        System.out.println("Tracking id set to " + trackingId);
    }

    @Override
    public void trackEvent(String screenName, String category, String action, String label) {
        // Only the action is printed; screen name, category and label are ignored.
        System.out.println("tracking event " + action);
    }

    @Override
    public void trackScreen(String screen) {
        System.out.println("Tracking screen " + screen);
    }
}
