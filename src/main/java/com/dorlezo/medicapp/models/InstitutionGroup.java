/*
 * Group of institutions read from JSON, with a name, slug, logo and description.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InstitutionGroup {

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    public String slug;

    @SerializedName("logo")
    public String logo;

    @SerializedName("institutions")
    public List<Institution> institutions;

    @SerializedName("description")
    public String description;

    /**
     * Builds the names in list order into a list presized to match. institutions must be non-null,
     * and a null name is kept as a null entry.
     */
    public List<String> institutionNames() {
        List<String> institutionNames = new ArrayList<>(institutions.size());
        for (Institution i : institutions) {
            institutionNames.add(i.name);
        }
        return institutionNames;
    }

    public List<Institution> getInstitutions() {
        return institutions;
    }
}
