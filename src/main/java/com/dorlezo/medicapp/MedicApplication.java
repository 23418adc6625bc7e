/*
 * Sets up app-wide services when the process starts and acts as a central access point for the
 * rest of the app. onCreate runs crash reporting, notification channels, preferences, the image
 * loader, push registration and the content-update alarm in a fixed order. The remaining methods
 * either lazily create a shared helper (eguide manager, accounts, database, JSON parser,
 * analytics) or pass straight through to EguideManager. The eguide slug is shared state: it lives
 * in the static ApiConstants.EGUIDE_SLUG, in preferences and in the loaded eguide, and it decides
 * the push tags. Any method that reads `preferences` needs onCreate to have run first.
 */
package com.dorlezo.medicapp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlezo.medicapp.account.AccountManager;
import com.dorlezo.medicapp.analytics.AnalyticsManager;
import com.dorlezo.medicapp.analytics.IAnalyticsManager;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.content_update.ContentUpdateWatcher;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.push_notifications.ExpandablePushNotificationFactory;
import com.dorlezo.medicapp.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedicApplication extends Application {
    public static final String NOTIFICATION_CHANNEL_UPDATE = "update";
    public static final boolean AUTO_UPDATE_CONTENT = true;
    public static final String PLATFORM_NAME = "android";
    public Institution institution;
    /**
     * Created eagerly, so the null branch in getGson builds a new instance only if this field has
     * been cleared.
     */
    private static Gson gson = new Gson();
    public AppPreferences preferences;
    private DatabaseHelper databaseHelper = null;
    EguideManager eguideManager = null;
    JSONParser jsonParser = null;
    private IAnalyticsManager analyticsManager = null;
    private AccountManager accountManager;

    /**
     * Static, so code without an Application reference can share the same Gson instance.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        } return gson;
    }

    /**
     * Created on first use and then reused, so every listener and section lookup goes to the same
     * manager.
     */
    public EguideManager getEguideManager() {
        if (eguideManager == null) {
            eguideManager = new EguideManager();
        } return eguideManager;
    }

    /**
     * Receives this Application as its context; AccountManager.clearLogin later casts that context
     * back to MedicApplication.
     */
    public AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(this);
        }

        return accountManager;
    }

    @Override
    public void onCreate() {
        // Crash reporting starts before the other setup steps in this method, so it is already
        // active while they run.
        super.onCreate();
        loadAppConfig();
        initCrashReporting();

        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannels();
        }

        // Assigned here rather than at the field; onDoUpdate, setCurrentEguide, getEguideSlug and
        // getDocVersion read it and fail if called before onCreate.
        preferences = new AppPreferences(getApplicationContext());

        // Images are cached both in memory and on disk, and are loaded with up to five threads.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(5)
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
        initPushNotifications();
        // Schedules the background content-update alarm; AUTO_UPDATE_CONTENT is the fixed flag
        // passed here.
        ContentUpdateWatcher.setServiceAlarm(this, AUTO_UPDATE_CONTENT);
    }

    /**
     * The channel id must match NOTIFICATION_CHANNEL_UPDATE so that update-progress notifications
     * can post to it on API 26+.
     */
    @RequiresApi(api = 26)
    void setupNotificationChannels() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        @SuppressWarnings("ConstantConditions")
        NotificationChannel updateChannel = new NotificationChannel(NOTIFICATION_CHANNEL_UPDATE,
                "Content updates", NotificationManager.IMPORTANCE_LOW);
        updateChannel.setDescription("Shows progress while downloading content updates");
        // Null sound with low importance keeps repeated progress notifications silent.
        updateChannel.setSound(null, null);
        manager.createNotificationChannel(updateChannel);
    }

    private void initCrashReporting() {
        getCrashReportManager().init();
    }

    public CrashReportManager getCrashReportManager() {
        return CrashReportManager.getInstance(this);
    }

    protected void initPushNotifications() {

        // Uses the push library's default config file and forces production mode; takeOff must run
        // before any UAirship.shared() call below.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(getApplicationContext());
        options.inProduction = true;
        UAirship.takeOff(this, options);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // Set the custom notification factory to be used for push notifications
        UAirship.shared().getPushManager().setNotificationFactory(new ExpandablePushNotificationFactory(
                getApplicationContext()));

        // Registers the current slug as a tag right after takeOff, so targeting works from the
        // first launch.
        updateUrbanairshipTags();

        Log.i("Urbanairship", "Urbanairship channel id (APID): " + UAirship.shared().getPushManager().getChannelId());
    }

    /**
     * Builds the full tag set from scratch. Slug "abc" gives {"abc"}, and an empty slug gives an
     * empty set.
     */
    public void updateUrbanairshipTags() {
        Set<String> tagSet = new HashSet<>();

        // Push notifications are targeted by tagging users with the current eguide slug.
        if (!TextUtils.isEmpty(ApiConstants.EGUIDE_SLUG)) {
            tagSet.add(ApiConstants.EGUIDE_SLUG);
        }

        // Replaces the device's tags rather than adding to them, so the previous slug's tag is
        // dropped.
        UAirship.shared().getPushManager().setTags(tagSet);
        Log.i("MedicApplication", "Registered tags: " + tagSet.toString());
    }

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getApplicationContext());
        }
        return databaseHelper;
    }

    public void addUpdateListener(EguideManager.EguideUpdateListener l) {
        getEguideManager().addUpdateListener(l);
    }

    public void removeUpdateListener(EguideManager.EguideUpdateListener l) {
        getEguideManager().removeUpdateListener(l);
    }

    public void addEguideLoadedListener(EguideManager.EguideLoadedListener l) {
        getEguideManager().addEguideLoadedListener(l);
    }

    public void removeEguideLoadedListener() {
        getEguideManager().removeEguideLoadedListener();
    }

    /**
     * Only logs the static slug; no configuration is read here.
     */
    void loadAppConfig() {
        Log.d("Config loaded", "App config loaded for " + ApiConstants.EGUIDE_SLUG);
    }

    /**
     * Writes the shared static slug that getEguideSlug falls back to, then refreshes the push tags
     * so targeting follows the new slug.
     */
    public void setEguideSlug(String slug) {
        ApiConstants.EGUIDE_SLUG = slug;
        // Update tagged slug for push notifications.
        updateUrbanairshipTags();

    }

    public Section getSectionFromList(String slug) {
        return getEguideManager().getSectionFromList(slug);
    }

    public JSONParser getJsonParser() {
        if (jsonParser == null)
            jsonParser = new JSONParser(getApplicationContext());
        return jsonParser;
    }

    public Asset getAssetFromList(String slug) {
        return getEguideManager().getAssetFromList(slug);
    }

    public void setSection(Section section) {
        getEguideManager().setSection(section);
    }

    public Section getSection() {
        return getEguideManager().getSection();
    }

    @Deprecated
    public String getFromEguide(int textIdentifier) {
        return getEguideManager().getFromEguide(textIdentifier);
    }

    /**
     * Needs a loaded eguide, because a null from geteGuide throws on versionNumber. Version 12 is
     * stored as the string "12", and the in-progress flag is cleared last, after all preferences
     * are written.
     */
    public void onDoUpdate() {
        Eguide currentEguide = geteGuide();
        setDocVersion(String.valueOf(currentEguide.versionNumber));
        preferences.setChangelog(currentEguide.changelog);
        preferences.setDocUrl(currentEguide.changelog);
        preferences.setDocUpdateTime();
        preferences.setLastUpdateCheck();
        getEguideManager().setIsUpdateInProgress(false);
    }

    public List<Section> getEguideSections() {
        return getEguideManager().getEguideSections();
    }

    /**
     * Same sections as the no-argument overload, narrowed to one category by Utils.filterSections.
     */
    public List<Section> getEguideSections(int category) {
        return Utils.filterSections(getEguideSections(), category);
    }

    public void setCurrentEguide(Eguide eguide) {
        // A null eguide leaves the stored slug and name unchanged.
        if (eguide != null) {
            preferences.setCurrentEguideSlug(eguide.slug);
            preferences.setCurrentEguideName(eguide.name);
        }
    }

    /**
     * Resolves the slug in three steps: the loaded eguide's slug, then a non-empty slug stored in
     * preferences, then the static ApiConstants.EGUIDE_SLUG.
     */
    public String getEguideSlug() {
        Eguide eguide = geteGuide();
        if (eguide != null) {
            return eguide.slug;
        } else {
            try {
                String slug = preferences.getCurrentEguide();
                if (!TextUtils.isEmpty(slug)) return slug;
            } catch (Exception e) {
                getCrashReportManager().captureError(e);
                e.printStackTrace();
            }
        } return ApiConstants.EGUIDE_SLUG;
    }

    public boolean hasEguide() {
        return getEguideManager().hasEguide();
    }

    public String getDocVersion() {
        return preferences.getDocVersion();
    }

    public String getDisclaimerByPlatform() {
        return getEguideManager().getDisclaimerByPlatform();
    }

    public void seteGuide(Eguide eGuide) {
        getEguideManager().seteGuide(eGuide);
    }
    /**
     * Returns null when there is no active network; callers must check for it.
     */
    public NetworkInfo getCurrentNetworkInfo() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Returns false with no network and on the slow mobile subtypes listed below. Every other case
     * returns true, e.g. Wi-Fi or mobile LTE.
     */
    public boolean isNetworkUpdateWorthy() {
        NetworkInfo networkInfo = getCurrentNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        // Only do updates if we're on high-speed network or WiFi.
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Unlisted subtypes fall out of the switch and reach return true.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
            }
        }
        return true;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts a connecting network as online, not only a fully connected one.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public Eguide geteGuide() {
        return getEguideManager().geteGuide();
    }

    /**
     * Version is kept as a string in preferences and read back by getDocVersion.
     */
    void setDocVersion(String string) {
        preferences.setDocVersion(string);
    }

    public List<Section> getInfoSections() {
        return getEguideManager().getInfoSections();
    }

    public void getEguideFromFile() {
        getEguideManager().getEguideFromFile(this);
    }

    /**
     * Created on first call with the application context so it can outlive any activity.
     */
    public IAnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager(getApplicationContext());
        }

        return analyticsManager;
    }
}
