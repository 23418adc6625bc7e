/*
 * Shows one section's HTML text in a web view inside SectionActivity, with the section's colour
 * and the activity's text size added as CSS. newInstance stores the slug and an optional anchor as
 * arguments. onViewCreated looks the slug up through the activity, sets the header, builds the
 * page with getContent and passes it, with the anchor, to the base class's setupWebView. When the
 * slug is not found, the fragment removes the heading text and colour its opener pushed, then pops
 * itself off the back stack.
 */
package com.dorlezo.medicapp.section;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Section;

public class SectionFragment extends BaseFragment {
    /**
     * Null when newInstance got a null or empty anchor, since the key is then never stored and
     * Bundle.getString returns null for a missing key.
     */
    String anchor;
    private Section section;
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String slug = args.getString("slug");
        anchor = args.getString("anchor");
        SectionActivity activity = (SectionActivity) getActivity();

        section = activity.getSectionFromList(slug);
        // A null section means the slug is not in the activity's list; everything after this needs
        // a section, so the method leaves right after going back.
        if(section == null) {
            returnToPreviousFragment();
            return;
        }
        activity.setSectionHeader(section);
        activity.setSectionHeaderVisibility(true);
        getMedicApplication().getAnalyticsManager().trackScreen("Section Text View Screen " + " " + section.name);
        setupWebView();
        activity.getDatabase().hasFavouriteSection(section);
        super.setupFavourites(section);
}

    /**
     * Reverses the two pushes SectionListFragment.onItemClick makes before opening this fragment,
     * so the heading and colour stacks stay in step with the back stack.
     */
    private void returnToPreviousFragment() {

        SectionActivity activity = (SectionActivity) getActivity();
        activity.popParentHeadingText();

        // pop the color
        activity.parentColor.pop();

        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupWebView() {
        WebView wbContents = findWebViewById(R.id.webViewContent);
        WebSettings webSetting = wbContents.getSettings();
        webSetting.setSupportMultipleWindows(true);

     super.setupWebView(wbContents, getContent(), section, anchor, webSetting, null);
    }

    private String getContent() {
        SectionActivity activity = (SectionActivity) getActivity();
        String header = "<style type='text/css'>.td_border{background-color:"
                + section.getColor() + " !important;}.table-btn{color:"
                + section.getColor() + " !important;font-size:"+ activity.getTextSize() + "px !important;}table{width: 96% !important;height: auto;margin:2% !important;}</style><meta name='viewport' content='width=device-width, initial-scale=1'>";
        // The section colour fills the %s slots. Body text is 2px smaller than headings: a text
        // size of 17 gives h1 to h3 17px and li, a, p, div and span 15px.
        String cssInjection = String
                .format("<style type='text/css' >" +
                                "h2 {background-color: %s !important; " +
                                "font-size:"+ activity.getTextSize() + "px !important;}" +
                                "h1 { " +
                                "font-size:"+ activity.getTextSize() + "px !important;}" +
                                " h3 { " +
                                "font-size:"+ activity.getTextSize() + "px !important;}" +
                                " li, a, p, div, span { " +
                                "font-size:"+  (activity.getTextSize()-2) + "px !important;}" +
                                " .ui-accordion-header{background-color: %s !important;}  </style>",
                        section.getColor(), section.getColor(), section.getColor());
        // The style blocks come after the section text, and their !important rules override the
        // text's own styles.
        return section.text + header + cssInjection;
    }

    public SectionFragment() {
    }

    public static SectionFragment newInstance(String slug, String anchor) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        // An empty anchor is treated like null, so the fragment then reads no anchor.
        if (!TextUtils.isEmpty(anchor))
            args.putString("anchor", anchor);
        args.putString("slug", slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_section_content;
    }
}
