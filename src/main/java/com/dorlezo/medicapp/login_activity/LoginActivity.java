/*
 * On a login tap, checks the fields and the network, then asks the server for the guide's version
 * config with the typed credentials. An OK answer marks the account logged in and records the
 * guide in the database. The slug and institution come from the institution list's intent extras,
 * else from the app's current state. Content is downloaded when the server allows an update or no
 * cache exists, and openNextScreen then starts the terms page or the home grid. The request-access
 * button fetches the guide's contact details and opens an email chooser.
 */
package com.dorlezo.medicapp.login_activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlezo.medicapp.BuildConfig;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.ContentUpdateTask;
import com.dorlezo.medicapp.content_update.LoadMainConfigJsonTask;
import com.dorlezo.medicapp.content_update.SimpleEguideResourceTask;
import com.dorlezo.medicapp.db.AppPreferences;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.home_grid_activity.TermsAndConditionsActivity;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Institution;
import com.dorlezo.medicapp.models.SimpleEguide;
import com.dorlezo.medicapp.models.SimpleEguideResource;
import com.dorlezo.medicapp.walkthrough.WalkthroughActivity;

import java.net.HttpURLConnection;

/**
 * Logs the user in to the eguide: the server checks the credentials and gives the user level,
 * the content is downloaded when missing or outdated, then the terms or the home grid follow.
 */
public class LoginActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // The activity itself is the click listener; onClick routes these two buttons and hands
        // any other view to BaseActivity.
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRequestAccess).setOnClickListener(this);

        // The walkthrough stores its own flag, so it is shown on the first launch only.
        if (BuildConfig.ENABLE_WALKTHROUGH
                && !app.preferences.getSharedPreferences().contains(AppPreferences.WALKTHROUGH_DONE)) {
            loadIntent(WalkthroughActivity.class, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // The username is trimmed but the password is not, so spaces in a password stay part
            // of it.
            login(etUsername.getText().toString().trim(), etPassword.getText().toString());
        } else if (v.getId() == R.id.btnRequestAccess) {
            requestAccess();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The wrapper eguide picked in the institution list, else the current one.
     */
    private String getSlug() {
        Eguide wrapper = (Eguide) getIntent().getSerializableExtra(InstitutionGroupActivity.EGUIDE_TAG);
        return wrapper != null ? wrapper.slug : app.getEguideSlug();
    }

    private String getInstitutionName() {
        Institution institution = (Institution) getIntent().getSerializableExtra(InstitutionGroupActivity.INSTITUTION_TAG);
        // Falls back to the stored institution name when the activity was not started from the
        // institution list.
        return institution != null ? institution.getName() : app.preferences.getInstitutionName();
    }

    private void login(final String username, final String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_fields_required, Toast.LENGTH_LONG).show();
            return;
        }
        if (!networkStatus()) {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // The slug is read once, so the callback records and opens the same guide whose version
        // was checked.
        final String slug = getSlug();
        new LoadMainConfigJsonTask().setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
            @Override
            public void onDocumentVersionChecked(EguideConfig config, boolean canUpdate) {
                // A null config or a non-OK status stops here without logging in; only HTTP 401 is
                // told apart as wrong credentials, and every other failure shows the generic
                // error.
                if (config == null || !config.statusCodeOk()) {
                    boolean unauthorised = config != null && config.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
                    Toast.makeText(LoginActivity.this, unauthorised ? R.string.wrong_credentials : R.string.error,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // Login is stored before any download, so the user level from the config is kept
                // even if the content download then fails.
                app.getAccountManager().setLoggedIn(username, password, config.getUserLevel());
                app.getDatabaseHelper().addLoggedInEguide(slug, username, password, getInstitutionName());
                // Downloads when the server reports a newer version or no cached JSON exists for
                // this slug; for example, canUpdate false with a cache present goes straight to
                // openNextScreen.
                if (canUpdate || !app.getJsonParser().hasCacheFile(slug)) {
                    downloadContent(config, slug);
                } else {
                    openNextScreen(config, slug);
                }
            }
        }).setApplication(app).execute(ApiConstants.getEguideCurrentVersionJson(
                app.getAccountManager().generateCredentials(username, password), slug));
    }

    private void downloadContent(final EguideConfig config, final String slug) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.updating_content));
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        new ContentUpdateTask() {
            @Override
            protected void onPostExecute(Eguide eguide) {
                dialog.dismiss();
                // A null eguide means the download failed; the user stays logged in, but no next
                // screen opens.
                if (eguide == null) {
                    Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }
                app.seteGuide(eguide);
                app.setCurrentEguide(eguide);
                app.onDoUpdate();
                openNextScreen(config, slug);
            }
        }.setApplication(app).executeContent(config.url);
    }

    private void openNextScreen(EguideConfig config, String slug) {
        // Terms show only when a disclaimer link exists and its modified stamp differs from the
        // one stored for this slug; TextUtils.equals treats two nulls as equal, so no stamp on
        // either side counts as accepted.
        if (config.disclaimerLink != null
                && !TextUtils.equals(config.disclaimerModified, app.preferences.getTermsVersion(slug))) {
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            intent.putExtra("url", config.disclaimerLink);
            intent.putExtra("initial", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, HomeGridActivity.class));
        }
        // Finishing removes the login screen, so going back from the next screen does not return
        // here.
        finish();
    }

    private void requestAccess() {
        new SimpleEguideResourceTask(app) {
            @Override
            protected void onPostExecute(SimpleEguideResource resource) {
                // A failed fetch and a resource with no first eguide both end in the generic error
                // toast.
                SimpleEguide eguide = resource == null ? null : resource.getFirstSimpleEguides();
                if (eguide == null) {
                    Toast.makeText(LoginActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{eguide.getAccessRequestEmailAddress()});
                email.putExtra(Intent.EXTRA_SUBJECT, eguide.getAccessRequestEmailSubject());
                email.putExtra(Intent.EXTRA_TEXT, eguide.getAccessRequestEmailBody());
                // The rfc822 MIME type asks the chooser for apps that send email messages.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, getString(R.string.request_access)));
            }
        }.execute(ApiConstants.getSimpleEguide(getSlug()));
    }
}
