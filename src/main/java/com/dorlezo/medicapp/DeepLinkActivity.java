/*
 * Handles a URI that opens the app and turns it into one confirmation dialog before leaving for
 * another screen. If the URI has an openWebLink query parameter, the link gets an http prefix if
 * it lacks one and is offered for the browser; otherwise the section list is loaded and the
 * openSection slug is looked up in the current eguide. A slug that is not found triggers one
 * remote version check; an outdated eguide is downloaded and the lookup runs again. Each dialog
 * shows the intent's "alert" extra as its message and finishes this activity once a button starts
 * the next screen.
 */
package com.dorlezo.medicapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.ContentUpdateTask;
import com.dorlezo.medicapp.content_update.LoadMainConfigJsonTask;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;

public class DeepLinkActivity extends BaseActivity {

    public static final String PARAM_SECTION = "openSection";

    public static final String PARAM_WEBLINK = "openWebLink";

    public static final String ALERT = "alert";

    /**
     * Set by the first version check, so a slug still missing after the update download ends on
     * the launcher dialog instead of starting another check and download.
     */
    private boolean versionChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        Intent intent = getIntent();
        Uri data = intent.getData();

        // A non-empty web link takes precedence; the openSection parameter is read only when this
        // one is absent or empty.
        String webLink = data.getQueryParameter(PARAM_WEBLINK);
        if (!TextUtils.isEmpty(webLink)) {
            openWebLink(getLinkPrefix(webLink));
        } else {
            populateSectionListTask();
        }
    }

    private void openWebLink(final String webLink) {
        // An invalid URL returns without showing a dialog or finishing, so the activity stays on
        // its own layout.
        if (!URLUtil.isValidUrl(webLink)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.open_web_link)
                .setMessage(getIntent().getStringExtra(ALERT))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent launchIntentForPackage =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                        startActivity(launchIntentForPackage);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel does not return to the previous screen; it goes to
                        // InstitutionGroupActivity like the failure paths.
                        Intent launchIntentForPackage =
                                new Intent(DeepLinkActivity.this, InstitutionGroupActivity.class);
                        startActivity(launchIntentForPackage);
                        finish();
                    }
                }).show();
    }

    /**
     * Shared exit for every failure case: a single OK button that opens InstitutionGroupActivity
     * and finishes.
     */
    private void openLauncherActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification)
                .setMessage(getIntent().getStringExtra(ALERT))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent launchIntentForPackage =
                                new Intent(DeepLinkActivity.this, InstitutionGroupActivity.class);
                        startActivity(launchIntentForPackage);
                        finish();
                    }
                }).show();
    }

    private String getLinkPrefix(String link) {
        if (link.startsWith("http://") || link.startsWith("https://")) return link;
        return "http://"+link;
    }

    /**
     * Runs after the section list task and again after a content update, and picks one of three
     * outcomes: open the section, fall back to the launcher dialog, or check the eguide version
     * once.
     */
    void openSectionByUri() {
        Intent intent = getIntent();
        String slug = intent.getData().getQueryParameter(PARAM_SECTION);

        // With no eguide loaded or no slug in the URI there is nothing to look up, so the launcher
        // dialog is shown at once.
        if (!app.hasEguide() || TextUtils.isEmpty(slug)) {
            openLauncherActivity();
            return;
        }

        // Sections are looked up by slug in the eguide's section map; a null result means the
        // loaded content lacks that slug.
        final Section section = app.geteGuide().getSectionMap().get(slug);

        if (section != null) {
            openSection(section);
        } else if (versionChecked){
            openLauncherActivity();
        } else {
            checkDocumentVersion(slug);
        }
    }

    private void openSection(final Section section) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification)
                .setMessage(getIntent().getStringExtra(ALERT))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MedicApplication)getApplication()).setSection(section);
                        // The intent carries no extras; the chosen section is handed over through
                        // the application object, so it must be set before this start.
                        Intent intent = new Intent(getApplicationContext(), SectionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).show();
    }

    /**
     * Failure without a dialog: the message replaces the text view and the progress bar is hidden,
     * leaving the activity open.
     */
    void onError(String message) {
        ((TextView) findViewById(R.id.tvText)).setText(message);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void populateSectionListTask() {
        // The anonymous subclass runs the slug lookup after the task's own post-execute work,
        // whatever the success flag is.
        PopulateSectionListTask downloadTask = new PopulateSectionListTask(app) {

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                openSectionByUri();
            }
        };
        downloadTask.execute();
    }

    private void checkDocumentVersion(final String slug) {
        // The flag is set before the network test, so the offline path also counts as the one
        // allowed check.
        versionChecked = true;
        if (networkStatus()) {
            LoadMainConfigJsonTask task =
                    new LoadMainConfigJsonTask()
                            .setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
                                @Override
                                public void onDocumentVersionChecked(EguideConfig config, boolean isOutdated) {
                                    // A missing config or a non-OK status ends the flow with an
                                    // error toast and the launcher dialog.
                                    if (config == null || !config.statusCodeOk()) {
                                        Toast.makeText(DeepLinkActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                                        openLauncherActivity();
                                        return;
                                    }

                                    if (isOutdated) {
                                        // The manager's update flag is raised before the download
                                        // starts and cleared when the content is already current.
                                        app.getEguideManager().isUpdateInProgress = true;
                                        downloadEguideUpdate(config);
                                    } else {
                                        app.getEguideManager().isUpdateInProgress = false;
                                        Toast.makeText(DeepLinkActivity.this, "Cannot find section with slug "+slug, Toast.LENGTH_LONG).show();
                                        openLauncherActivity();
                                    }
                                }
                            }).setApplication(app);
            // The version URL is built from the stored user credentials and the current eguide
            // slug.
            task.execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager().getUserCredentials(), app.getEguideSlug()));
        } else {
            onError(getString(R.string.no_connection));
        }
    }

    private void downloadEguideUpdate(EguideConfig config) {
        ContentUpdateTask task = new ContentUpdateTask() {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled, so the user waits until onPostExecute
                // dismisses it.
                dialog = new ProgressDialog(DeepLinkActivity.this);
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.setTitle("Downloading Content");
                dialog.setMessage("Please wait..");
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Eguide eGuide) {
                super.onPostExecute(eGuide);
                // The new eguide is installed and the update time recorded before the lookup
                // repeats; since versionChecked is now true, a slug that is still missing goes to
                // the launcher dialog.
                app.seteGuide(eGuide);
                app.preferences.setLastUpdateCheck();
                app.onDoUpdate();

                dialog.dismiss();

                openSectionByUri();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                String description = null;

                // Values arrive as progress, maximum and stage; for example (3, 10,
                // STAGE_DOWNLOADING_IMAGES) shows 3 of 10 with the message "Downloading images".
                int progress = values[0];
                int max = values[1];
                int type = values[2];
                // stage 0: content config, stage 1: images
                switch (type) {
                    case STAGE_PARSING_JSON:
                        description = "Downloading new content";
                        break;
                    case STAGE_DOWNLOADING_IMAGES:
                        description = "Downloading images";
                        break;
                    default:
                        // A stage other than the two known ones throws rather than showing a blank
                        // message.
                        throw new RuntimeException("Unknown progress stage "+type);
                }
                dialog.setMax(max);
                dialog.setMessage(description);
                dialog.setProgress(progress);
            }
        };
        task.setApplication(app);
        task.executeContent(config.url);
    }
}
