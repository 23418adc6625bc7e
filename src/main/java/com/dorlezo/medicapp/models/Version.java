package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class Version {

    @SerializedName("App_Platform_Name")
    private String appPlatformName;

    @SerializedName("App_Version_Number")
    private String appVersionNumber;

    @SerializedName("App_url")
    private String appUrl;

    /**
     * Defaults to 200, so a parsed Version counts as successful unless this is set otherwise.
     */
    public int statusCode = HttpURLConnection.HTTP_OK;

    /**
     * Gets the correct URL for this eGuides mobile app version for upgrade.
     *
     * @return the URL in String form
     */
    public String getAppVersionUrl() {
        String url = this.appUrl;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        return url;
    }

    /**
     * Case-sensitive suffix check on the raw appUrl, before any scheme is added.
     */
    public boolean isApk() {
        return appUrl.endsWith(".apk");
    }

    public String getAppVersionNumber() {
        return appVersionNumber;
    }
}
