/*
 * Stand-in for the push library's configuration (the library is not served here).
 * Holds only what MedicApplication sets.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public boolean inProduction;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
