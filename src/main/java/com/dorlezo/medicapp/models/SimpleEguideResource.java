/*
 * Wraps the objects list of a guide listing response.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleEguideResource {

    @SerializedName("objects")
    public List<SimpleEguide> simpleEguides;

    /**
     * Returns the first guide, or null when the list is absent or empty, so callers must check for
     * null.
     */
    public SimpleEguide getFirstSimpleEguides() {
        if (simpleEguides == null || simpleEguides.isEmpty()) {
            return null;
        } else {
            return simpleEguides.get(0);
        }
    }
}
