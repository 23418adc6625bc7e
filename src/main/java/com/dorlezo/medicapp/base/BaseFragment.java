/*
 * Base for the app's fragments: inflates the layout named by getLayoutRes, keeps the
 * MedicApplication captured in onAttach, and offers view lookups, fragment switching through the
 * host activity, a favourites toggle button and WebView setup. setupWebView installs a chrome
 * client that answers page geolocation prompts. When the location permission is missing, it stores
 * the prompt's callback and origin and requests the permission; onRequestPermissionsResult later
 * grants the stored callback if the permission was allowed, then clears both fields.
 * medicApplication is set only in onAttach, so the helpers that use it need the fragment to be
 * attached.
 */
package com.dorlezo.medicapp.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.custom_views.CustomWebViewClient;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

/**
 * Provides a few of the common methods for the fragments in this application
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Marks the location request so that onRequestPermissionsResult can tell it apart from other
     * results.
     */
    public static final int REQUEST_CODE_GEOLOCATION_PERMISSION = 1;

    /**
     * Set by each geolocation prompt and cleared after the permission result;
     * allowLocationPermission reads them.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    protected MedicApplication medicApplication;

    /**
     * Searches only the fragment's own view, so this returns null before onCreateView or after the
     * view is destroyed.
     */
    protected View findViewById(int id) {
        final View view = getView();
        if (view == null) {
            return null;
        }

        return view.findViewById(id);
    }

    protected TextView findTvById(int id) {
        return (TextView) findViewById(id);
    }

    protected WebView findWebViewById(int id) {
        return (WebView) findViewById(id);
    }

    /**
     * Pass in the fragment that is to be shown to this function to change the children fragment
     * of the parent activity.
     *
     * @param fragment The fragment that is to be shown
     * @param back     If pressing back should take you to the previous fragment
     */
    protected void showFragment(Fragment fragment, boolean back) {
        FragmentActivity fragmentActvity = getActivity();
        // Only these two hosts can switch fragments; in any other host, or when detached (null
        // fails instanceof), the call does nothing.
        if (fragmentActvity instanceof SectionActivity) {
            ((SectionActivity) fragmentActvity).showFragment(fragment, back);
        } else if (fragmentActvity instanceof InformationFragmentActivity) {
            ((InformationFragmentActivity) fragmentActvity).showFragment(fragment, back);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keep a reference to the application
        medicApplication = (MedicApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutRes returns 0 here, so every subclass that relies on this inflation must
        // override it with a real layout id.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Sets up the button that adds the section to or removes it from the favourites
     *
     * @param thisSection The section to save
     */
    protected void setupFavourites(final Asset thisSection) {
        Button button = (Button) findViewById(R.id.btnAddFavourite);
        // Needs btnAddFavourite in the layout and a created view. The label is changed only when
        // the section is already a favourite; otherwise the layout's own text stays.
        if (medicApplication.getDatabaseHelper().hasFavouriteSection(thisSection)) {
            button.setText(medicApplication.getString(R.string.remove_from_favourites));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // The toggle acts only inside SectionActivity. The button's current label, not a
                // database query, decides between adding and removing, so label and stored state
                // must stay in step.
                if (activity instanceof SectionActivity) {
                    Button b = (Button) findViewById(R.id.btnAddFavourite);
                    DatabaseHelper db = ((SectionActivity) activity).getDatabase();

                    if (!b.getText().equals(medicApplication.getString(R.string.remove_from_favourites))) {
                        db.addFavoriteSection(thisSection);
                        b.setText(medicApplication.getString(R.string.remove_from_favourites));
                    } else {
                        db.removeFavouriteSection(thisSection);
                        b.setText(medicApplication.getString(R.string.add_to_favourites));
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_GEOLOCATION_PERMISSION) {
            // The callback is invoked only when the first result is a grant; on denial or an empty
            // result it is not invoked, and the pending fields are cleared in both cases.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                allowLocationPermission();
            }
            geolocationCallback = null;
            geolocationOrigin = null;
        }
    }

    private void allowLocationPermission() {
        if (geolocationCallback != null) {
            // Grants the stored origin and passes retain=true, so the WebView remembers the grant
            // and the page is not prompted again.
            geolocationCallback.invoke(geolocationOrigin, true, true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView webView, String html, Section parent, String cssClass,
                                WebSettings webSettings, String eGuideUrl) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The base URL makes relative references in the html resolve against the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        webSettings.setGeolocationEnabled(true);
        // Retained geolocation grants are stored under the app's files directory.
        webSettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        // Casts the host to SectionActivity, so this method must only be called from fragments
        // hosted there.
        webView.setWebViewClient(new CustomWebViewClient(parent, (SectionActivity) getActivity(),
                false, cssClass, eGuideUrl));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Stored before the check so that either the immediate grant or the later
                // permission result can answer this prompt.
                geolocationCallback = callback;
                geolocationOrigin = origin;
                int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    allowLocationPermission();
                } else {
                    // The fragment's own requestPermissions delivers the result to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_GEOLOCATION_PERMISSION);
                }
            }
        });

        // Loads the html again now that both clients are installed, so this load goes through
        // them.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    protected MedicApplication getMedicApplication() {
        return medicApplication;
    }

    /**
     * Return the layout resource id for the inflating layout
     *
     * @return Layout resource id
     */
    protected int getLayoutRes() {
        // Means no layout; subclasses override it to supply their own.
        return 0;
    }
}
