/*
 * Shows the web page whose URL is passed as an argument, with JavaScript, zoom, DOM storage and
 * geolocation turned on. A progress bar stays visible until loading passes the halfway point.
 * Location requests ask the user through a dialog. Activity results are passed on to the
 * AdvancedWebView so that requests it started get their answers.
 */
package com.dorlezo.medicapp.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;

import im.delight.android.webview.AdvancedWebView;

public class WebViewFragment extends BaseFragment {

	private AdvancedWebView wvContent;

	@SuppressLint("SetJavaScriptEnabled")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);
		wvContent = (AdvancedWebView) view.findViewById(R.id.wvUrl);
		WebSettings webSettings = wvContent.getSettings();
		webSettings.setUseWideViewPort(true);
		// The initial scale is a percentage that grows with screen density: 170 at density 2.0, 85
		// at density 1.0.
		int width = (int) (getResources().getDisplayMetrics().density * 85);
		wvContent.setInitialScale(width);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Remembered geolocation permissions are stored under the app's files directory.
		webSettings.setGeolocationDatabasePath(getActivity().getFilesDir()
				.getPath());

		Bundle args = getArguments();
		String url = args.getString("url");

		wvContent.loadUrl(url);
		
    	// A plain WebViewClient keeps followed links inside this web view instead of handing them
    	// to another app.
    	wvContent.setWebViewClient(new WebViewClient());

		wvContent.setWebChromeClient(new WebChromeClient() {
			
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user before the requesting origin gets the location. false means the
				// answer is not remembered.
				new AlertDialog.Builder(getActivity()).setTitle("Location")
						.setMessage(origin + " wants to use your location.")
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).setCancelable(false).show();
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// isAdded keeps a late callback from touching views after the fragment has left
				// its activity. The page is shown once more than half of it has loaded.
				if (progress > 50 && isAdded()) {
					progressBar.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	public WebViewFragment() {
	}

	public static WebViewFragment newInstance(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();

		args.putString("url", url);

		fragment.setArguments(args);

		return fragment;
	}

 
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Passes the result on to the AdvancedWebView so that requests it started get their
		// answers.
		wvContent.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.web_view_fragment;
	}
}
