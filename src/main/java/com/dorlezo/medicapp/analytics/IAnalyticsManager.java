/*
 * Contract for recording analytics events and screen views under a tracking id.
 */
package com.dorlezo.medicapp.analytics;

public interface IAnalyticsManager {

    void setTrackingId(String trackingId);

    void trackEvent(String screenName, String category, String action, String label);

    void trackScreen(String screen);
}
