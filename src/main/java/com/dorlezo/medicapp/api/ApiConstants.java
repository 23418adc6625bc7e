/*
 * Holds the server base address and path pieces for the handbook API, and builds request URLs from
 * them by concatenation, String.format or Uri.Builder. EGUIDE_SLUG is a mutable static:
 * getEguideCurrentVersionJson uses it when given an empty slug, and getAppVersion always uses it,
 * so assigning it changes every URL built afterwards.
 */
package com.dorlezo.medicapp.api;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Constants and helpers for building the API URLs.
 */
public class ApiConstants {

    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final DateFormat DATETIME_FORMATTER = new SimpleDateFormat(DATETIME_FORMAT, Locale.ENGLISH);
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_DEFAULT = 1;
    public static final String FORMAT_JSON_SLUG = "?format=json&slug=";
    public static final String API_INSTITUTION_GROUP = "/api/institution-group/";
    public static final String API_SIMPLE_EGUIDE = "/api/eguidesimple/";
    public static final String PLATFORM = "android";
    /**
     * Ends with "&" so that further query pairs can be appended directly after the platform pair.
     */
    public static final String PLATFORM_SLUG_ANDROID = "?platform_slug=" + PLATFORM + "&";
    public static final String INSTITUTION_GROUP_VERSION = "/get_current_institution_group_app_version_json";
    public static final String WEBSITE_URL = "https://handbook.example";
    public static final String INSTITUTION_GROUP_URL = WEBSITE_URL + API_INSTITUTION_GROUP + FORMAT_JSON_SLUG;
    public static final String APP_CURRENT_INSTITUTION_VERSION = WEBSITE_URL + INSTITUTION_GROUP_VERSION;
    public static final String APP_CURRENT_VERSION_URL = WEBSITE_URL + "/get_current_app_version_json";
    public static final String EGUIDE_CURRENT_VERSION_URL = WEBSITE_URL + "/get_eguide_current_version_json";
    public static final String APP_SIMPLE_EGUIDE = WEBSITE_URL + API_SIMPLE_EGUIDE + FORMAT_JSON_SLUG;
    public static String EGUIDE_SLUG = "obstetrics-and-gynaecology-2";

    public static String getEguideCurrentVersionJson(List<Pair<String, String>> params, String slug) {
        if (TextUtils.isEmpty(slug)) slug = EGUIDE_SLUG;
        final Uri.Builder builder = Uri.parse(ApiConstants.EGUIDE_CURRENT_VERSION_URL).buildUpon()
            .appendPath(slug)
            .appendQueryParameter("platform", PLATFORM);

        for (Pair<String, String> param : params) {
            builder.appendQueryParameter(param.first, param.second);
        }

        return builder.toString();
    }

    public static String getAppVersion() {
        return String.format(Locale.getDefault(), ApiConstants.APP_CURRENT_VERSION_URL + "/%s/%s/",
                PLATFORM, EGUIDE_SLUG);
    }

    /**
     * Same layout as getAppVersion but under the institution-group path, with the given slug
     * inserted unencoded, e.g. "abc" gives
     * .../get_current_institution_group_app_version_json/android/abc/.
     */
    public static String getInstitutionGroupAppVersion(String institutionGroupSlug) {
        return String.format(Locale.getDefault(), WEBSITE_URL + INSTITUTION_GROUP_VERSION + "/%s/%s/",
                PLATFORM, institutionGroupSlug);
    }

    public static String getInstitutionGroupUrl(String slug) {
        return INSTITUTION_GROUP_URL + slug;
    }

    public static String getSimpleEguide(String slug) {
        return APP_SIMPLE_EGUIDE + slug;
    }
}
