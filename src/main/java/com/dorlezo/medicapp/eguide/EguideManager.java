/*
 * Keeps the single eGuide the app works with, along with lookup maps from slug to section and from
 * slug to asset, which are reassigned whenever the eGuide is loaded or set. Loading starts in
 * getEguideFromFile: a cached JSON copy is tried first. If that file is missing, the bundled asset
 * JSON is parsed instead, its sections are coloured and parsed, and the result is saved as the
 * cache before its images are cached and the application is told to update. Update listeners are
 * one-shot: seteGuide tells each of them about success or failure and then clears the set, while
 * the single loaded-listener hears when loading finishes or fails.
 */
package com.dorlezo.medicapp.eguide;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Disclaimer;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.parsers.JsoupParser;
import com.dorlezo.medicapp.util.ImageCacher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds and manages the eGuide loaded by the app.
 *
 */
public class EguideManager {
    public static final int INTRODUCTION = 0;
    public static final int CHANGE_LOG = 1;
    public static final int TERMS_AND_CONDITIONS = 2;

    public EguideLoadedListener eguideLoadedListener;
    public boolean isUpdateInProgress = false;

    /**
     * These maps are looked up by getSectionFromList and getAssetFromList and are reassigned from
     * the eGuide on each load, not edited in place.
     */
    public ArrayMap<String, Section> allSections = new ArrayMap<>();
    public ArrayMap<String, Asset> allAssets = new ArrayMap<>();
    private Section section;

    public @Nullable Eguide eGuide;
    /**
     * Listeners here hear only about the next seteGuide call, because the set is cleared after
     * every notification; they must register again to hear about later ones.
     */
    private final Set<EguideUpdateListener> eguideUpdateListeners = new HashSet<>(1);

    public void addUpdateListener(EguideUpdateListener listener) {
        eguideUpdateListeners.add(listener);
    }

    public void removeUpdateListener(EguideUpdateListener listener) {
        eguideUpdateListeners.remove(listener);
    }

    public void addEguideLoadedListener(EguideLoadedListener eguideLoadedListener) {
        this.eguideLoadedListener = eguideLoadedListener;
    }

    public void removeEguideLoadedListener() {
        this.eguideLoadedListener = null;
    }

    public interface EguideUpdateListener {
        /**
         * Announce to interested classes that the eguide has been updated.
         * @param eguide the updated eguide
         * @param previousEguide the eguide held before the update
         */
        void onEguideUpdated(Eguide eguide, Eguide previousEguide);

        /**
         * Announce that the most recent eGuide update failed.
         */
        void onEguideUpdateFailed();
    }
    public interface EguideLoadedListener {
         void onEguideLoaded();
        void onEguideDownloadError();
    }

    public Section getSectionFromList(String sectionSlug){
        return allSections.get(sectionSlug);
    }

    /**
     * Returns an empty string both when no eGuide is held and when the identifier matches none of
     * the three constants.
     */
    @Deprecated
    public String getFromEguide(int textIdentifier){
        if (eGuide != null ) {
            switch (textIdentifier) {
                case INTRODUCTION: return eGuide.introduction;
                case CHANGE_LOG: return eGuide.changelog;
                case TERMS_AND_CONDITIONS: return eGuide.termsAndConditions;
            }
        }

        return "";

    }

    public Asset getAssetFromList(String assetSlug) { return allAssets.get(assetSlug); }

    public void setSection(Section section){
        this.section = section;
    }
    public Section getSection(){
        return section;
    }
    public @Nullable Eguide geteGuide(){ return eGuide; }

    public void setIsUpdateInProgress(boolean isUpdateInProgress) {this.isUpdateInProgress = isUpdateInProgress;}

    public List<Section> getEguideSections(){
        if (eGuide != null) {
            return eGuide.sections;
        } else {
            return null;
        }
    }

    /**
     * An eGuide without a section list counts as absent here, even though getEguideSections would
     * return its null list.
     */
    public boolean hasEguide(){
        return eGuide != null && eGuide.sections != null;
    }

    /**
     * Requires a held eGuide. An entry whose platform name is android is returned at once.
     * Otherwise the last entry with slug all is used, and failing that the last other entry. For
     * example, entries for ios, all and web yield the text of the all entry, and an empty or
     * missing list yields an empty string.
     */
    public String getDisclaimerByPlatform(){
        if (eGuide.disclaimers != null && !eGuide.disclaimers.isEmpty()) {
            Disclaimer defaultDisclaimer = null;
            Disclaimer fallbackDisclaimer = null;
            for (Disclaimer disclaimer : eGuide.disclaimers) {
                if (disclaimer.platform.name.equals("android")) {
                    return disclaimer.text;
                } else if (disclaimer.platform.slug.equals("all")) {
                    defaultDisclaimer = disclaimer;
                } else {
                    fallbackDisclaimer = disclaimer;
                }
            }

            if (defaultDisclaimer != null) return defaultDisclaimer.text;
            if (fallbackDisclaimer != null) return fallbackDisclaimer.text;
        }
        return "";
    }

