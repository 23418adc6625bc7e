/*
 * Typed getters and setters over one private SharedPreferences file, holding document versions,
 * terms versions, timestamps, text size, the current eguide and institution, and the analytics
 * tracking code. Each setter writes through apply(), so later reads see the value at once while
 * the disk write happens in the background. Getters return a fixed default when a key is absent.
 */
package com.dorlezo.medicapp.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorlezo.medicapp.R;

public class AppPreferences {

	public static final String PREF_CURRENT_DOC = "current_doc";
	public static final String EGUIDE_NAME = "com.dorlezo.medicapp.eguide_name";
	public static final String PREFRERENCE_NAME = "prefrerences";
	public static final String PREF_CURRENT_CHANGELOG = "current_changelog";
	public static final String PREF_CURRENT_VERSION = "current_version";
	public static final String PREF_DOC_UPDATE_TIME = "last_doc_update";
	public static final String PREF_DOC_CHECK = "last_doc_check";
	public static final String WALKTHROUGH_DONE = "walkthrough";
	private final SharedPreferences sharedPreferences;
	public Context context;
	public static String TERMS_AND_CONDITIONS = "terms_and_conditions";
	public static final String PREF_TEXT_SIZE = "text_size";
	public static final String PREF_EGUIDE = "eguide";
	public static final String PREF_SLOW_NETWORK_NOTIFIED = "slow-network-warned";
	public static final String INSTITUTION_NAME = "com.dorlezo.medicapp.institution_name";
	public static final String TRACKING_CODE = "com.dorlezo.medicapp.ga_tracking_code";

	public static final String APP_OUT_OF_DATE = "is_out_of_date";

	public String getDocVersion() {
		return sharedPreferences.getString(PREF_CURRENT_VERSION, "");
	}

	/**
	 * Per-eguide versions are stored under the base key plus an underscore and the slug, so eguide
	 * "abc" uses "current_version_abc", separate from the global key read by getDocVersion().
	 */
	public String getDocVersion(String eguide) {
		return sharedPreferences.getString(PREF_CURRENT_VERSION + "_" + eguide, "");
	}

	public void setDocVersion(String eguide, String version) {
		sharedPreferences.edit().putString(PREF_CURRENT_VERSION + "_" + eguide, version).apply();
	}

	/**
	 * The slug is prepended with no separator, so eguide "abc" reads "abcterms_and_conditions".
	 */
	public String getTermsVersion(String eguide) {
		return sharedPreferences.getString(eguide + TERMS_AND_CONDITIONS, "");
	}

	public void putTermsVersion(String eguide, String version) {
		sharedPreferences.edit().putString(eguide + TERMS_AND_CONDITIONS, version).apply();
	}

	/**
	 * The Boolean is unboxed by putBoolean, so it must not be null.
	 */
	public void setAppOutOfDate(Boolean value) {
		sharedPreferences.edit().putBoolean(APP_OUT_OF_DATE, value).apply();
	}

	public boolean isAppOutOfDate() {
		return sharedPreferences.getBoolean(APP_OUT_OF_DATE, false);
	}

	public void setDocVersion(String version) {
		sharedPreferences.edit().putString(PREF_CURRENT_VERSION, version)
		.apply();
	}

	public void setDocUrl(String url) {
		sharedPreferences.edit().putString(PREF_CURRENT_DOC, url).apply();

	}

	public void setTextSize(int size) {
		sharedPreferences.edit().putInt(PREF_TEXT_SIZE, size).apply();
	}

	/**
	 * Falls back to 17 when no size has been stored.
	 */
	public int getTextSize() {
		return sharedPreferences.getInt(PREF_TEXT_SIZE, 17);
	}

	public void setChangelog(String url) {
		sharedPreferences.edit().putString(PREF_CURRENT_CHANGELOG, url)
		.apply();

	}

	public void setCurrentEguideSlug(String eguide) {
		sharedPreferences.edit().putString(PREF_EGUIDE, eguide).apply();
	}

	public String getCurrentEguide() {
		return sharedPreferences.getString(PREF_EGUIDE, "");
	}

	/**
	 * Stores wall-clock milliseconds; the getter's 0 default means no update has been recorded.
	 */
	public void setDocUpdateTime() {
		sharedPreferences.edit()
		.putLong(PREF_DOC_UPDATE_TIME, System.currentTimeMillis())
		.apply();
	}

	public long getDocUpdateTime() {
		return sharedPreferences.getLong(PREF_DOC_UPDATE_TIME, 0);
	}

	public void setLastUpdateCheck() {
		sharedPreferences.edit()
		.putLong(PREF_DOC_CHECK, System.currentTimeMillis()).apply();
	}

	public long getLastUpdateCheck() {
		return sharedPreferences.getLong(PREF_DOC_CHECK, 0);
	}

	public boolean isUserNotifiedOfSlowNetwork() {
		return sharedPreferences.getBoolean(PREF_SLOW_NETWORK_NOTIFIED, false);
	}

	public void setNotifiedOfSlowNetwork() {
		sharedPreferences.edit().putBoolean(PREF_SLOW_NETWORK_NOTIFIED, true).apply();
	}

	/**
	 * Removing the key, rather than storing false, makes isUserNotifiedOfSlowNetwork fall back to
	 * its false default.
	 */
	public void clearNotifiedOfSlowNetwork() {
		sharedPreferences.edit().remove(PREF_SLOW_NETWORK_NOTIFIED).apply();
	}

	public void setInstitutionName(String name) {
		sharedPreferences.edit().putString(INSTITUTION_NAME, name).apply();
	}

	public String getInstitutionName() {
		return sharedPreferences.getString(INSTITUTION_NAME, "");
	}

	public void setCurrentEguideName(String name) {
		sharedPreferences.edit().putString(EGUIDE_NAME, name).apply();
	}

	public String getEguideName() {
		return sharedPreferences.getString(EGUIDE_NAME, "");
	}

	/**
	 * The resource default is looked up before the preference is read; if that lookup throws, the
	 * catch reads again with an empty-string default, so a stored code is still returned.
	 */
	public String getTrackingId() {
		try {
			return sharedPreferences.getString(TRACKING_CODE,
					context.getResources().getString(R.string.analytics_key));
		} catch (Exception e) {
			return sharedPreferences.getString(TRACKING_CODE, "");
		}
	}

	/**
	 * A null or empty value resets the code to the analytics_key resource.
	 */
	public void setTrackingId(String value) {
		if (!TextUtils.isEmpty(value)) {
			sharedPreferences.edit().putString(TRACKING_CODE, value).apply();
		} else {
			sharedPreferences.edit().putString(TRACKING_CODE,
					context.getResources().getString(R.string.analytics_key)).apply();
		}
	}

	/**
	 * Keeps the application context, which later resource lookups use, and opens the preference
	 * file in private mode.
	 */
	public AppPreferences(Context context) {
		this.context = context.getApplicationContext();
		this.sharedPreferences = context.getSharedPreferences(PREFRERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

}
