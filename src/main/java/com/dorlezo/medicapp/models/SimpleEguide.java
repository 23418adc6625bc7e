/*
 * Lightweight guide record with a name, an analytics tracking id and access-request email fields.
 * Unlike Eguide's getters, these return the fields as stored, so absent values come back null.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class SimpleEguide {

    String beaumont;
    String name;

    @SerializedName("ga_tracking_id")
    String gaTrackingId;

    @SerializedName("access_request_email_address")
    String accessRequestEmailAddress;

    @SerializedName("access_request_email_body")
    String accessRequestEmailBody;

    @SerializedName("access_request_email_subject")
    String accessRequestEmailSubject;

    public String getAccessRequestEmailAddress() {
        return accessRequestEmailAddress;
    }

    public String getAccessRequestEmailBody() {
        return accessRequestEmailBody;
    }

    public String getAccessRequestEmailSubject() {
        return accessRequestEmailSubject;
    }

    public String getGaTrackingId() {
        return gaTrackingId;
    }

    public String getName() {
        return name;
    }
}
