/*
 * Reports crashes and captured errors to Sentry through Raven, but only after the user has opted
 * in through a dialog whose answer is stored in shared preferences. One instance is created by
 * getInstance(Context). Its constructor installs it as the process-wide default uncaught-exception
 * handler and remembers the handler it replaces, so each uncaught exception is reported first and
 * then passed on.
 */
package com.dorlezo.medicapp.error_reporting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;

import com.getsentry.raven.android.Raven;
import com.dorlezo.medicapp.R;

public class CrashReportManager implements Thread.UncaughtExceptionHandler {
    private static final String PREF_ENABLE_CRASH_REPORTING = "crash-reporting-enabled";

    /**
     * The handler that was in place before this one; every uncaught exception is forwarded to it.
     */
    @Nullable
    private Thread.UncaughtExceptionHandler baseExceptionHandler = null;

    @SuppressLint("StaticFieldLeak")
    private static @Nullable CrashReportManager INSTANCE;

    @NonNull private final SharedPreferences sharedPreferences;
    @NonNull private final Context context;

    private CrashReportManager(@NonNull Context context) {
        // Keeping the application context rather than the one passed in stops the static instance
        // from holding on to an activity.
        this.context = new ContextThemeWrapper(context.getApplicationContext(), R.style.Theme_MyAppTheme);

        sharedPreferences = context.getSharedPreferences("crash-reporting", Context.MODE_PRIVATE);
        init();
        INSTANCE = this;
    }

    public void captureError(Throwable throwable) {
        if (isEnabled()) {
            Raven.capture(throwable);
        }
    }

    public void init() {
        Thread.UncaughtExceptionHandler dalvikExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // If the current default is already a CrashReportManager, its base handler is taken
        // instead. This way a repeated init does not make this handler forward to itself or report
        // the same crash twice.
        if (dalvikExceptionHandler instanceof CrashReportManager) {
            this.baseExceptionHandler = ((CrashReportManager) dalvikExceptionHandler).baseExceptionHandler;
        } else {
            baseExceptionHandler = dalvikExceptionHandler;
        }

        Raven.init(context, context.getString(R.string.dsn_sentry));
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public boolean isEnabled() {
        // Reporting stays off until the user answers yes; a missing key reads as false.
        return sharedPreferences.getBoolean(PREF_ENABLE_CRASH_REPORTING, false);
    }

    /**
     * Check if the user has set up the state of crash handling.
     * @return true if the user has already made a choice; if false, the setup dialog should be shown.
     */
    public boolean isSetup() {
        // Tells "no answer yet" apart from an explicit no, which isEnabled cannot do.
        return sharedPreferences.contains(PREF_ENABLE_CRASH_REPORTING);
    }

    public void showConfigurationDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Would you like to send your diagnostic data to help detect and fix errors?")
                .setTitle("Error reporting")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().putBoolean(PREF_ENABLE_CRASH_REPORTING, true).apply();
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sharedPreferences.edit().putBoolean(PREF_ENABLE_CRASH_REPORTING, false).apply();
                    }
                })
                .show();
    }

    /**
     * Returns null until getInstance(Context) has run once, so callers without a context must
     * check for null.
     */
    public static @Nullable CrashReportManager getInstance() {
        return INSTANCE;
    }

    public static @NonNull CrashReportManager getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CrashReportManager(context);
        }
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        captureError(e);
        // Forwarding after the capture keeps the platform's normal crash handling; if there was no
        // earlier handler, the exception is only reported.
        handleDefaultCrash(t, e);
    }

    private void handleDefaultCrash(Thread t, Throwable e) {
        if (baseExceptionHandler != null) {
            baseExceptionHandler.uncaughtException(t, e);
        }
    }

    public void testCrash() {
        // Thrown on the calling thread; if nothing catches it, it passes through uncaughtException
        // like any other crash.
        throw new RuntimeException("Test error. Reporting enabled: " + isEnabled());
    }
}
