/*
 * Displays one asset's HTML in a zoomable WebView, optionally highlights a search term, and sets
 * up the asset's favourite state. newInstance stores the asset slug and term as arguments.
 * onViewCreated resolves the asset through SectionActivity and backs out through
 * returnToPreviousFragment when the slug is unknown. Otherwise it sets the header from the asset's
 * section, builds the page with getContent and hands it to BaseFragment.setupWebView.
 */
package com.dorlezo.medicapp.section;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JsoupParser;

public class AssetFragment extends BaseFragment {

    /**
     * Prepended to the page as a relative stylesheet link to style.css.
     */
    public static final String HEAD = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
    /**
     * Section of the displayed asset; getContent reads its content, so it must be set before
     * setupWebView runs.
     */
    private Section sec;

    public AssetFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String slugAsset = args.getString("slug");
        String searchTerm = args.getString("search-term");
        SectionActivity activity = (SectionActivity) getActivity();
        Asset asset = activity.getAssetFromList(slugAsset);
        // An unknown slug leaves the screen before any header, analytics or WebView setup happens.
        if (asset == null) {
            returnToPreviousFragment();
            return;
        }
        sec = asset.getSectionObj();
        activity.setSectionHeader(sec);
        getMedicApplication().getAnalyticsManager().trackScreen(sec.name);
        setupWebView(view, searchTerm);
        // Query the database
        activity.getDatabase().hasFavouriteSection(asset);
        super.setupFavourites(asset);
    }

    private void returnToPreviousFragment() {
        // Pops the heading and colour stacks along with the fragment back stack, so the header
        // matches the screen being returned to.
        SectionActivity activity = (SectionActivity) getActivity();
        activity.popParentHeadingText();
        activity.parentColor.pop();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupWebView(View view,String searchTerm) {
        final WebView wv = findWebViewById(R.id.wvTable);
        WebSettings webSettings = getWebSettings();
        super.setupWebView(wv, getContent(searchTerm), sec, "",webSettings,searchTerm);
    }

    /**
     * setInitialScale takes a percentage scaled by density: at a density of 2.0 the page starts at
     * (int)(85 * 2) = 170 percent.
     */
    private WebSettings getWebSettings() {
        final WebView wv = findWebViewById(R.id.wvTable);
        WebSettings settings = wv.getSettings();
        settings.setUseWideViewPort(true);
        final float scale = getResources().getDisplayMetrics().density;
        wv.setInitialScale((int) (85 * scale));
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        return settings;
    }

    /**
     * Builds the page in this order: a viewport meta tag, the stylesheet link, the section's
     * content, then table.css from the app assets.
     */
    String getContent(String searchTerm) {
        String content = "<meta name='viewport' content='width=device-width, height=device-height, maximum-scale=3, minimum-scale=0.01, user-scalable=1,initial-scale=10.5'><style type='text/css'></style>" +
                HEAD + sec.content + "<link href='file:///android_asset/table.css' type='text/css' media='all' rel='stylesheet'/>";

        // Masking screenLayout gives the size bucket; only XLARGE screens or larger count as
        // tablets and get 16px paragraphs.
        boolean isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if (isTablet) {
            content += "<style type='text/css'> p{font-size:16px !important;} </style>";
        }

        // Highlight spans are added only when the term is non-null and non-empty.
        return ((searchTerm != null) && !(searchTerm.equals(""))) ? new JsoupParser().AddSpanTags(content,searchTerm) : content;
    }


    /**
     * The keys "slug" and "search-term" must match the ones onViewCreated reads.
     */
    public static AssetFragment newInstance(String slug, String searchTerm) {
        Bundle args = new Bundle();
        args.putString("slug", slug);
        args.putString("search-term", searchTerm);
        AssetFragment assetFragment = new AssetFragment();
        assetFragment.setArguments(args);
        return assetFragment;
    }
    
    @Override
    protected int getLayoutRes() {
    	return R.layout.asset_fragment;
    }

}
