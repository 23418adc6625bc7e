package com.dorlezo.medicapp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies images into files/images, trying app assets first and the server second. A failed image
 * clears success but does not stop the others.
 */
public class ImageCacher {
	/** A Log tag to use for error logging. */
	private static final String LOG_TAG = "ImageCacher";

	/** The folder inside assets where the app images are located. */
	private static final String IMG_ASSET_FOLDER = "img";

	private final List<Image> images = new LinkedList<Image>();

	private final File cacheDir;

	/** The current context. */
	private final Context context;

	private final boolean hardUpdate;

	private boolean success = true;

	private ImageCacheProgressListener progressListener = null;

	/**
	 * Instantiates a new image cacher.
	 * 
	 * @param images
	 *            the images to cache
	 * @param context
	 *            the context
	 * @throws IOException
	 */
	public ImageCacher(List<Image> images, Context context, boolean hardUpdate) throws IOException {
		this.cacheDir = getCacheDir(context);
		this.images.addAll(images);
		this.context = context;
		this.hardUpdate = hardUpdate;
	}

	public ImageCacher setProgressListener(ImageCacheProgressListener listener) {
		this.progressListener = listener;
		return this;
	}

	public static File getCacheDir(Context context) {
		return new File(context.getFilesDir(), "images");
	}

	public boolean isSuccess() {
		return success;
	}

	/** Returns the number of images to cache */
	int getNumImages() {
		return this.images.size();
	}

	/**
	 * Gets the image file for given image
	 * 
	 * @param image
	 * @return
	 */
	public static File getCacheImageFile(Context context, String image) {
		// Files are named by the last path segment, so "/a/b/x.png" becomes x.png. Two images with
		// the same file name share one cache file.
		return new File(ImageCacher.getCacheDir(context),
				image.substring(image.lastIndexOf("/") + 1, image.length()));
	}

	/**
	 * Caches the images from assets or from the server
	 * 
	 * @throws IOException
	 */
	public ImageCacher cacheImages() throws IOException {

		if (hardUpdate) {
			// A folder is deleted only when empty, so the cached images go first.
			File[] cached = cacheDir.listFiles();
			if (cached != null) {
				for (File image : cached) {
					image.delete();
				}
			}
			cacheDir.delete();
		}
		
		if (!cacheDir.exists())
			cacheDir.mkdir();
		
		int imageCount = 0;
		int numImages = getNumImages();		
		
		AssetManager mgr = context.getAssets();
		for (Image img : images) {
			if (progressListener != null) {
				// Progress is reported before each image, so current runs from 0 to total-1 and
				// total/total is never reported.
				progressListener.onCacheProgressUpdate(imageCount++, numImages);
			}

			final File file = getCacheImageFile(context, img.image);

			// Skip image if it has been cached already
			if (!file.exists()) {
				// Try looking the image in the assets folder
				try {
					// The folder name is joined with no separator, so image paths are expected to
					// start with "/", as in "img/x.png".
					String assetFileName = IMG_ASSET_FOLDER + img.image;
					InputStream istr = mgr.open(assetFileName);
					putBitmapInDiskCache(istr, file);
					Log.i(LOG_TAG, "Image loaded from assets " + assetFileName);
				} catch (final FileNotFoundException exception) {
					Log.w(LOG_TAG, "Image does not exist in assets " + img.image);
					try {

			
						InputStream inputStream = new URL(
								"https://eguides.example" + img.image)
								.openConnection().getInputStream();
						putBitmapInDiskCache(inputStream, file);
						Log.i(LOG_TAG, "Image downloaded " + file.getName());
					} catch (MalformedURLException e) {
						CrashReportManager report = CrashReportManager.getInstance();
						if (report != null) {
							report.captureError(e);
						}
						e.printStackTrace();
						success = false;
						
					} catch (IOException e) {
						success = false;
						e.printStackTrace();
						CrashReportManager report = CrashReportManager.getInstance();
						if (report != null) {
							report.captureError(e);
						}
						Log.e(LOG_TAG, "File not found or not sent by the server " + img.image);
					}
				}
			}
		}
		return this;
	}

	/** Writes an image stream to the given file in the disk cache */
	private void putBitmapInDiskCache(InputStream inputStream, File file) {
		try {
			file.createNewFile();
			try (InputStream in = inputStream; FileOutputStream outputStream = new FileOutputStream(file)) {

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
				outputStream.flush();
			}
			return ;


		} catch (final Exception exception) {
			file.delete();
			exception.printStackTrace();
			CrashReportManager report = CrashReportManager.getInstance();
			if (report != null) {
				report.captureError(exception);
			}			
			success = false;
		}

	}

	public interface ImageCacheProgressListener {

		/**
		 * Called while the images are being cached
		 */
		void onCacheProgressUpdate(int current, int total);
	}

}
