/*
 * Shows the eguide's top-level sections as a grid, filtered by the user's level, with a banner
 * image on tall portrait screens. Content is loaded once through PopulateSectionListTask. Each
 * resume runs CheckVersionTask, which compares the installed app version with the published one
 * and then checks the document version. The document check may prompt for new terms, log out an
 * unauthorised user, start the content updater service, or rebuild the grid. While an update runs
 * the activity is registered as an update listener and refreshes the grid when told the update
 * finished.
 */
package com.dorlezo.medicapp.home_grid_activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.auto_update.ApkInstaller;
import com.dorlezo.medicapp.auto_update.ApkInstallerListener;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.content_update.ContentUpdaterService;
import com.dorlezo.medicapp.content_update.LoadMainConfigJsonTask;
import com.dorlezo.medicapp.content_update.PopulateSectionListTask;
import com.dorlezo.medicapp.custom_views.StaticGridView;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.EguideConfig;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.models.Version;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.util.ImageCacher;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class HomeGridActivity extends BaseActivity implements EguideManager.EguideUpdateListener{
	
	/**
	 * Filled by initViews only after setContentView, since it looks views up in the inflated
	 * layout.
	 */
	private final ViewHolder view = new ViewHolder();
	/**
	 * Used for the loading spinner; populateSectionListTask replaces it with a fresh instance each
	 * time a load starts.
	 */
	public ProgressDialog dialog;

	/**
	 * Non-null only while a load is running, which is how populateSectionListTask avoids starting
	 * a second one.
	 */
	PopulateSectionListTask populateSectionListTask;
	LoadMainConfigJsonTask loadMainConfigJsonTask;
	/**
	 * Count of sections last placed in the grid; shouldDisplayHeaderImage hides the banner when it
	 * is above 9.
	 */
	private int sectionAmount = 0;
	/**
	 * Set once the app version check has finished for this activity instance, so later resumes
	 * skip it and its dialogs are not repeated.
	 */
	private boolean appUpdateIssued = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);
		dialog = new ProgressDialog(this);
		// Runs before any view setup and may log the user out when no cached content exists for
		// the current eguide slug.
		checkCache();
		view.initViews();
		setupActionBar();
        setupSearchFunctionality();
		// Called only after initViews, because building the grid writes to the view holder's
		// fields.
		initContentLoading();
		if (!app.getCrashReportManager().isSetup()) {
			app.getCrashReportManager().showConfigurationDialog(this);
		}
	}
	  
	private void initContentLoading() {
		// With no sections in memory a background load starts; otherwise the grid is built at once
		// from what the app already holds.
		if(app.getEguideSections() == null){
			populateSectionListTask();
		}else{
			populateGrid();	
		}
		
	}

    private void checkDocumentVersion() {
        // Offline the check is skipped and the grid keeps whatever was populated earlier.
        if(this.networkStatus()){
            loadMainConfigJsonTask = new LoadMainConfigJsonTask();
            loadMainConfigJsonTask.setListener(new LoadMainConfigJsonTask.DocumentVersionCheckedListener() {
                @Override
                public void onDocumentVersionChecked(EguideConfig eguideConfig, boolean isOutOfDate) {
                    if(eguideConfig == null)
                        return;

                    openTermsAndConditionsDialog(eguideConfig); // Only opens if the terms version differs from the accepted one
                    // Any non-OK status ends the check here; neither a content update nor a grid
                    // refresh happens.
                    if(!eguideConfig.statusCodeOk()){
                        logoutUserIfUnauthorised(eguideConfig.statusCode);
                    }else if(isOutOfDate) {
                        // While this flag is true, onResume does not start another
                        // CheckVersionTask.
                        app.getEguideManager().isUpdateInProgress = true;
                        updateContent(eguideConfig);
                    }else{
                        // Content is current: the grid is rebuilt and the in-progress flag cleared
                        // so the next resume checks again.
                        populateGrid();
                        app.getEguideManager().isUpdateInProgress = false;
                    }
                }
            }).setApplication(app).execute(ApiConstants.getEguideCurrentVersionJson(app.getAccountManager().getUserCredentials(), app.getEguideSlug()));
        }
    }

    private void logoutUserIfUnauthorised(int statusCode) {
        // The flag is cleared for every failed status, but only HTTP 401 shows the forced-logout
        // dialog.
        app.getEguideManager().isUpdateInProgress = false;
        // If the user is unauthorised, they should be logged out
        if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
            // Any exception from building or showing the dialog is reported to the crash manager
            // instead of propagating.
            try {
                new AlertDialog.Builder(HomeGridActivity.this).setTitle(getString(R.string.forceLogoutMessage)).setMessage(getString(R.string.contactAdminLogin))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setLoggedOut();
                            }
                        }).setIcon(R.drawable.icon).show();
            } catch (Exception e) {
                app.getCrashReportManager().captureError(e);
                Log.d("error", e.toString());
            }
        }
    }

    private void updateContent(EguideConfig eguideConfig) {
        // The activity registers as listener before the service starts, so it receives
        // onEguideUpdated or onEguideUpdateFailed for this update.
        if(app.isNetworkUpdateWorthy()){
            Toast.makeText(this, getString(R.string.updating_content), Toast.LENGTH_SHORT).show();
            app.addUpdateListener(this);
            ContentUpdaterService.runService(getApplicationContext(), eguideConfig.url);
        }else if(!app.preferences.isUserNotifiedOfSlowNetwork()){
            try {
                Eguide e = app.geteGuide();
                // The message shows the available version beside the installed eguide's version
                // number.
                new AlertDialog.Builder(HomeGridActivity.this).setTitle(getString(R.string.content_update)).setMessage(getString(R.string.cannot_update_slow_network, eguideConfig.versionNumber, String.valueOf(e.versionNumber)))
                        .setPositiveButton(android.R.string.ok, null).setCancelable(false).show();
                app.preferences.setNotifiedOfSlowNetwork();
            } catch (Exception e) {
                app.getCrashReportManager().captureError(e);
                e.printStackTrace();
            }
        }else{
            Log.i(getString(R.string.content_update), "Update available, but network is too slow. User already notified");
        }
    }

	private void setupSearchFunctionality() {
        final EditText editText = (EditText)findViewById(R.id.editSearch);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term needs at least 3 characters: "abc" opens the search screen, "ab"
                    // only shows the toast.
                    if(editText.length() >= 3){
                        app.getAnalyticsManager().trackEvent("home", "ui_input","search_input", "search_home");
                        Intent searchIntent = new Intent(HomeGridActivity.this, SectionActivity.class);
                        // The term reaches SectionActivity through the "searchTerm" extra.
                        searchIntent.putExtra("searchTerm", editText.getText().toString());
                        app.getAnalyticsManager().trackEvent("home", "ui_input","search_input", editText.getText().toString());
                        startActivity(searchIntent);
                    }else{
                        Toast.makeText(getBaseContext(), "Search requires minimum 3 letters", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });
	}
	
	private void checkAppVersion(Version version) {
        // A null result from the version fetch skips the check without marking it done, so the
        // next resume tries again.
        if(version == null || appUpdateIssued)
            return;

		String currentAppVersion = null;
		try {
			currentAppVersion = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			app.getCrashReportManager().captureError(e);
			e.printStackTrace();
		}
		
		// If the installed version name cannot be read, the check counts as done and no update is
		// offered.
		if (currentAppVersion == null){
            appUpdateIssued = true;
            return;
        }

		Log.i("Latest app version", version.getAppVersionNumber());
        // Plain string equality, so any difference counts as out of date, including an installed
        // version newer than the published one.
        if (!version.getAppVersionNumber().equals(currentAppVersion)) {
			attemptAppUpdate(version);
		} else {
			app.preferences.setAppOutOfDate(false);
		}
        appUpdateIssued = true;
	}

	private void attemptAppUpdate(final Version version) {
		// The out-of-date flag is set before an update path is chosen, so it stays set even if the
		// user declines.
		app.preferences.setAppOutOfDate(true);
		
		// Non-APK updates open the published URL through ACTION_VIEW and leave installation to
		// whatever handles that link.
		if(!version.isApk()){
			new AlertDialog.Builder(this).setTitle(R.string.apk_update)
				.setMessage("Your app is out of date. Please update.")
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getAppVersionUrl()));
						startActivity(updateIntent);
					}
				}).show();
		}else if(app.isNetworkUpdateWorthy()){
			final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// setProgress(1, 0, true) shows an indeterminate bar until the first download progress
			// callback gives real sizes.
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
				.setProgress(1, 0, true)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.updating_application))
				.setOngoing(true)
				.setTicker("Downloading update for " + getString(R.string.app_name))
				.setSmallIcon(R.drawable.notification_icon);
			// A fixed id lets the progress updates replace this notification and the cancel calls
			// remove it.
			final int id = 20;
			notificationManager.notify(id, notificationBuilder.build());
			new ApkInstaller(getApplicationContext(), version.getAppVersionUrl()).setApkInstallerListener(new ApkInstallerListener() {
				@Override
				public boolean onApkDownloadComplete(final ApkInstaller installer, final File apk) {
					notificationManager.cancel(id);
					try {
						new AlertDialog.Builder(HomeGridActivity.this).setTitle(R.string.apk_update_title)
							.setMessage(R.string.apk_update_prompt)
							.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Installation starts only after the user confirms; the prompt
									// cannot be dismissed any other way.
									installer.installApk(apk);
								}
							}).setCancelable(false).show();
						// Returns false once the prompt is shown and true if showing it threw.
						return false;
					} catch (Exception e) {
						app.getCrashReportManager().captureError(e);
						e.printStackTrace();
						return true;
					}
				}
	
				@Override
				public void onDownloadProgress(int downloadedSizeKb, int totalSizeKb) {
					// The sizes are in kilobytes: 512 of 2048 KB fills a quarter of the bar.
					notificationBuilder.setProgress(totalSizeKb, downloadedSizeKb, false);
					notificationManager.notify(id, notificationBuilder.build());
				}

				@Override
				public void onApkDownloadError(Exception error) {
					// The ongoing notification is removed before the error dialog, so it does not
					// stay stuck in progress.
					notificationManager.cancel(id);
					try {
						new AlertDialog.Builder(HomeGridActivity.this).setTitle("Download error")
							.setMessage(error.getMessage()).setPositiveButton(android.R.string.ok, null).show();
					} catch (Exception e1) {
						app.getCrashReportManager().captureError(e1);
						e1.printStackTrace();
					}
				}
				
				@Override
				public void onApkInstallationError(Exception error) {
					try {
						new AlertDialog.Builder(HomeGridActivity.this).setTitle("Install error")
							.setMessage(error.getMessage()).setPositiveButton(android.R.string.ok, null).show();
					} catch (Exception e1) {
						app.getCrashReportManager().captureError(e1);
						e1.printStackTrace();
					}
				}
			}).installAsync();
		}else{
            try {
                // On a slow network an APK update is only announced, never downloaded.
                new AlertDialog.Builder(this).setTitle(getString(R.string.apk_update))
                        .setMessage(getString(R.string.apk_update_warning))
                        .setPositiveButton(android.R.string.ok, null).show();
            } catch (Exception e) {
                app.getCrashReportManager().captureError(e);
                e.printStackTrace();
            }
		}
	}	

	boolean shouldDisplayHeaderImage() {
		// With more than 9 sections the grid needs the space, so the banner is hidden whatever the
		// screen size.
		if(sectionAmount > 9){
			return false;
		}
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    defaultDisplay.getMetrics(metrics);
	    
	    final float density = metrics.density;
	    // Dividing by density converts pixels to density-independent units.
	    final float height = metrics.heightPixels / density;
	    final float width = metrics.widthPixels / density;
	    final float sizeRatio = height / width;
	    
	    // For 1080x1920 pixels at density 3 this gives 360x640 units and a ratio of about 1.78, so
	    // the banner shows; the same screen in landscape has height 360 and hides it.
	    return height > 600 && sizeRatio > 1.57F;
	}
	
	private void populateGrid() {
		final int userLevel = app.getAccountManager().getUserLevel();
		final List<Section> sections = app.getEguideSections(userLevel);
		// Must be set before loadBannerImage, whose visibility test reads this count.
		sectionAmount = sections.size();
		
		loadBannerImage(app.geteGuide());
		
		view.gridLayout.setBackgroundColor(Color.parseColor("#ffffff"));
	
		// An empty list for the user's level shows the error panel with its reload button instead
		// of an empty grid.
		if (sections.size() != 0) {
            view.gridViewSections.setAdapter(new HomeGridAdapter(this, sections, app.geteGuide()));
			setGridViewOnItemClickListener(sections);
		} else {
			displayPageError();
		}
	}

	public void loadBannerImage(@NonNull Eguide eguide) {
		String bannerLink = eguide.getHomeBannerImage();
		if(null != bannerLink){
			File cacheFile = ImageCacher.getCacheImageFile(this, bannerLink);
			
			// The banner needs both a cached image file and a screen that passes the size test; it
			// is never downloaded here.
			if(cacheFile.exists() && shouldDisplayHeaderImage()){
				view.docImg.setImageURI(Uri.parse(cacheFile.toURI().toString()));
				view.docImg.setVisibility(View.VISIBLE);
				Log.d(HomeGridActivity.class.getSimpleName(), String.format("Loaded banner file %s", cacheFile));
			}else{
				view.docImg.setVisibility(View.GONE);
				Log.w(HomeGridActivity.class.getSimpleName(), String.format("Banner file %s does not exist", cacheFile));
			}			
		}else{
			view.docImg.setVisibility(View.GONE);
		}
	}
	
	private void setGridViewOnItemClickListener(final List<Section> sections) {
		view.gridViewSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen section is stored on the app before SectionActivity starts, and
				// onResume resets it to null when this screen returns.
				app.setSection(sections.get(position));
				app.getAnalyticsManager().trackEvent("home", "ui_action","button_press", sections.get(position).name);
				startActivity(new Intent(getApplicationContext(), SectionActivity.class));
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in updateContent, so the app does not keep notifying a
		// destroyed activity.
		app.removeUpdateListener(this);
	}
	
	@Override
    public void onEguideUpdated(Eguide eguide, Eguide previousEguide) {
        populateGrid();
        // Clearing the slow-network flag allows that warning to appear again for a later update.
        app.preferences.clearNotifiedOfSlowNetwork();
        try {
            new AlertDialog.Builder(this).setTitle("Content update").setMessage(getString(R.string.content_update_confirmation, String.valueOf(eguide.versionNumber), eguide.changelog)).setPositiveButton(android.R.string.ok, null).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
	}
	
	@Override
	public void onEguideUpdateFailed() {
        try{
        Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        } catch(Exception e){
            app.getCrashReportManager().captureError(e);
            Log.e("UpdateFailed", e.toString());
        }
	}
	
	private void openTermsAndConditionsDialog(final EguideConfig eguideConfig) {

        // Without a disclaimer link there is never a prompt; if the modified stamp equals the
        // terms version stored for this eguide's slug, the terms are already accepted.
        if (eguideConfig.disclaimerLink != null) {

            String disclaimerVersion = eguideConfig.disclaimerModified;
            String userDisclaimerVersion = app.preferences.getTermsVersion(app.geteGuide().slug);
            if (disclaimerVersion.equals(userDisclaimerVersion))
                return;
        }else{
            return; // if disclaimer link is not present do nothing!
        }

		try {
            // The dialog cannot be cancelled; its only button opens the terms screen and finishes
            // this activity.
            new AlertDialog.Builder(HomeGridActivity.this).setTitle("Terms and Condition Update").setMessage("Please read and accept Terms And Conditions")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openTandCActivity(eguideConfig);
                        }
                    }).setCancelable(false).setIcon(R.drawable.icon).show();
		} catch (Exception e) {
			app.getCrashReportManager().captureError(e);
			Log.d("error", e.toString());
		}
	}

	private void openTandCActivity(EguideConfig eguideConfig) {
		Intent termsActivity = new Intent(getApplicationContext(),TermsAndConditionsActivity.class);
		termsActivity.putExtra("url", eguideConfig.disclaimerLink);
		startActivity(termsActivity);
		// Finishing keeps the home screen from staying under the terms screen.
		finish();
	}
	
	void displayPageError(){
		view.gridViewSections.setVisibility(View.GONE);
		view.pageStatus.setVisibility(View.VISIBLE);
		Button reload = (Button) findViewById(R.id.reloadButton);
		reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline the button does nothing; online it restores the grid and reruns the full
                // version check, whose document step rebuilds the grid when content is current.
                if (networkStatus()) {
                    view.pageStatus.setVisibility(View.GONE);
                    view.gridViewSections.setVisibility(View.VISIBLE);
                    new CheckVersionTask().execute();
                }
            }
        });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// An orientation change alters the unit height and ratio used by the banner test, so
		// visibility is worked out again.
		if(shouldDisplayHeaderImage()){
			view.docImg.setVisibility(View.VISIBLE);
		}else{
			view.docImg.setVisibility(View.GONE);
		}

		super.onConfigurationChanged(newConfig);
	}

	class ViewHolder{
	    public GridView gridViewSections ;
	    ImageView docImg;
	    private FrameLayout pageStatus;
        LinearLayout gridLayout;

	    public void initViews(){
	    	// The grid view in the layout is cast to StaticGridView but kept as a plain GridView.
	    	this.gridViewSections = (StaticGridView) findViewById(R.id.gv_sections);
	    	this.pageStatus = (FrameLayout) findViewById(R.id.pageStatus);
	    	this.gridLayout = (LinearLayout)findViewById(R.id.linear_grid);
	    	docImg = (ImageView)findViewById(R.id.doctors_img); 	    	
	    }
	}
	
	/**
	 * Ignores its parameters, fetches the version info off the main thread, then runs the app
	 * check and then the document check on the main thread.
	 */
	private class CheckVersionTask extends AsyncTask<String, Void, Version>{

		@Override
		protected Version doInBackground(String... params) {
			return app.getJsonParser().getVersionFromUrl();		
		}

		@Override
		protected void onPostExecute(Version version) {
			super.onPostExecute(version);
            HomeGridActivity.this.checkAppVersion(version);
            HomeGridActivity.this.checkDocumentVersion();
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // A logged-out user cannot stay on the home screen, so the activity finishes before any
        // loading or checks.
        if(!app.getAccountManager().isLoggedIn()){
            finish();
            return;
        }

		if(app.geteGuide() == null){
			// No eguide loaded yet means a fresh content load rather than a version check.
			populateSectionListTask();
		}else{
			app.setSection(null);
            // Skipped while a content update is running, so a second update is not started on top
            // of it.
            if(!app.getEguideManager().isUpdateInProgress) {
                new CheckVersionTask().execute();
            }
            checkCache();
		}
  	}
	
	private void populateSectionListTask() {
		// A load already in flight wins; repeated resumes do not start parallel loads.
		if(populateSectionListTask!=null){
			return;
		}
		
		populateSectionListTask = new PopulateSectionListTask(app) {
            @Override
            protected void onPreExecute() {
                try {
                dialog = new ProgressDialog(HomeGridActivity.this);
                    dialog.setMessage("Loading Content.");
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(true);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                } catch (Exception e) {
                    app.getCrashReportManager().captureError(e);
                    e.printStackTrace();
                }
               
            }
             
        @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Cleared first so a later call can start a new load even if the steps below
                // throw.
                populateSectionListTask = null;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    app.getCrashReportManager().captureError(e);
                    e.printStackTrace();
                }
                if (result) {
                    view.pageStatus.setVisibility(View.GONE);
                    view.gridViewSections.setVisibility(View.VISIBLE);
                    populateGrid();
                    if(app.geteGuide() != null){
                        // The action bar logo is updated only when the load actually produced an
                        // eguide.
                        updateActionbarLogo(app.geteGuide());
                    }
                } else {
                    displayPageError();
                }
            }
            
        };
		populateSectionListTask.execute();
	}
	
	private void checkCache() {
		try {
			// A missing cache file, or any error while checking for it, clears the stored
			// logged-in users and logs the user out.
			if(!app.getJsonParser().hasCacheFile(app.getEguideSlug())){
				app.getDatabaseHelper().clearLoggedUsers();
				setLoggedOut();
			} 
		}catch (Exception e) {
			app.getCrashReportManager().captureError(e);
			e.printStackTrace();
			app.getDatabaseHelper().clearLoggedUsers();
			setLoggedOut();
		}
	}
	
	@Override
	public void onStart() {
		// The tracker is enabled before the screen view is recorded, and both happen before the
		// superclass start.
		setTracker(true);
		app.getAnalyticsManager().trackScreen("Home Screen");
		super.onStart();
	}

	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();

	        Intent intent = new Intent(HomeGridActivity.this, InstitutionGroupActivity.class);
	        // NEW_TASK with CLEAR_TASK empties the back stack, leaving InstitutionGroupActivity
	        // alone; the "exit" extra is set to true for it.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        intent.putExtra("exit", true);
	        startActivity(intent);

	        HomeGridActivity.this.finish();
	    }
}
