/*
 * Shows the eguide's introduction HTML in a WebView and logs the screen view each time the view is
 * created.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;

public class IntroductionFragment extends BaseFragment {

    public IntroductionFragment() {
    }

    public static IntroductionFragment newInstance() {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.introduction_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analyse();

        final WebView tvIntro = (WebView) findViewById(R.id.tvIntro);

        String data = medicApplication.getFromEguide(EguideManager.INTRODUCTION);
        tvIntro.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser. WebChromeClient supplies the default handling for dialogs and page progress.
        tvIntro.setWebViewClient(new WebViewClient());
        tvIntro.setWebChromeClient(new WebChromeClient());
    }

    void analyse() {
        getMedicApplication().getAnalyticsManager().trackScreen("Introduction");
    }
}
