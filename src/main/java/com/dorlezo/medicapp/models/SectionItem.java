package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a section's child content with its parent header.
 */
public class SectionItem {

    /**
     * Gson maps this pair from the parent_header and child_content keys.
     */
    @SerializedName("parent_header")
    public String parentHeader;

    @SerializedName("child_content")
    public String childContent;
}
