/*
 * Stand-in for the push library's notification id generator: ids count up from 1000.
 */
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIDGenerator {

    private static final AtomicInteger next = new AtomicInteger(1000);

    public static int nextID() {
        return next.getAndIncrement();
    }
}
