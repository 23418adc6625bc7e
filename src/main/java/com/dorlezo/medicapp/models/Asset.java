/*
 * Models one piece of guide content read from JSON by Gson: a slug, display name, HTML content,
 * color, keywords, heading and asset type. getColor and getColorInt fall back to a fixed gray when
 * no color is set. getSectionObj copies the asset into a new Section. addAssetToMap merges assets
 * by slug, so the same asset met in several places becomes one map entry with combined keywords.
 */
package com.dorlezo.medicapp.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Asset {

    /**
     * Used by getColor and getColorInt whenever the color field is null or empty.
     */
    public static final String COLOR_DEFAULT = "#555555";

    @SerializedName("slug")
    public String slug;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    @SerializedName("color")
    private String color;

    @SerializedName("content")
    public String content;

    public String keywords;

    public String heading;

    /**
     * Holds one of the ASSET_TYPE_* values below; the Disclaimer and Section constructors pass
     * ASSET_TYPE_NONE.
     */
    public int isAsset;

    public static final int ASSET_TYPE_NONE = 0;
    public static final int ASSET_TYPE_TABLE = 1;
    public static final int ASSET_TYPE_IMAGE = 2;

    public String getContent() {
        return content;
    }

    public Asset() {
    }

    public Asset(String slug, String name, int id, String color, String content, String keywords,
                 String heading, int isAsset) {
        this.slug = slug;
        this.name = name;
        this.id = id;
        this.color = color;
        this.content = content;
        this.keywords = keywords;
        this.heading = heading;
        this.isAsset = isAsset;
    }

    public String getColor() {
        if (!TextUtils.isEmpty(color)) {
            return color;
        } else {
            return COLOR_DEFAULT;
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse; an empty
     * value gives the gray default instead.
     */
    public int getColorInt() {
        if (!TextUtils.isEmpty(color)) {
            return Color.parseColor(color);
        } else {
            return Color.parseColor(COLOR_DEFAULT);
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns a new section which has identical content and properties to this asset,
     * including its name and heading.
     *
     * @return a section with properties of this asset
     */
    public Section getSectionObj() {
        Section s = new Section();
        s.content = this.content;
        // Both content and text get the asset's content, since Section.parseSection works from
        // text.
        s.text = this.content;
        s.name = this.name;
        s.heading = this.heading;
        s.isAsset = this.isAsset;
        // Passes the raw field rather than getColor(), so an unset color stays unset in the copy.
        s.setColor(color);
        s.slug = slug;
        return s;
    }

    /**
     * Merges by slug: if an entry with this slug exists, this asset's keywords are appended to it
     * by plain concatenation with no separator, so "a" then "b" gives "ab"; otherwise this
     * instance itself is stored.
     */
    void addAssetToMap(Map<String, Asset> assets) {
        if (assets.containsKey(this.slug)) {
            Asset a = assets.get(this.slug);
            a.keywords += this.keywords;
        } else {
            assets.put(this.slug, this);
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
