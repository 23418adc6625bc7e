/*
 * Shows a section's text in a WebView. The styling is built from the section's colour and the
 * user's text-size preference, and JsoupParser wraps occurrences of a search term. onViewCreated
 * looks up the section by the slug argument, sets the activity header and records the screen for
 * analytics. It then builds the HTML in getContent and passes it to BaseFragment.setupWebView,
 * followed by the favourites setup.
 */
package com.dorlezo.medicapp.section;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JsoupParser;

public class SearchFragment extends BaseFragment {
	private Section section;
	
	public SearchFragment() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		String slug = args.getString("slug");
		// The section is used right after the lookup, so the slug must name a known section.
		section = medicApplication.getSectionFromList(slug);
		setHeader();
		getMedicApplication().getAnalyticsManager().trackScreen(section.name);
		// Reads the "search_term" key with an underscore, which newInstance below writes;
		// AssetFragment uses a hyphen instead.
		String searchTerm = args.getString("search_term");
		setupWebView(searchTerm, medicApplication.preferences.getTextSize());
		setupFavourites(section);
	}

	private void setupWebView(String searchTerm, int textSizeNormal) {
		WebView wv = findWebViewById(R.id.webViewContent);
		final WebSettings settings = wv.getSettings();
		super.setupWebView(wv, getContent(searchTerm, textSizeNormal), section, "",settings,searchTerm);
	}

	private String getContent(String searchTerm, int textSizeNormal) {
		SectionActivity activity = (SectionActivity) getActivity();
		// activity.getTextSize() reads the same preference that is passed in as textSizeNormal.
		String content = section.text + "<style type='text/css'>h1 { font-size:" + activity.getTextSize() + "px !important;} table{width: 90% !important;height: auto;margin-left:auto;margin-right:auto}" + ".td_border{background-color:" + section.getColor() + " !important;}.table-btn{color:" + section.getColor() + " !important;font-size:" + activity.getTextSize() + "px !important;}</style>";
		content = new JsoupParser().AddSpanTags(content, searchTerm);
		// With a text size of 18, the h1, h2 and h3 headings get 18px, while list items, links,
		// paragraphs, divs and spans get 16px; both %s placeholders take the section colour.
		final String style = String.format("<style type='text/css'> h1 {font-size:" + textSizeNormal + "px !important;} h2 {background-color: %s !important; font-size:" + textSizeNormal + "px !important;} h3 { font-size:" + textSizeNormal + "px !important;} li, a, p, div, span { font-size:" + (textSizeNormal - 2) + "px !important;} .ui-accordion-header{background-color: %s !important;}</style>", section.getColor(), section.getColor());
		String newContent = content + style;
		// The final page, including the text-size styles, gets span tags only when the term is
		// non-null and non-empty.
		return (searchTerm != null && !(searchTerm.equals("")) ? new JsoupParser().AddSpanTags(newContent, searchTerm) : newContent);
	}
	
	private void setHeader() {
		SectionActivity activity = (SectionActivity) getActivity();
		activity.setSectionHeader(section);
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
		activity.layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));
		activity.setSectionHeaderVisibility(true);
	}

	/**
	 * A null term is stored as-is and later skips the final highlighting pass in getContent.
	 */
	public static SearchFragment newInstance(String sectionSlug, String searchTerm) {
		Bundle args = new Bundle();
		args.putString("slug", sectionSlug);
		args.putString("search_term", searchTerm);
		SearchFragment searchFragment = new SearchFragment();
		searchFragment.setArguments(args);
		return searchFragment;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_section_content;
	}
}
