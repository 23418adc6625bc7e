/*
 * Image record read from JSON. The one-argument constructor lets Eguide wrap banner and logo paths
 * as images, with every other field left at its default.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("id")
    private int id;

    @SerializedName("order")
    private int order;

    @SerializedName("slug")
    public String slug;

    @SerializedName("resource_uri")
    private String resourceUri;

    @SerializedName("publish")
    private boolean publish;

    @SerializedName("image")
    public String image;

    @SerializedName("uid")
    private String uid;

    public Image() {
    }

    public Image(String image) {
        this.image = image;
    }
}
