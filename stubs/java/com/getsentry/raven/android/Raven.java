/*
 * Stand-in for the error-reporting library (not served here; no server): a captured error is
 * logged under the tag "Raven" with the DSN given to init.
 */
package com.getsentry.raven.android;

import android.content.Context;
import android.util.Log;

public class Raven {

    private static String dsn;

    public static void init(Context context, String dsn) {
        Raven.dsn = dsn;
    }

    public static void capture(Throwable throwable) {
        Log.e("Raven", "captured for " + dsn, throwable);
    }
}
