/*
 * Stand-in for the push library's PushManager: holds the push state that the app sets and reads.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;
    private boolean pushEnabled = true;
    private NotificationFactory notificationFactory;
    private Set<String> tags = new HashSet<>();

    /**
     * Only stored: posting here depends on isPushEnabled alone, while the push library also needs
     * this setting on to show notifications.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }
}
