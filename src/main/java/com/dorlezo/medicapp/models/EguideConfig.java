/*
 * Carries a guide config response (version number, URL, disclaimer link and modified date) plus a
 * statusCode field that statusCodeOk compares with HTTP 200.
 */
package com.dorlezo.medicapp.models;

import com.dorlezo.medicapp.api.ApiConstants;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class EguideConfig {

    @SerializedName("version_number")
    public String versionNumber;

    @SerializedName("url")
    public String url;

    @SerializedName("user_level")
    private int userLevel;

    @SerializedName("disclaimer_link")
    public String disclaimerLink;

    @SerializedName("disclaimer_modified")
    public String disclaimerModified;

    public int statusCode;

    public boolean statusCodeOk() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public int getUserLevel() {
        // A level equal to ApiConstants.LEVEL_NONE is reported as LEVEL_DEFAULT; any other value
        // is returned as is.
        return userLevel == ApiConstants.LEVEL_NONE ? ApiConstants.LEVEL_DEFAULT : userLevel;
    }
}
