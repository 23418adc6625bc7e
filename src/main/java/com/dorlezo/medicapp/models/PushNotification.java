/*
 * Stores a notification message with its time in milliseconds; the one-argument constructor stamps
 * the current time.
 */
package com.dorlezo.medicapp.models;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushNotification {

    String message;

    long timestamp;

    public PushNotification(String message, long milliseconds) {
        this.message = message;
        this.timestamp = milliseconds;
    }

    public PushNotification(String message) {
        this(message, System.currentTimeMillis());
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * A zero timestamp gives an empty string. Otherwise the time is formatted in the device's
     * default locale and time zone as hour:minute, then day/month/two-digit year.
     */
    public String getFormattedTime() {
        if (timestamp == 0) {
            return "";
        }
        Timestamp time = new Timestamp(timestamp);
        return new SimpleDateFormat("HH:mm dd/MM/yy", Locale.getDefault()).format(time);
    }

    @Override
    public String toString() {
        return message;
    }
}
