/*
 * Extends Asset with a platform, a text and a modified date read from JSON; the full constructor
 * always passes ASSET_TYPE_NONE as the asset type.
 */
package com.dorlezo.medicapp.models;

import com.google.gson.annotations.SerializedName;

public class Disclaimer extends Asset {

    @SerializedName("platform")
    public Platform platform;

    @SerializedName("text")
    public String text;

    @SerializedName("modified")
    public String modified;

    public Disclaimer() {
        super();
    }

    public Disclaimer(String slug, String name, int id, String color, String content, String keywords,
                      String heading, Platform platform, String text, String modified) {
        super(slug, name, id, color, content, keywords, heading, Asset.ASSET_TYPE_NONE);
        this.platform = platform;
        this.text = text;
        this.modified = modified;
    }
}
