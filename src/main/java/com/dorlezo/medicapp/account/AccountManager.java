/*
 * Keeps the login state (flag, last-login time, username, password, user level) in a private
 * SharedPreferences file. setLoggedIn writes every field in one edit, the getters read them back
 * with defaults when absent, and clearLogin resets the login state. The credential methods return
 * the name and password as key/value pairs keyed by the same preference names.
 */
package com.dorlezo.medicapp.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.db.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    public static final String PREF_LOGGED_IN = "logged_in";
    public static final String PREF_LAST_LOGGED_IN = "last_login";
    public static final String PREF_USER_NAME = "username";
    public static final String PREF_USER_PASS = "password";
    public static final String PREF_USER_LEVEL = "user-level";
    private static AccountManager accountManager;

    private final SharedPreferences sharedPreferences;
    private final Context applicationContext;

    /**
     * The context opens the preference file and is cast to MedicApplication in clearLogin, so its
     * application context must be MedicApplication.
     */
    public AccountManager(Context applicationContext) {
        this.applicationContext = applicationContext;
        sharedPreferences = applicationContext
                .getSharedPreferences("prefrerences", Context.MODE_PRIVATE);
    }

    /**
     * Values come from storage, so after clearLogin both pairs carry "".
     */
    public List<Pair<String, String>> getUserCredentials() {
        List<Pair<String, String>> credentials = new ArrayList<>(2);
        credentials.add(new Pair<>(PREF_USER_NAME, getUsername()));
        credentials.add(new Pair<>(PREF_USER_PASS, getPassword()));

        return credentials;
    }

    /**
     * Builds the same pair shape from the given values without reading or writing storage.
     */
    public List<Pair<String, String>> generateCredentials(String user, String pass) {
        List<Pair<String, String>> credentials = new ArrayList<>(2);
        credentials.add(new Pair<>(PREF_USER_NAME, user));
        credentials.add(new Pair<>(PREF_USER_PASS, pass));

        return credentials;
    }

    public String getUsername() {
        return sharedPreferences.getString(PREF_USER_NAME, "");
    }

    /**
     * Time is stored in seconds: 1700000000123 ms becomes 1700000000. apply() writes
     * asynchronously, but reads in this process see the new values at once.
     */
    public void setLoggedIn(String username, String password, int userLevel) {
        sharedPreferences.edit()
                .putBoolean(PREF_LOGGED_IN, true)
                .putLong(PREF_LAST_LOGGED_IN, System.currentTimeMillis() / 1000)
                .putString(PREF_USER_NAME, username)
                .putString(PREF_USER_PASS, password)
                .putInt(PREF_USER_LEVEL, userLevel)
                .apply();
    }

    /**
     * Falls back to ApiConstants.LEVEL_DEFAULT when no level has been saved.
     */
    public int getUserLevel() {
        return sharedPreferences.getInt(PREF_USER_LEVEL, ApiConstants.LEVEL_DEFAULT);
    }

    /**
     * Keeps the user level and last-login time. It also removes the terms-and-conditions key built
     * from the current eguide slug, e.g. slug "abc" plus AppPreferences.TERMS_AND_CONDITIONS.
     */
    public void clearLogin() {
        sharedPreferences.edit()
                .putBoolean(PREF_LOGGED_IN, false)
                .remove(PREF_USER_NAME)
                .remove(PREF_USER_PASS)
                .remove(((MedicApplication) applicationContext.getApplicationContext()).getEguideSlug()
                        + AppPreferences.TERMS_AND_CONDITIONS)
                .apply();
    }

    public String getPassword() {
        return sharedPreferences.getString(PREF_USER_PASS, "");
    }

    /**
     * False until setLoggedIn has run.
     */
    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(PREF_LOGGED_IN, false);
    }
}