    /**
     * Saves the passed in eGuide as the single eGuide held by the app.
     * @param eGuide An eGuide object which replaces the instance member eguide.
     */
    public void seteGuide(Eguide eGuide) {
        // A null eGuide is treated as a failed update, and the held eGuide and both maps stay as
        // they were.
        if (eGuide == null) {
            try {
                for (EguideUpdateListener listener : eguideUpdateListeners) {
                    listener.onEguideUpdateFailed();
                }
                eguideUpdateListeners.clear();
            } catch (Exception e) {
                CrashReportManager crashReportManager = CrashReportManager.getInstance();
                if (crashReportManager != null) {
                    crashReportManager.captureError(e);
                }
                e.printStackTrace();
            }
        } else {
            Eguide prevEguide = this.eGuide;
            this.eGuide = eGuide;

            // The maps are rebuilt before listeners run, so lookups made inside onEguideUpdated
            // already see the new eGuide.
            allSections = eGuide.getSectionMap();
            allAssets = eGuide.getAssetMap();
            for (EguideUpdateListener listener : eguideUpdateListeners) {
                listener.onEguideUpdated(eGuide, prevEguide);
            }
            eguideUpdateListeners.clear();
        }
    }

    public List<Section> getInfoSections() {
        return eGuide.information;
    }

    public void getEguideFromFile(MedicApplication application) {
        try {
            // The cached copy is tried first. If the parser returns null, the maps keep their
            // earlier contents, but the loaded-listener is still notified.
            eGuide = application.getJsonParser().loadContentFromFile(Eguide.class, application.getEguideSlug(), JSONParser.EGUIDE);
            if (eGuide != null) {
                allSections = eGuide.getSectionMap();
                allAssets = eGuide.getAssetMap();
            }
            onEguideLoaded();
        } catch(FileNotFoundException fnf){
            Log.d("Eguide loader", "Cache file not present. Loading eguide from assets");
            /* If a specific file is not found load the eguide files from the assets directory
             * The file being in the assets directory means the file system doesnt give a java.io.file
             * which leads to us using a inputStream from Assets.getAssets().open(file)
             * which we deserialise using Gson.fromJson()
             */
            try {
                // The fallback reads the bundled asset named after the slug; for example, a slug
                // of guide opens guide.json.
                final String jsonFilename = String.format("%s.json", application.getEguideSlug());
                InputStream introductionInput = application.getAssets().open(jsonFilename);
                eGuide = MedicApplication.getGson().fromJson(new InputStreamReader(introductionInput), Eguide.class);
                introductionInput.close();
                // The loaded-listener fires before setupEguideContent runs, so at that moment the
                // section and asset maps still hold their earlier contents.
                onEguideLoaded();

                setupEguideContent(fnf, application);
            } catch (IOException ioExcep) {
                // Only IO failures on the asset path reach the listener as a download error.
                if (eguideLoadedListener != null) {
                    eguideLoadedListener.onEguideDownloadError();
                }
            }
        }
    }

    private void setupEguideContent(IOException fnf, MedicApplication application) {
        // Colours are pushed down the top-level sections before the section map is built and the
        // sections are parsed.
        propagateSectionColors();
        allSections = eGuide.getSectionMap();

        // Parsing walks allSections, so it must follow the map rebuild above. The asset map is
        // taken from the eGuide only after parsing.
        parseSections(application);
        allAssets = eGuide.getAssetMap();

        // Saves the processed eGuide as the JSON cache that the first path of getEguideFromFile
        // reads.
        application.getJsonParser().saveContentJSONFile(eGuide, eGuide.slug, JSONParser.EGUIDE);
        try {
            ImageCacher imageCacher = new ImageCacher(eGuide.getImageList(), application, false);
            // A partial image-caching result only logs a warning; setup carries on and the update
            // still runs.
            if (!imageCacher.cacheImages().isSuccess()) {
                Log.w("ImageCacher", "Some images have not been cached");
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        application.onDoUpdate();
    }

    void propagateSectionColors() {
        for (Section section : eGuide.sections) {
            section.propagateSectionHeadingAndColors();
        }
    }

    /**
     * One parser is shared across all sections. Its asset list is reset and its content set anew
     * before each section parses itself with it.
     */
    void parseSections(Context context) {
        JsoupParser sectionParser = new JsoupParser();
        sectionParser.setFilesPath(String.valueOf(context.getFilesDir()));

        for (Section section : allSections.values()) {
            sectionParser.createNewAssetList();
            sectionParser.setContent(section.getColor(), section.name, section.text, section.slug);
            section.parseSection(sectionParser);
        }
    }

    private void onEguideLoaded() {
        if (eguideLoadedListener != null) {
            eguideLoadedListener.onEguideLoaded();
        }
    }

}
