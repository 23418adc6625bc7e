/*
 * Stand-in for the push library's entry point (the library is not served here). takeOff keeps
 * one instance whose PushManager holds the state the app sets; a push reaches the app as a
 * broadcast of ACTION_PUSH_RECEIVED, see push.BaseIntentReceiver.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";

    private static UAirship shared;

    private final PushManager pushManager = new PushManager();

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship();
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
