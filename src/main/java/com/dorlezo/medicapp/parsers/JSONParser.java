/*
 * Fetches JSON over HTTP through HTTPService, turns it into model objects with the application's
 * shared Gson, and writes those objects to or reads them from .json files in the app's files
 * directory. getContentFromUrl reads the url field, so setUrl must be called first;
 * getMainConfigJSON takes its URL as an argument and getVersionFromUrl looks its own up. Only
 * getMainConfigJSON registers this parser as the status-code listener, and that callback writes
 * into the shared response field, which the method then returns. The int type picks the cache
 * file: DISCLAIMER, INSTITUTION and EGUIDE each map to one fixed file name.
 */
package com.dorlezo.medicapp.parsers;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Version;
import com.dorlezo.medicapp.util.HTTPService;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class is responsible for parsing a given-JSON and handle its errors
 *
 */
public class JSONParser implements HTTPService.ErrorStatusCodeListener {

    /**
     * Starts as an empty config so the status-code callback has an object to write into before any
     * parse. After a parse it points to that parsed config, so the next call's callback writes
     * into the previous result.
     */
    private EguideConfig response = new EguideConfig();
    private String url;
    /**
     * Taken from getFilesDir(), so every cache file sits directly in the app's private files
     * directory.
     */
    File cacheDir;
    Context context;
    public static final String CACHE_FILLENAME = "cache";
    public static final String INSTITUTION_LIST = "institutionList";
    public static final int DISCLAIMER = 0;
    /**
     * Type codes read only by getFile(filename, type) to choose the file; any other value yields
     * no file.
     */
    public static final int INSTITUTION = 1;
    public static final int EGUIDE = 2;
    public static final String TERMSCACHE_FILLENAME = "termscache";

    public JSONParser(Context context) {
        this.cacheDir = context.getFilesDir();
        this.context = context;
    }

    /**
     * Closing the reader through try-with-resources also closes the HTTP stream. Gson parse
     * exceptions are not caught here and reach the caller, and an empty body returns null.
     */
    public <T> T getContentFromUrl(Class<T> model) throws IOException {
        HTTPService httpService = new HTTPService();
        InputStream inputStream = httpService.retrieveStream(url);
        if (inputStream == null) {
            throw new IOException("No content could be fetched");
        }
        try (InputStreamReader reader = new InputStreamReader(inputStream)) {
            return MedicApplication.getGson().fromJson(reader, model);
        }
    }

    /**
     * An unknown type gives a null file, and the FileWriter constructor then fails outside the
     * catch. The object's runtime class is passed to Gson, so fields of a subclass are written
     * too.
     */
    public <T> boolean saveContentJSONFile(T object, String filename, int type)
    {
        File cacheFile = getFile(filename, type);
        //write object to file
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(cacheFile));
            MedicApplication.getGson().toJson(object, object.getClass(), writer);
            // Closing flushes the BufferedWriter; returning without it could leave the file empty.
            // If writing fails, the catch closes the writer instead and reports the error.
            writer.close();
            return true;
        } catch (IOException | JsonIOException e) {
            closeQuietly(writer);
            CrashReportManager.getInstance(context).captureError(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing file throws FileNotFoundException before any parsing. The finally closes the
     * reader even when Gson throws, and an empty file returns null.
     */
    public <T> T loadContentFromFile(Class<T> model, String filename, int type) throws FileNotFoundException {
        File cacheFile = getFile(filename, type);
        FileReader reader = new FileReader(cacheFile);
        try {
            return MedicApplication.getGson().fromJson(reader, model);
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * The listener is set before retrieveStream so the status code lands in response. With no
     * stream, the current response is returned holding only the new status code. If parsing
     * throws, response is never reassigned, so the caller gets the previous object carrying the
     * new code.
     */
    public EguideConfig getMainConfigJSON(String url) {
        HTTPService httpService = new HTTPService();
        httpService.setListener(this);
        InputStream inputStream = httpService.retrieveStream(url);
        try {
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                // The listener stores the status code in response while retrieveStream runs.
                // fromJson then builds a new object, so the code is kept here and copied onto it
                // afterwards. An empty body parses to null and gives an empty config.
                int statusCode = response.statusCode;
                try {
                    response = MedicApplication.getGson().fromJson(reader, EguideConfig.class);
                } finally {
                    closeQuietly(reader);
                }
                if (response == null) {
                    response = new EguideConfig();
                }
                response.statusCode = statusCode;
            }
            return response;
        } catch (JsonSyntaxException json) {
            return response;
        } catch (NullPointerException npe) {
            return response;
        } catch (IllegalStateException ise) {
            return response;
        }
    }

    /**
     * This methods sends an HTTP request for fetching the version of the app from server
     */
    public Version getVersionFromUrl() {
        // Stays null when no stream is returned; each of the three caught exceptions also yields
        // null.
        Version version = null;
        try {
            // No listener is registered here, so this request never touches the shared response
            // field.
            String appVersion = ApiConstants.getAppVersion();
            HTTPService httpService = new HTTPService();
            InputStream inputStream = httpService.retrieveStream(appVersion);
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                try {
                    version = MedicApplication.getGson().fromJson(reader, Version.class);
                } finally {
                    closeQuietly(reader);
                }
            }
            return version;
        } catch (JsonSyntaxException json) {
            return null;
        } catch (NullPointerException npe) {
            return null;
        } catch (IllegalStateException ise) {
            return null;
        }
    }

    /**
     * Ignores null and prints, rather than rethrows, a close failure, so closing cannot replace
     * the result or an exception already in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onFinishGettingStatusCode(int statusCode) {
        /* Set the status code in the response. */
        response.statusCode = statusCode;
    }

    /**
     * getFile(slug) ignores its argument, so every slug checks the same cache.json.
     */
    public boolean hasCacheFile(String slug)
    {
        File cacheFile = getFile(slug);
        return cacheFile.exists();
    }

    private File getFile(String slug)
    {
        return new File(cacheDir, CACHE_FILLENAME +".json");
    }

    /**
     * For example, type EGUIDE with any filename resolves to cache.json, and type DISCLAIMER
     * resolves to termscache.json; the filename argument is never part of the path.
     */
    private File getFile(String filename, int type)
    {
        if(type== DISCLAIMER) return new File(cacheDir,
                TERMSCACHE_FILLENAME +".json" );
        else if(type == INSTITUTION) return new File(cacheDir, INSTITUTION_LIST+".json");
        else if(type==EGUIDE) return getFile(filename);
        else return null;
    }
}
