package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, as is Eguide. The helpers below require eguides to be non-null.
 */
public class Institution implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("eguides")
    public List<Eguide> eguides;

    @SerializedName("slug")
    public String slug;

    @SerializedName("resource_uri")
    public String resourceUri;

    /**
     * Convenience method for getting a list of strings representing the eguides returned by this
     * {@link Institution}.
     *
     * @return the names of the eguides belonging to this {@link Institution} in a List
     */
    public List<String> eguideNames() {
        // Names follow the order of eguides, so index i matches getEguide(i).
        List<String> eguideNames = new ArrayList<>(eguides.size());
        for (Eguide eg : eguides) {
            eguideNames.add(eg.name);
        }
        return eguideNames;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside eguides.
     */
    public Eguide getEguide(int position) {
        return eguides.get(position);
    }

    public String getSlug() {
        return slug;
    }
}
