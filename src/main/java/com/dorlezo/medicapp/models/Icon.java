/*
 * Describes an icon read from JSON and lets it travel in an Android Parcel. The ICONSET_*
 * constants name the icon sets that Eguide.isWhiteIconset compares against.
 */
package com.dorlezo.medicapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Icon implements Parcelable {

    public static final String ICONSET_WHITE = "white";
    public static final String ICONSET_FULLCOLOUR = "fullcolour";

    /**
     * Required by Parcelable; Section restores its icon through readParcelable, which relies on
     * this creator.
     */
    public static final Parcelable.Creator<Icon> CREATOR =
            new Parcelable.Creator<Icon>() {
                @Override
                public Icon createFromParcel(Parcel in) {
                    return new Icon(in);
                }

                @Override
                public Icon[] newArray(int size) {
                    return new Icon[size];
                }
            };
    @SerializedName("name")
    public String name;
    @SerializedName("created")
    public String created;
    @SerializedName("id")
    public int id;
    @SerializedName("order")
    public int order;
    @SerializedName("icon")
    public String icon;

    public Icon(String name, String created, int id, int order, String icon) {
        this.name = name;
        this.created = created;
        this.id = id;
        this.order = order;
        this.icon = icon;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (name, created, id, order,
     * icon); changing one side alone corrupts every field after the change.
     */
    protected Icon(Parcel in) {
        name = in.readString();
        created = in.readString();
        id = in.readInt();
        order = in.readInt();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(created);
        dest.writeInt(id);
        dest.writeInt(order);
        dest.writeString(icon);
    }
}
