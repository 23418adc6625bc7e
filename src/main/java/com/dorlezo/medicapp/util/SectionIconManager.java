package com.dorlezo.medicapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.widget.ImageView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Icon;
import com.dorlezo.medicapp.models.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * Caches section icons from eguides content
 */
public class SectionIconManager {
	/**
	 * 4 bits per channel, half the memory of ARGB_8888.
	 */
	public static final Bitmap.Config ICON_BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
	/**
	 * Holds unmodified source bitmaps. Every section without an icon shares the "" entry.
	 */
	private final Map<String, Bitmap> bitmapCache = new ArrayMap<>(12); //Source bitmaps indexed by icon URL
	public final File filesDir;
	private final Context context;
	@NonNull
	private final Eguide eGuide;

	public SectionIconManager(Context context, Eguide eGuide) {
		if (eGuide == null) throw new NullPointerException("Null eguide passed to SectionIconManager");
		this.context = context;
		this.filesDir = context.getFilesDir();
		this.eGuide = eGuide;
	}

	/**
	 * Icons are named by slug, so slugs must be unique within filesDir.
	 */
	protected static String getSectionIconFileName(Section s) {
		return s.slug + ".png";
	}

	/**
	 * Gets the file of the cached icon for a given section.
	 * Does not create the icon if it doesn't exist.
	 * @param s
	 * @return
	 */
	public File getSectionIconFile(Section s) {
		String path = getSectionIconFileName(s);
		return new File(filesDir, path);
	}

	/**
	 * Fetches raw bitmap for icon given the section.
	 * Does not set colour of flat bitmap.
	 * @param s
	 * @return
	 * @throws IOException
	 */
	private Bitmap fetchRawSectionIconBitmap(Section s) throws IOException {
		// Order: server, then assets, then the bundled placeholder. Never returns null unless the
		// placeholder fails to decode.
		Icon icon = s.icon;
		if (icon != null && icon.icon != null) {
			//Load from the server
			try {
				String iconLocation = "https://eguides.example" + icon.icon;
				URL iconURL = new URL(iconLocation);
				try (InputStream in = iconURL.openConnection().getInputStream()) {
					return decoded(BitmapFactory.decodeStream(in), iconLocation);
				}
			} catch (Exception e) {
				CrashReportManager.getInstance(context).captureError(e);
				e.printStackTrace();
				//Network error or no image; load from assets as last resort
				try {
					String iconLocation = "img" + icon.icon;
					try (InputStream in = context.getAssets().open(iconLocation)) {
						return decoded(BitmapFactory.decodeStream(in), iconLocation);
					}
				} catch (Exception e1) {
					CrashReportManager.getInstance(context).captureError(e1);
					e1.printStackTrace();
				}
			}
		}

		//Fall back to the placeholder icon
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_icon);
	}

	/** The bitmap, or an IOException when the data was no image that could be decoded. */
	private static Bitmap decoded(Bitmap bitmap, String location) throws IOException {
		if (bitmap == null) {
			throw new IOException("Not an image: " + location);
		}
		return bitmap;
	}

	/**
	 * Reads the processed icon for a section from disk
	 *
	 * @param section
	 * @return
	 * @throws IOException
	 */
	public Bitmap getSectionIconBitmap(Section section) throws IOException {
		// Throws instead of processing. loadSectionIcon relies on this to start background
		// processing.
		File f = getSectionIconFile(section);
		if (!f.exists()) {
			throw new IOException("Icon not processed for " + section.name);
		}
		return BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	/**
	 * Loads the icon for a given section into the imageView
	 * If the image cache does not contain the icon, cache it automatically and display the icon
	 *
	 * @param section
	 * @param imageView view to place image
	 */
	public void loadSectionIcon(final Section section, final ImageView imageView) {
		try {
			imageView.setImageBitmap(getSectionIconBitmap(section));
		} catch (Exception e) {
			//We can't load from disk or bitmap file doesn't exist. Cache in the background then set the image.
			new AsyncTask<Section, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Section... params) {
					Section setSection = params[0];
					try {
						return processSectionImage(setSection);
					} catch (IOException e1) {
						e1.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, section);
		}
	}

	/**
	 * Processes a section image, and stores it on disk.
	 * @param section
	 * @return
	 * @throws IOException
	 */
	public Bitmap processSectionImage(Section section) throws IOException {
		File dest = getSectionIconFile(section);

		//Cache the source bitmap into a hashmap indexed by icon URL
		String iconURL = section.icon == null ? "" : "https://eguides.example" + section.icon.icon;
		int color = section.getColorInt();

		Bitmap bm;
		// The background tasks of several cells share the cache, so one of them at a time reads,
		// fetches and fills it.
		synchronized (bitmapCache) {
			if (bitmapCache.containsKey(iconURL)) {
				// The copy is mutable so processBitmap can call setPixel, which throws on immutable
				// bitmaps. It also keeps the cached source unchanged.
				bm = bitmapCache.get(iconURL).copy(ICON_BITMAP_CONFIG, true);
			} else {
				Bitmap rawBitmap = fetchRawSectionIconBitmap(section);
				bitmapCache.put(iconURL, rawBitmap);
				bm = rawBitmap.copy(ICON_BITMAP_CONFIG, true);
			}
		}

		// Only white icon sets are recoloured. Others are saved as fetched.
		if (eGuide.isWhiteIconset()) {
			processBitmap(bm, color);
		}

		// Save the bitmap to disk
		saveBitmap(bm, dest);
		return bm;
	}

	/**
	 * Processes the icons of all given sections.
	 * @param sections
	 * @throws IOException
	 */
	public void ProcessImages(Collection<Section> sections) throws IOException {
		for (Section section : sections)
			processSectionImage(section);
	}

    /**
     * Colours a bitmap with a specific color by setting the RGB values of each pixel to the low 24 bits of the argument
     * and inverting the alpha of each pixel.
     *
     * @param srcBitmap The bitmap (modified in place)
     * @param color     The color to set RGB components to
     */
    public static void processBitmap(Bitmap srcBitmap, int color) {
        // Source RGB is discarded and alpha is inverted. With colour 0xFF336699 and pixel alpha
        // 0x40, the new pixel is 0xBF336699, so transparent areas become solid colour.
        int colorMask = 0xFFFFFF;
        int alphaMask = 0xFF000000;
        int colorMasked = colorMask & color;

		for (int i = 0; i < srcBitmap.getWidth(); i++) {
			for (int j = 0; j < srcBitmap.getHeight(); j++) {
				int pixel = srcBitmap.getPixel(i, j);
				//New alpha is 255 minus the source alpha
				int finalPixel = colorMasked | (alphaMask - (alphaMask & pixel));
				srcBitmap.setPixel(i, j, finalPixel);
			}
		}
	}

	/**
	 * Saves a bitmap icon to a file.
	 */
	private void saveBitmap(Bitmap bitmap, File file) throws IOException {
		// Save the bitmap to disk
		final OutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 75 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);

		out.flush();
		out.close();
	}

}
