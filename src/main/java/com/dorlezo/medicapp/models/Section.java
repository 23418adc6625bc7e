/*
 * Models a guide section: an Asset that also has a nesting level, HTML text, a required user level
 * and a tree of subsections, each with its own images, icon and assets. Recursive walkers count
 * and gather subsections, images and assets, and Eguide relies on them for its maps and lists.
 * propagateSectionHeadingAndColors pushes a top section's color and name down the tree.
 * parseSection replaces the HTML text and assets with what a JsoupParser produces. Instances can
 * also be written to and rebuilt from an Android Parcel.
 */
package com.dorlezo.medicapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorlezo.medicapp.api.ApiConstants;
import com.google.gson.annotations.SerializedName;
import com.dorlezo.medicapp.parsers.JsoupParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Section extends Asset implements Parcelable {

@SerializedName("level")
public int level;

@SerializedName("text")
public String text;

@SerializedName("created")
public String created;

@SerializedName("publish")
public boolean publish;

@SerializedName("order")
public int order;

/**
 * Read through getRequiredLevel, which maps LEVEL_NONE to LEVEL_DEFAULT.
 */
@SerializedName("required_level")
public int requiredLevel;

/**
 * Most walkers iterate this list without a null check, so it must be non-null; only addAssetsToMap
 * and addSectionsToMap tolerate null.
 */
@SerializedName("sub_sections")
public List<Section> subSections;

/**
 * Must be non-null for countAllImages and getAllImages, which read its size and contents directly.
 */
@SerializedName("images")
private List<Image> images;

@SerializedName("icon")
public Icon icon;

@SerializedName("assets")
public List<Asset> assets;


    public Section() {
    }

    public Section(String slug, String name, int id, String color, String content, String keywords,
                   String heading, int level, String text, String created, boolean publish,
                   int order, List<Section> subSections, List<Image> images, Icon icon,
                   List<Asset> assets) {
        super(slug, name, id, color, content, keywords, heading, ASSET_TYPE_NONE);
        this.level = level;
        this.text = text;
        this.created = created;
        this.publish = publish;
        this.order = order;
        this.subSections = subSections;
        this.images = images;
        this.icon = icon;
        this.assets = assets;
    }

    /**
     * Sets this section's heading to its own name, then passes that heading and this section's
     * effective color (gray when unset) to propagate.
     */
    public void propagateSectionHeadingAndColors() {
        this.heading = name;
        propagate(this.getColor(), this.heading);
    }

    /**
     * Counts every descendant, not just direct children: one child with two grandchildren gives 1
     * + 2 = 3.
     */
    public int countAllSubsections() {
        int counter = subSections.size();
        for (Section s : subSections) {
            counter += s.countAllSubsections();
        }
        return counter;
    }

    /**
     * Adds this section's own images to those of all descendants.
     */
    public int countAllImages() {
        int counter = images.size();
        for (Section s : subSections) {
            counter += s.countAllImages();
        }
        return counter;
    }

    public int countAllAssets() {
        // Null assets count as zero here, whereas images must be non-null.
        int counter = assets == null ? 0 : assets.size();
        for (Section s : subSections) {
            counter += s.countAllAssets();
        }
        return counter;
    }

    /*
    * Gets all Assets in this Section and adds them to the given Collection.
	* Does not ensure that the Collection is of a particular initial size, use countAllAssets() for this.
	*/
    void getAllAssets(Collection<Asset> toFill) {
        if (assets != null) {
            toFill.addAll(assets);
        }
        for (Section s : subSections) {
            s.getAllAssets(toFill);
        }
    }

    /*
    Adds assets contained in this Section and nested sections to the given Map.
	If an asset is already present in the Map, keywords are updated to include
	the keywords of the new instance of the Asset added.

     * */
    public void addAssetsToMap(Map<String, Asset> map) {
        if (assets != null) {
            for (Asset a : assets) {
                a.addAssetToMap(map);
            }
        }
        if (subSections != null) {
            for (Section s : subSections) {
                s.addAssetsToMap(map);
            }
        }
    }

    /**
     * Appends in depth-first order: this section's images first, then each child's subtree in list
     * order.
     */
    public void getAllImages(Collection<Image> imgs) {
        imgs.addAll(this.images);
        for (Section s : subSections) {
            s.getAllImages(imgs);
        }
    }

    /**
     * Adds all direct children before descending, so each level's list comes first, followed by
     * each child's subtree in turn.
     */
    public void getAllSubSections(Collection<Section> sections) {
        sections.addAll(subSections);
        for (Section s : subSections) {
            s.getAllSubSections(sections);
        }
    }

    public int getRequiredLevel() {
        return requiredLevel == ApiConstants.LEVEL_NONE ? ApiConstants.LEVEL_DEFAULT : requiredLevel;
    }

    /**
     * Inserts this section before its children, so a descendant with the same slug replaces it in
     * the map.
     */
    public void addSectionsToMap(Map<String, Section> sectionMap) {
        sectionMap.put(this.slug, this);
        if (subSections != null) {
            for (Section sub : this.subSections) {
                sub.addSectionsToMap(sectionMap);
            }
        }
    }

    /**
     * Every section in the subtree gets the same color, and each direct child's heading becomes
     * parentHeading. Each child then passes that same heading down, so when a top section named
     * "A" starts the walk, every descendant ends with heading "A".
     */
    private void propagate(String color, String parentHeading) {
        setColor(color);
        for (Section s : subSections) {
            s.heading = parentHeading;
            s.propagate(color, s.heading);
        }
    }

    /**
     * Parses HTML for the contained section.
     */
    public void parseSection(JsoupParser parser) {
        // Sections with empty text are skipped and keep their assets. No content from this section
        // is passed in, so the new text and assets are whatever the parser was prepared with.
        if (!TextUtils.isEmpty(text)) {
            text = parser.setWebViewStringContent();
            assets = parser.getAssets();
            for (Asset a : assets) { // Inherit this section's heading
                a.heading = this.heading;
            }
        }
    }

    public static final Parcelable.Creator<Section> CREATOR =
            new Parcelable.Creator<Section>() {
                @Override
                public Section createFromParcel(Parcel in) {
                    return new Section(in);
                }

                @Override
                public Section[] newArray(int size) {
                    return new Section[size];
                }
            };

    /**
     * Writes only the fields declared in Section, in a fixed order that the Parcel constructor
     * reads back exactly: subSections as a typed list of Sections, images and assets as generic
     * lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(text);
        dest.writeString(created);
        dest.writeByte((byte) (publish ? 1 : 0));
        dest.writeInt(order);
        dest.writeTypedList(subSections);
        dest.writeList(images);
        dest.writeParcelable(icon, flags);
        dest.writeList(assets);
    }

    /**
     * Mirrors writeToParcel field by field. The image and asset lists are created fresh before
     * readList fills them.
     */
    protected Section(Parcel in) {
        level = in.readInt();
        text = in.readString();
        created = in.readString();
        publish = in.readByte() != 0;
        order = in.readInt();
        subSections = in.createTypedArrayList(Section.CREATOR);
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        icon = in.readParcelable(Icon.class.getClassLoader());
        assets = new ArrayList<Asset>();
        in.readList(assets, Asset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
