/*
 * Fills the About screen by appending stored values to the labels in about_fragment. These are a
 * fixed app version, the document load date and last update check formatted as MM/dd/yyyy, the CMS
 * document version, the eGuide change log and an optional document version from resources.
 * onViewCreated looks the views up first, because every later step writes to the fields set by
 * initializeViews, and onDestroyView clears those fields. The logout button delegates to the
 * hosting InformationFragmentActivity.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.information.InformationFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides info about app version and some short description.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Valid only between onViewCreated and onDestroyView.
     */
    private TextView tvCurrentAppVersion,
            tvDocLoadDate,
            tvLastUpdate,
            tvCurrentDocVersion, tvChangeLog,
            tvCmsDocVersion;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews();
        setAppVersionName();

        // Stored millisecond timestamps; a stored 0 would be formatted as the epoch date rather
        // than hidden.
        long docLoadDateMillis = medicApplication.preferences.getDocUpdateTime();
        String docUpdateTime = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(docLoadDateMillis));
        // append keeps the label text already in the layout and adds the value after it.
        tvDocLoadDate.append(Html.fromHtml(docUpdateTime));

        long lastChecked = medicApplication.preferences.getLastUpdateCheck();

        String formatedDate = DateFormat.format("MM/dd/yyyy",
                new Date(lastChecked)).toString();

        tvLastUpdate.append(formatedDate);

        String cmsVersion = medicApplication.preferences.getDocVersion();
        // The CMS version and the change log are appended only when present; otherwise the label
        // keeps its layout text.
        if (cmsVersion != null) {
            tvCmsDocVersion.append(Html.fromHtml(cmsVersion));
        }

        String log = medicApplication.getFromEguide(EguideManager.CHANGE_LOG);

        if (log != null) {
            tvChangeLog.append(log);
        }

        setDocVersion();
        setLogoutButton();
        analyse();
    }

    private void setLogoutButton() {
        Button logout = (Button) findViewById(R.id.btnLogout);
        logout.setOnClickListener(this);
    }

    /**
     * Shows the app's version name.
     */
    private void setAppVersionName() {
        try {
                // The version shown is this literal, not a value read from the package; a
                // NullPointerException from a missing view is logged instead of thrown.
                StringBuilder version = new StringBuilder(30);
                version.append("4.6.3");
                tvCurrentAppVersion.setText(version);


        } catch (NullPointerException e) {
            Log.v("App", "Version name not found.");
        }

    }

    /**
     * Shows the doc version from the string resources, if one is set.
     */
    private void setDocVersion() {
        try {
            String version = getResources().getString(R.string.doc_version);
            // The doc version and its header become visible only when the resource string is
            // non-empty; a blank string leaves both in their layout state.
            if (!TextUtils.isEmpty(version)){
                tvCurrentDocVersion.setVisibility(View.VISIBLE);
                findViewById(R.id.tvCurrentDocVersionHeader).setVisibility(View.VISIBLE);
                tvCurrentDocVersion.append(version);
            }
        } catch (NullPointerException e) {
            medicApplication.getCrashReportManager().captureError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed view hierarchy be freed while the
        // fragment itself lives on.
        tvCurrentAppVersion = null;
        tvDocLoadDate = null;
        tvLastUpdate = null;
        tvCurrentDocVersion = null;
        tvChangeLog = null;
        tvCmsDocVersion = null;

        super.onDestroyView();
    }


    private void initializeViews() {

        tvCurrentAppVersion = findTvById(R.id.tvCurrentAppVersion);
        tvDocLoadDate = findTvById(R.id.tvDocLoadDate);
        tvLastUpdate = findTvById(R.id.tvLastUpdate);
        tvCurrentDocVersion = findTvById(R.id.tvCurrentDocVersion);
        tvChangeLog = findTvById(R.id.tvChangeLog);
        tvCmsDocVersion = findTvById(R.id.tvCmsDocVersion);

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.about_fragment;
    }

    void analyse() {
        getMedicApplication().getAnalyticsManager().trackScreen("About Page");
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        // The arguments bundle stays empty and nothing reads from it.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogout) {
            // The cast ties this fragment to InformationFragmentActivity; any other host would
            // throw ClassCastException when logout is pressed.
            InformationFragmentActivity activity = (InformationFragmentActivity) getActivity();
            activity.setLoggedOut();
        }

    }

}
