/*
 * Shows the terms and conditions fetched from the URL in the launching intent, and asks the user
 * to accept or reject them. onCreate hands the URL to the application's JSON parser and starts
 * TermsAndConditionsTask, which fetches a Disclaimer off the main thread. onPostExecute then
 * stores the result, reveals the buttons and renders its HTML, or closes the screen if the fetch
 * failed. Accepting records the terms version for the current eGuide and opens the home grid;
 * rejecting, pressing back, or the screen stopping before acceptance clears the login.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.error_reporting.CrashReportManager;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Disclaimer;

import java.io.IOException;

public class TermsAndConditionsActivity extends BaseActivity implements
        View.OnClickListener {

    public Button accept, reject;
    private WebView disclaimerText;
    TextView tvUpdate;

    TermsAndConditionsTask termsAndConditionsTask;
    /**
     * Set only by the accept button; onStop reads it to decide whether to clear the login, so it
     * is set before finish() is called.
     */
    boolean accepted = false;
    String url;
    Disclaimer terms;
    /**
     * Read from the "initial" extra, default false; when it is false, setViewsVisible also shows
     * tvUpdate.
     */
    private boolean initial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tc_splash);

        accept = (Button) findViewById(R.id.btnTermsAccept);
        reject = (Button) findViewById(R.id.btnTermsReject);
        disclaimerText = (WebView) findViewById(R.id.wv_termsconditions);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);

        // Content and buttons stay hidden until the fetch succeeds, so accept cannot be pressed
        // while terms is still null.
        disclaimerText.setVisibility(View.GONE);
        accept.setVisibility(View.GONE);
        accept.setOnClickListener(this);
        reject.setVisibility(View.GONE);
        reject.setOnClickListener(this);

        Intent i = getIntent();
        url = i.getStringExtra("url");
        initial = i.getBooleanExtra("initial", false);

        // getContentFromUrl is later called without a URL, so the URL is set on the shared parser
        // before the task runs; with no URL extra there is nothing to show and the screen closes.
        if (url != null) {
            app.getJsonParser().setUrl(url);
            termsAndConditionsTask = new TermsAndConditionsTask();
            termsAndConditionsTask.execute();

        } else {
            finish();
        }

    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnTermsAccept) {
            accepted = true;
            // Stores the accepted terms' modified value under the current eGuide's slug; terms is
            // non-null here because the button only becomes visible after a successful fetch.
            new AppPreferences(this).putTermsVersion(app.geteGuide().slug,terms.modified);
            Intent intent = new Intent(getApplicationContext(),
                    HomeGridActivity.class);
            // CLEAR_TOP brings an existing home grid activity forward and drops the screens above
            // it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            TermsAndConditionsActivity.this.finish();
        } else if (v.getId() == R.id.btnTermsReject) {
            // Rejecting signs the user out before the login screen is brought to the top with EXIT
            // set to true.
            app.getAccountManager().clearLogin();
            Intent intent = new Intent(getApplicationContext(),
                    LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            TermsAndConditionsActivity.this.finish();
        }
    }

    private void setViewsVisible() {

        if (!initial) {
            tvUpdate.setVisibility(View.VISIBLE);
        }
        accept.setVisibility(View.VISIBLE);
        reject.setVisibility(View.VISIBLE);
    }

    public void setTerms(Disclaimer dis) {
        terms = dis;
    }

    public Disclaimer getTerms() {
        return terms;
    }

    /**
     * Appends a style block to the disclaimer HTML that forces every text element to 10px and
     * gives h2 and accordion headers a dark grey background; String.format fills both %s with the
     * same colour. The text field is changed in place, on the same object that is stored in terms.
     */
    private void loadWebView(Disclaimer disclaimer) {

        String color = "#555555";
        String replace = "h2 {background-color: %s !important; font-size:" + 10 + "px !important;}";
        String replace2 = ".ui-accordion-header{background-color: %s !important;}";
        String css = String.format("<style type='text/css'> " + "h1 {font-size:" + 10 + "px !important;} " + replace + " " + "h3 { font-size:" + 10 + "px !important;} " + "li, a, p, div, span { font-size:" + 10 + "px !important;} " + replace2 + "</style>", color, color);
        disclaimer.text = disclaimer.text + css;

        // The asset base URL lets relative references in the HTML resolve to the app's assets; a
        // plain WebViewClient keeps link navigation inside this WebView.
        disclaimerText.loadDataWithBaseURL("file:///android_asset/", disclaimer.text, "text/html", "UTF-8", null);
        disclaimerText.setWebViewClient(new WebViewClient());
        disclaimerText.setWebChromeClient(new WebChromeClient());
        disclaimerText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back means the terms were not accepted, so the login is cleared.
        app.getAccountManager().clearLogin();
    }

    @Override
    public void onStop() {
        // Any stop before acceptance, including moving to the background, clears the login.
        if (!accepted) {
            app.getAccountManager().clearLogin();
        }
        super.onStop();
    }

    private class TermsAndConditionsTask extends
            AsyncTask<Void, Void, Disclaimer> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // A failure while creating the dialog is only logged, which is why onPostExecute
            // checks dialog for null.
            try {
                dialog = new ProgressDialog(TermsAndConditionsActivity.this);
                dialog.setMessage("Loading...");
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

                Log.d("error", e.toString());
            }
            super.onPreExecute();

        }

        @Override
        protected Disclaimer doInBackground(Void... arg0) {
            Disclaimer changeTerms = null;
            try {

                // An IOException is reported to the crash manager when one exists, and leaves the
                // result null.
                changeTerms = app.getJsonParser().getContentFromUrl(
                        Disclaimer.class);
            } catch (IOException e) {
                CrashReportManager cr = CrashReportManager.getInstance();
                if(cr != null){
                    cr.captureError(e);
                }
                e.printStackTrace();
            }
            return changeTerms;
        }

        @Override
        protected void onPostExecute(Disclaimer result) {
            super.onPostExecute(result);
            // Terms are stored even when null; in the null case an error toast is shown and the
            // screen finishes instead of showing the buttons.
            setTerms(result);
            if (result != null) {
                setViewsVisible();
                loadWebView(result);

            } else {
                Toast.makeText(TermsAndConditionsActivity.this.getApplicationContext(), "Error occured. Please try again.", Toast.LENGTH_LONG).show();
                finish();
            }

            if (this.dialog != null)
                this.dialog.dismiss();
            termsAndConditionsTask = null;
        }
    }

}
