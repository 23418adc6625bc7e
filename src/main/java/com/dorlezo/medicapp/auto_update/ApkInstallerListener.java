package com.dorlezo.medicapp.auto_update;

import java.io.File;

/**
 * Callbacks of an {@link ApkInstaller} download and install.
 */
public interface ApkInstallerListener {

    /**
     * @return true to start the installation at once
     */
    boolean onApkDownloadComplete(ApkInstaller installer, File apk);

    void onDownloadProgress(int downloadedSizeKb, int totalSizeKb);

    void onApkDownloadError(Exception error);

    void onApkInstallationError(Exception error);
}
