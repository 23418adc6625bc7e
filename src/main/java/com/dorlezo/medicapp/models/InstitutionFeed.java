/*
 * Top-level paged response: objects holds the institution groups and meta the paging details; only
 * the group list is exposed.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InstitutionFeed {

    @SerializedName("objects")
    List<InstitutionGroup> objects;

    @SerializedName("meta")
    MetaObject meta;

    public List<InstitutionGroup> getObjects() {
        return objects;
    }
}
