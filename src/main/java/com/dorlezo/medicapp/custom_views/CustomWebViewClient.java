package com.dorlezo.medicapp.custom_views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.WebViewFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class CustomWebViewClient extends WebViewClient {
		private SectionActivity activity = null;
		private ProgressDialog dialog = null;
		private boolean locked = false;
		private final Section section;
		private final boolean isSectionList;
		private boolean isUrl;
		public static final CharSequence MEDIA_PREFIX = "/media/sectionimages/";
		String anchor;
		String searchTerm;

		public CustomWebViewClient(Section section, SectionActivity activity, Boolean isSectionList, String anchor, String searchTerm) {
			super();
			this.section = section;
			this.activity = activity;
			this.isSectionList = isSectionList;
			this.anchor = anchor;
			this.searchTerm = searchTerm;
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (locked) {
				return true;
			}

			//Intercept email links and open using correct client.
			if (url.startsWith("mailto:")) {
				launchEmailIntent(url);
				return true;
			}

			url = decodeUrl(url);

			//Intercept links that are to be opened in an external browser.
			if (url.contains("newtab:")) {
				handleNewTab(url);

			//Ignore links with this in that close/open anchor tags and would load the same page as intended link.
			} else if (url.contains("accordionHit")) {
				return true;

			} else if (url.contains("section://")) {
				handleSectionLink(url);

			} else if (url.contains("table://")) {
				handleTableLink(url);

			} else if (url.contains("img://")) {
				handleImageLink(url);

			} else if (isPDFLink(url)) {
				if (handlePdf(url)) return true;

			} else {
				handleWebViewLink(url);

			}

			return true;
		}

		private String decodeUrl(String url) {
		//Decodes the url so that local asset is referenced correctly.
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// A stray '%' leaves the url as it is.
				if (activity != null) {
					activity.getMedicApplication().getCrashReportManager().captureError(e);
				}
				e.printStackTrace();
			}
			return url;
		}

		private void handleWebViewLink(String url) {
		//Open other links in a new web view fragment on the backstack.
			activity.pushParentHeadingText(section);
			activity.parentColor.push(section.getColor());
			activity.showFragment(WebViewFragment.newInstance(url), true);
		}

		private void handleSectionLink(String url) {
			String subSectionAnchor = "";
			String slug = "";

		//For a deep link with an anchor, we must retrieve the path to the correct section as well as the anchor link.
			if (url.contains("/#")) {
				subSectionAnchor = (url.substring((url.indexOf("/#") + 1),
				url.length()));
				String path = prepSectionUrl(url);
				slug = (path.substring(0, path.indexOf("#")));
			} else {
				slug = prepSectionUrl(url);
			}
			Section linkedSection = activity.getSectionFromList(slug);

			if (linkedSection != null) {
				activity.pushParentHeadingText(section);
				activity.parentColor.push(section.getColor());
				locked = true;
				//Check if this section has another layer of sub-sections.
				if (linkedSection.subSections.size() > 0) {
					activity.showFragment(SectionListFragment.newInstance(slug), true);
				} else {
					activity.showFragment(SectionFragment.newInstance(slug, subSectionAnchor), true);
				}
			}
		}

		@NonNull
		//Replace spaces with %20 so url can still load.
		public static Uri parseUrl(@NonNull String url) {
			return Uri.parse(url.replace(" ", "%20"));
		}

		private void handleNewTab(String url) {
			Uri parse = parseUrl(url.substring(url.indexOf(':') + 1, url.length()));
			Intent intent = new Intent(Intent.ACTION_VIEW, parse);
			activity.startActivity(intent);
		}

		private void handleTableLink(String url) {
			String assetUrl = prepUrl(url);
			activity.pushParentHeadingText(section);
			activity.parentColor.push(section.getColor());
			activity.showFragment(AssetFragment.newInstance(assetUrl, searchTerm), true);
		}

		private void handleImageLink(String url) {
			String assetUrl = prepImageUrl(url);
			activity.pushParentHeadingText(section);
			activity.parentColor.push(section.getColor());
			activity.showFragment(AssetFragment.newInstance(assetUrl, null), true);
		}

		private boolean isPDFLink(String url) {
			return url.toLowerCase().endsWith(".pdf") || (url.toLowerCase().contains(".pdf?"));
		}

		private boolean handlePdf(String url) {
			String pdfUrl = url;

			//Removal of query string after pdf to enable Intent to launch other apps and open pdf.
			if (url.contains("?")) {
				pdfUrl = url.substring(0, url.indexOf("?"));
			}
			try {
				Uri parse = parseUrl(pdfUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, parse);
				activity.startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(activity,
				"No PDF Viewer Installed", Toast.LENGTH_LONG).show();
				return false;
			}
		}

		private String prepSectionUrl(String path) {
			return path.substring(path.indexOf("//") + 2, path.length()).replace("/", "");
		}

		private String prepImageUrl(String path) {
			if (path.contains("//")) {
				return path.substring((path.indexOf("//") + 2),
				path.length());
			}
			return path;
		}

		private void launchEmailIntent(String url) {
		// Open an Email Client chooser with the mailto fields. Spaces not recognised in mailto, thus replace with comma.
			MailTo mailto = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo().replace(" ", ",")});
			i.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
			i.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
			i.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(i, "Choose an Email client :"));
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			locked = false;
			if (isUrl) {
				dialog = ProgressDialog.show(activity, "", "Loading. Please wait...",
				true);
				dialog.setCancelable(true);
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			locked = false;
			if (!(dialog == null) && dialog.isShowing()) {
				dialog.cancel();
			}
			view.loadUrl("javascript:resizeInline()");
		//Section lists only build the accordion on KitKat and above.
			if (isSectionList && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				view.loadUrl("javascript:makeAccordion()");

		//Other pages always build the accordion.
			} else if (!isSectionList) {
				view.loadUrl("javascript:makeAccordion()");
			}
			if (!TextUtils.isEmpty(anchor)) {
				view.loadUrl("javascript:HiAnchor('" + escapeJsString(anchor) + "')");
			}
			isUrl = false;

		}

		private static String escapeJsString(String value) {
			StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '#' || c == '-' || c == '_') {
					sb.append(c);
				} else {
					sb.append(String.format(Locale.US, "\\u%04x", (int) c));
				}
			}
			return sb.toString();
		}

		String prepUrl(String toLoad) {
			//Strip the host and media path so the asset is referenced by its relative path.
			if (toLoad.contains("https://eguides.vendor.example")) {
				toLoad = toLoad.replace("https://eguides.vendor.example", "");
			}

			if (toLoad.contains(MEDIA_PREFIX)) {
				toLoad = toLoad.replace(MEDIA_PREFIX, "");
			}
			return (toLoad.contains("//")) ? toLoad.substring((toLoad.indexOf("//") + 2), toLoad.length()) : toLoad;

		}
	}
