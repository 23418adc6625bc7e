/*
 * Holds one guide as parsed from JSON: its top-level sections, optional information sections and
 * disclaimers, access-request email details and branding images. The helpers walk the section
 * trees recursively through Section. The count methods presize the collections that getAssetMap,
 * getSectionMap and getImageList then fill. The sections list must be non-null for all of those
 * walkers, whereas information is null-checked. The email and tracking getters turn null into an
 * empty string so callers can use the values directly.
 */
package com.dorlezo.medicapp.models;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.dorlezo.medicapp.api.ApiConstants;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Eguide implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("created")
    public String created;

    @SerializedName("introduction")
    public String introduction;

    @SerializedName("terms_and_conditions")
    public String termsAndConditions;

    @SerializedName("slug")
    public String slug;

    @SerializedName("changelog")
    public String changelog;

    @SerializedName("id")
    public int id;

    @SerializedName("sections")
    public List<Section> sections;

    /**
     * Unlike sections, this list is null-checked wherever it is read here.
     */
    public List<Section> information;

    public List<Disclaimer> disclaimers;

    @SerializedName("order")
    public int order;

    @SerializedName("version_number")
    public int versionNumber;

    @SerializedName("access_request_email_address")
    public String emailAddress;

    @SerializedName("access_request_email_body")
    private String emailBody;

    @SerializedName("access_request_email_subject")
    private String emailSubject;

    @SerializedName("ga_tracking_id")
    private String trackingId;

    @SerializedName("nav_bar_icon")
    private String actionbarLogo;

    @SerializedName("home_banner_image")
    private String homeBannerImage;

    public String modified;

    private String iconset;

    public Eguide(String name, String created, String introduction, String termsAndConditions,
                  String slug, String changelog, int id, List<Section> sections,
                  List<Section> information, List<Disclaimer> disclaimers, int order,
                  int versionNumber, String emailAddress, String emailBody, String emailSubject,
                  String trackingId) {
        this.name = name;
        this.created = created;
        this.introduction = introduction;
        this.termsAndConditions = termsAndConditions;
        this.slug = slug;
        this.changelog = changelog;
        this.id = id;
        this.sections = sections;
        this.information = information;
        this.disclaimers = disclaimers;
        this.order = order;
        this.versionNumber = versionNumber;
        this.emailAddress = emailAddress;
        this.emailBody = emailBody;
        this.emailSubject = emailSubject;
        this.trackingId = trackingId;
    }

    public Eguide() {
    }

    public String getTrackingId() {
        // An absent id comes back as ""; hasTrackingId is what tells absence apart.
        return trackingId != null ? trackingId : "";
    }

    public ArrayMap<String, Asset> getAssetMap() {
        // The capacity comes only from assets under sections, not information, and counts repeated
        // slugs separately, so it is a hint; the map still grows if needed.
        ArrayMap<String, Asset> assets = new ArrayMap<>(countAllAssets());
        // Sections are merged before information, so for a slug found in both, the map keeps the
        // instance from sections and appends the keywords of later ones to it.
        for (Section s : sections) {
            s.addAssetsToMap(assets);
        }
        if (information != null) {
            for (Section s : information) {
                s.addAssetsToMap(assets);
            }
        }
        return assets;
    }

    public List<Image> getImageList() {
        // The capacity covers section images only; the two branding images below are appended
        // beyond it when present. Information sections are not scanned for images.
        List<Image> images = new ArrayList<>(countAllImages());
        for (Section s : sections) {
            s.getAllImages(images);
        }
        if (homeBannerImage != null) {
            images.add(new Image(homeBannerImage));
        }
        if (actionbarLogo != null) {
            images.add(new Image(actionbarLogo));
        }
        return images;
    }

    /**
     * Counts top-level sections plus every nested subsection: two top-level sections with 3 and 0
     * descendants give 2 + 3 = 5.
     */
    int countAllSections() {
        int counter = sections.size();
        for (Section s : sections) {
            counter += s.countAllSubsections();
        }
        return counter;
    }

    /**
     * Counts all Images embedded inside Sections and their children.
     *
     * @return the total number of Images in this eGuide.
     */
    int countAllImages() {
        int counter = 0;
        for (Section s : sections) {
            counter += s.countAllImages();
        }
        return counter;
    }

    int countAllAssets() {
        int counter = 0;
        for (Section s : sections) {
            counter += s.countAllAssets();
        }
        return counter;
    }

    public ArrayMap<String, Section> getSectionMap() {
        // Adds only the top-level information sections; their nested subsections are not counted,
        // though addSectionsToMap still inserts them.
        int eguideSize = countAllSections();
        if (information != null) {
            eguideSize += information.size();
        }
        ArrayMap<String, Section> sectionMap = new ArrayMap<>(eguideSize);
        for (Section s : sections) {
            // Keys are slugs, and later puts overwrite earlier ones, so an information section
            // sharing a slug with a content section replaces it in the map.
            s.addSectionsToMap(sectionMap);
        }
        if (information != null) {
            for (Section s : information) {
                s.addSectionsToMap(sectionMap);
            }
        }
        return sectionMap;
    }

    public String getEmailAddress() {
        return emailAddress == null ? "" : emailAddress;
    }

    public String getEmailBody() {
        return emailBody == null ? "" : emailBody;
    }

    public String getEmailSubject() {
        return emailSubject == null ? "" : emailSubject;
    }

    public boolean hasTrackingId() {
        return trackingId != null;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Throws ParseException when modified does not match the API datetime format.
     */
    public Date getModifiedParse() throws ParseException {
        return ApiConstants.DATETIME_FORMATTER.parse(getModified());
    }

    public String getIconset() {
        return iconset;
    }

    /**
     * A missing iconset counts as white, so only an explicit other value, such as
     * ICONSET_FULLCOLOUR, gives false.
     */
    public boolean isWhiteIconset() {
        return iconset == null || iconset.equals(Icon.ICONSET_WHITE);
    }

    @Nullable
    public String getActionbarLogo() {
        return actionbarLogo;
    }

    @Nullable
    public String getHomeBannerImage() {
        return homeBannerImage;
    }
}
