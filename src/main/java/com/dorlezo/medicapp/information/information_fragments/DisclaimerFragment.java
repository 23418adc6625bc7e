/*
 * Renders the platform-specific disclaimer HTML from the application inside a WebView with
 * JavaScript and DOM storage enabled. getContent appends a makeAccordion() script call and CSS
 * that sizes text from the host's text size. The fragment therefore works only inside a
 * SectionActivity, which also supplies the section for the CustomWebViewClient.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.custom_views.CustomWebViewClient;
import com.dorlezo.medicapp.section.SectionActivity;

public class DisclaimerFragment extends BaseFragment {
	/**
	 * Set in onViewCreated and read by getContent, so getContent must run after that assignment.
	 */
	SectionActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tc, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView content = (WebView) view.findViewById(R.id.webViewContent);
		activity=(SectionActivity)getActivity();
		String disclaimer = activity.getMedicApplication()
				.getDisclaimerByPlatform();

		WebSettings settings = content.getSettings();
		// JavaScript is needed for the appended makeAccordion() call to run.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		// The asset base URL lets the HTML's relative references load from the app's assets.
		content.loadDataWithBaseURL("file:///android_asset/", getContent(disclaimer), "text/html",
				"UTF-8", null);
		content.setWebViewClient(new CustomWebViewClient(activity.getSection(),activity,
				false, "", null));
		
	}

	private String getContent(String disclaimer) {
		
		// The script sits after the content, so the elements it works on are already parsed when
		// it runs; tables are narrowed to 90% and centred.
		disclaimer = disclaimer
				+ "<script>makeAccordion();</script><style type='text/css'>table{width: 90% !important;height: auto;margin-left:auto;margin-right:auto}</style>";

		// Headings use the activity's text size and body text two pixels less; for example, size
		// 16 gives 16px headings and 14px paragraphs. Both %s take the same grey, for h2 and the
		// accordion headers.
		disclaimer += String
				.format("<style type='text/css'> "
						+ "h1 {font-size:"
						+ activity.getTextSize()
						+ "px !important;} "
						+ "h2 {background-color: %s !important; font-size:"
						+ activity.getTextSize()
						+ "px !important;} "
						+ "h3 { font-size:"
						+ activity.getTextSize()
						+ "px !important;} "
						+ "li, a, p, div, span { font-size:"
						+ (activity.getTextSize() - 2)
						+ "px !important;} .ui-accordion-header{background-color: %s !important;}</style>",
						"#555555",
						"#555555");
		
		return disclaimer;
	}

	public static DisclaimerFragment newInstance() {
		DisclaimerFragment fragment = new DisclaimerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
}
