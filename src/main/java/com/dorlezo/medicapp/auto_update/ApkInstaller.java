package com.dorlezo.medicapp.auto_update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.dorlezo.medicapp.api.ApiConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Responsible for installing an apk file.
 */
public class ApkInstaller {

    private static final String REQUEST_METHOD = "GET";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final String apkUrl;
    private final Context context;
    private ApkInstallerListener apkInstallerListener = null;

    public ApkInstaller(Context context, String url) {
        this.apkUrl = url;
        this.context = context;
    }

    /**
     * Call this function to asynchronously download and install the apk.
     */
    public void installAsync() {
        new AsyncTask<String, Exception, File>() {
            @Override
            protected File doInBackground(String... params) {
                try {
                    return downloadFile(apkUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    publishProgress(e);
                    cancel(true);
                }

                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                if (apkInstallerListener == null || apkInstallerListener.onApkDownloadComplete(
                        ApkInstaller.this, file)) {
                    installApk(file);
                }
            }

            @Override
            protected void onProgressUpdate(Exception... values) {
                if (apkInstallerListener != null) {
                    apkInstallerListener.onApkDownloadError(values[0]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apkUrl);
    }

    /**
     * Call this function to start the installation of the file {@code apkFile}.
     *
     * @param apkFile File to install
     */
    public void installApk(File apkFile) {
        try {
            installApk(context, apkFile);
        } catch (FileNotFoundException e) {
            if (apkInstallerListener != null) {
                apkInstallerListener.onApkInstallationError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Installs the apk located at {@code filePath}.
     *
     * @param context  Application context
     * @param filePath Path to the file
     */
    private static void installApk(Context context, File filePath) throws ActivityNotFoundException, FileNotFoundException {
        if (!filePath.exists()) {
            throw new FileNotFoundException();
        }

        Intent goToDownload = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(filePath), APK_MIME_TYPE)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToDownload);
    }

    /**
     * Set a listener to be called after the download is complete or if the download errors
     *
     * @param apkInstallerListener Listener to install
     */
    public ApkInstaller setApkInstallerListener(ApkInstallerListener apkInstallerListener) {
        this.apkInstallerListener = apkInstallerListener;
        return this;
    }

    /**
     * Download the file from {@code fileUrl} into the app's own downloads directory.
     *
     * @param fileUrl Url to download
     * @return File as a form of {@link File}.
     * @throws IOException If the download or writing the file fails
     */
    private File downloadFile(String fileUrl) throws IOException {
        URL url = new URL(fileUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(REQUEST_METHOD);
        connection.setDoOutput(false);
        connection.connect();
        final String fileName = ApiConstants.EGUIDE_SLUG + "_update.apk";
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        FileOutputStream outputStream = new FileOutputStream(apkFile);

        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024 * 100];
            int bufferLength;
            int completed = 0;
            int contentLength = connection.getContentLength();
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                if (apkInstallerListener != null) {
                    completed += bufferLength;
                    apkInstallerListener.onDownloadProgress(completed, contentLength);
                }
                outputStream.write(buffer, 0, bufferLength);
            }
        } finally {
            outputStream.close();
            if (inputStream != null) {
                inputStream.close();
            }
            connection.disconnect();
        }

        return apkFile;
    }
}
