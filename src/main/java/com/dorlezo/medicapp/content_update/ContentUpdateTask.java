/*
 * Downloads an eguide as JSON from a feed URL, with the account's username and password as query
 * parameters, then prepares it on the background thread. Preparation propagates section headings,
 * parses each section's HTML, processes section icons, caches images and saves the result to a
 * JSON file. Progress is published as three integers (done, total, stage): one stage for section
 * parsing, then one for image caching, which the ImageCacher listener callback forwards.
 * setApplication must be called before execution. The result is the prepared Eguide, or null when
 * an IOException escapes.
 */
package com.dorlezo.medicapp.content_update;

import android.net.Uri;
import android.util.Log;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JSONParser;
import com.dorlezo.medicapp.parsers.JsoupParser;
import com.dorlezo.medicapp.util.ImageCacher;
import com.dorlezo.medicapp.util.MyAsyncTask;
import com.dorlezo.medicapp.util.SectionIconManager;

import java.io.IOException;
import java.util.Collection;

public class ContentUpdateTask extends MyAsyncTask<String, Integer, Eguide> implements ImageCacher.ImageCacheProgressListener{

    /**
     * Stage codes sent as the third progress value so listeners can tell which phase the
     * done/total counts belong to.
     */
    public static final int STAGE_PARSING_JSON = 0;
    public static final int STAGE_DOWNLOADING_IMAGES = 1;

    /**
     * Assigned during doUpdate and returned as the task result.
     */
    protected Eguide eguide = null;
    private MedicApplication application;

    public ContentUpdateTask setApplication(MedicApplication application) {
        this.application = application;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // Fails on the calling thread before any background work starts, because doInBackground
        // and doUpdate use application without null checks.
        if (application == null) {
            throw new NullPointerException("Application instance must be set before running update task!");
        }
    }

    @Override
    protected Eguide doInBackground(String... params) {
        try {
            // Only the first parameter is used, so execute needs at least one argument.
            return doUpdate(params[0]);
        } catch (IOException e) {
            // An IOException from the download or the save becomes a null result after being
            // reported. Other exception types are not caught here.
            application.getCrashReportManager().captureError(e);
            e.printStackTrace();
            return null;
        }
    }

    private Eguide doUpdate(String feedUrl) throws IOException {
        // Uri.encode escapes the credentials so characters such as spaces or '&' cannot split the
        // query; for example "a b&c" becomes "a%20b%26c". A '?' is appended, so feedUrl is
        // expected to have no query string of its own.
        String url = feedUrl + "?username=" + Uri.encode(application.getAccountManager().getUsername()) + "&password=" + Uri.encode(application.getAccountManager().getPassword());

        // Logs feedUrl rather than url, so the credentials do not appear in the log.
        Log.d("Content updater", "Updating content from " + feedUrl);

        // The parser instance is shared through the application, so setUrl must come before
        // getContentFromUrl.
        application.getJsonParser().setUrl(url);
        Log.d("Content updater", "Parsing json to eguide");
        eguide = application.getJsonParser().getContentFromUrl(Eguide.class);

        Log.d("Content updater", "Propagating section headers");
        // Runs over the top-level eguide.sections before the HTML loop below, which reads each
        // section's color.
        for (Section sec : eguide.sections) {
            sec.propagateSectionHeadingAndColors();
        }

        Log.d("Content updater", "Parsing html content");
        // The cache directory is created up front so the later image writes have somewhere to go.
        // The mkdirs result is ignored, so an existing directory is fine.
        ImageCacher.getCacheDir(application).mkdirs();
        JsoupParser parser = new JsoupParser();
        parser.setFilesPath(application.getFilesDir() + "");
        Collection<Section> sections = eguide.getSectionMap().values();
        // With 4 sections, this publishes (1,4,0), (2,4,0), (3,4,0) and (4,4,0).
        int totalSections = sections.size(), parsedSections = 0;
        for (Section section : sections) {
            // Each section starts with a fresh asset list, so assets from one section do not carry
            // into the next.
            parser.createNewAssetList();
            parser.setContent(section.getColor(), section.name, section.text, section.slug);
            section.parseSection(parser);
            publishProgress(++parsedSections, totalSections, STAGE_PARSING_JSON);
        }
        SectionIconManager sectionIconManager = new SectionIconManager(application.getApplicationContext(), eguide);
        sectionIconManager.ProcessImages(eguide.sections);

        // A caching failure is only printed, and the content is still saved and returned.
        try {
            Log.d("Content updater", "Caching images");
            new ImageCacher(eguide.getImageList(), application.getApplicationContext(), false).setProgressListener(this).cacheImages();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("Content updater", "Saving content");
        application.getJsonParser().saveContentJSONFile(eguide, eguide.slug, JSONParser.EGUIDE);

        return eguide;
    }

    @Override
    public void onCacheProgressUpdate(int completed, int total) {
        publishProgress(completed, total, STAGE_DOWNLOADING_IMAGES);
    }
}
