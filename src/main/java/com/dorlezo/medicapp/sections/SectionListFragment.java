/*
 * Shows a section as a list of its sub-sections, with the section's HTML text in a web view header
 * row when the section has text. onViewCreated looks the slug up through SectionActivity, filters
 * the sub-sections by the user's level and binds them to a SectionListAdapter. A click pushes the
 * heading text and colour onto the activity. It then opens a SectionFragment for a sub-section
 * without children, or another list fragment for one with children. Clicked positions are shifted
 * by the header count so they index the filtered list.
 */
package com.dorlezo.medicapp.sections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.section.SectionFragment;
import com.dorlezo.medicapp.util.Utils;

import java.util.List;

public class SectionListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private int positionOffset = 0;
	Section section;
	protected String slug = null;
	private List<Section> subSections = null;

	void setSubSections(List<Section> sections) {
		// The adapter and onItemClick both index this filtered list, so they see the same order.
		this.subSections = Utils.filterSections(sections, getMedicApplication().getAccountManager().getUserLevel());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView lvSections = (ListView) findViewById(R.id.lvSections);

		Bundle extras = getArguments();
		slug = extras.getString("slug");
		SectionActivity activity = (SectionActivity) getActivity();

		section = activity.getSectionFromList(slug);
		activity.setSectionHeader(section);

		getMedicApplication().getAnalyticsManager().trackScreen("Section List View Screen " + section.name);
		
		if (!TextUtils.isEmpty(section.text)) {
			View header = View.inflate(activity, R.layout.header_layout, null);
			setupWebView(header);

			lvSections.addHeaderView(header);
		}
		
		// 0 when there is no text, 1 with the header row; onItemClick subtracts it from every
		// clicked position.
		positionOffset = lvSections.getHeaderViewsCount();

		setSubSections(section.subSections);

		SectionListAdapter adapter = new SectionListAdapter(activity, subSections);
		lvSections.setAdapter(adapter);
		lvSections.setOnItemClickListener(this);
	}

	private String getContent() {
		SectionActivity activity = (SectionActivity) getActivity();   
		String header = "<style type='text/css' > "
				+ ".td_border{background-color:"
				+ section.getColor()
				+ " !important;}"
				+ ".table-btn{color:"
				+ section.getColor()
				+ " !important;"
				+ "font-size:"
				+ activity.getTextSize()
				+ "px !important;}"
				+ " h2 {background-color: %s !important; "
				+ "font-size:"
				+ activity.getTextSize()
				+ "px !important;}"
				+ " h3 { "
				+ "font-size:"
				+ activity.getTextSize()
				+ "px !important;}"
				+ " li, a, p, div, span { "
				+ "font-size:"
				+ (activity.getTextSize() - 2)
				+ "px !important;}"
				+ " .ui-accordion-header{background-color: %s !important;}  </style>";
		// Only this string goes through String.format, which fills its two %s slots with the
		// section colour.
		header = section.text + String.format(header, section.getColor(), section.getColor(),
				section.getColor());
		// The table rule is added after formatting because String.format would read its "96%" and
		// "2%" as format specifiers.
		return header + "<style type='text/css'>table{width: 96% !important;height: auto;margin:2% !important;}</style>";
	}


	private void setupWebView(View headerView) {
		WebView wbContents = (WebView) headerView
				.findViewById(R.id.wv_list_header);
		WebSettings webSetting = wbContents.getSettings();
    
        super.setupWebView(wbContents, getContent(), section, "", webSetting, null);
	}

	public static SectionListFragment newInstance(String slug) {
		SectionListFragment fragment = new SectionListFragment();
		Bundle args = new Bundle();
		args.putString("slug", slug);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_section_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row, shown when the section has text, opens nothing.
		if (position < positionOffset) {
			return;
		}
		SectionActivity activity = (SectionActivity) getActivity();
		// The header text and colour are pushed before navigating. SectionFragment pops them if
		// the slug cannot be found, and the null child list below pops them too.
		activity.pushParentHeadingText(section);

		// push the color
		activity.parentColor.push(section.getColor());

		// With a header, clicking position 3 gives index 2, the third sub-section.
		int index = position - positionOffset;
		String slug = subSections.get(index).slug;
		try {
			// A child with an empty list is a leaf and opens as text; one with children opens as
			// another list. A null child list throws NullPointerException here, which is caught
			// below.
			if (subSections.get(index).subSections.size() == 0) {
				showFragment(SectionFragment.newInstance(slug, null), true);
			} else {
				showFragment(newInstance(slug), true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			// Undoes the two pushes above, since no fragment was opened that could undo them.
			activity.popParentHeadingText();
			activity.parentColor.pop();
			Toast.makeText(getActivity().getApplicationContext(),
					"The section does not exist", Toast.LENGTH_SHORT).show();
		}
	}
}
