package com.dorlezo.medicapp.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.login_activity.LoginActivity;
import com.dorlezo.medicapp.models.Eguide;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.util.AppStatus;
import com.dorlezo.medicapp.util.ImageCacher;
import com.dorlezo.medicapp.util.WebViewFragment;

import java.io.File;
import java.net.URI;

/**
 * This is like the superclass of all activities in this application.
 * Common functionalities like {@link android.app.ActionBar} and its components and getting current
 * {@link Eguide} from {@link MedicApplication} is done here.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected MedicApplication app;
    protected ViewHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MedicApplication) getApplication();
        this.holder = new ViewHolder();
    }

    /**
     * Returns whether the device is connected to the network or not.
     *
     * @return true if network is available, otherwise false
     */
    protected boolean networkStatus() {
        return AppStatus.getInstance().isOnline(app);
    }


    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowHomeEnabled(false);

        setupActionBarViews();

        holder.ibBack.setVisibility(View.INVISIBLE);
        holder.ibLeft = (ImageButton) findViewById(R.id.ibFavourites);
        if (app.geteGuide() != null) {
            updateActionbarLogo(app.geteGuide());
        }
    }

    public void updateActionbarLogo(@NonNull Eguide eGuide) {
        if (eGuide.getActionbarLogo() != null) {
            String tag = BaseActivity.class.getSimpleName();
            File theFile = ImageCacher.getCacheImageFile(this, eGuide.getActionbarLogo());
            if (theFile.exists()) {
                URI logoImageUri = theFile.toURI();
                View actionBarView = getActionBar().getCustomView();
                if (actionBarView != null) {
                    ImageView imageView = (ImageView) actionBarView.findViewById(R.id.ivLogo);
                    imageView.setImageURI(Uri.parse(logoImageUri.toString()));
                    Log.d(tag, String.format("Loaded logo file %s", theFile));
                }
            } else {
                Log.w(tag, String.format("Logo file %s does not exist", theFile));
            }
        }
    }

    /**
     * Add common methods to the actionbar views present in the custom_action_bar_layout
     */
    protected void setupActionBarViews() {
        holder.ibFavourites = (ImageButton) findViewById(R.id.ibFavourites);
        holder.ibFavourites.setOnClickListener(this);

        holder.ibInformation = (ImageButton) findViewById(R.id.ibInformation);
        holder.ibInformation.setOnClickListener(this);

        holder.ibBack = (ImageButton) findViewById(R.id.ibBack);
        holder.ibHome = (ImageButton) findViewById(R.id.ibHome);
    }

    /**
     * If the user is logged in, the analytics tracking id is taken from preferences.
     *
     * @param userLoggedIn True if the user has logged in, false otherwise
     */
    public void setTracker(boolean userLoggedIn) {
        if (userLoggedIn) {
            app.getAnalyticsManager().setTrackingId(app.preferences.getTrackingId());
        }
    }

    public void setTypeFace(TextView textView) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        textView.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibFavourites:
                Section mSection = new Section();
                mSection.name = "com.dorlezo.medicapp.favourites";
                app.setSection(mSection);
                loadIntent(SectionActivity.class, false);
                break;
            case R.id.ibInformation:
                loadIntent(InformationFragmentActivity.class, false);
                break;
        }
    }

    /**
     * Generic method to load the activity specified
     *
     * @param clazz      Class to load
     * @param finishPrev If true, the current activity finishes
     * @param <T>        The subclass of {@link Activity}
     */
    public <T extends Activity> void loadIntent(Class<T> clazz, boolean finishPrev) {
        startActivity(new Intent(this, clazz));
        if (finishPrev) {
            finish();
        }
    }

    /**
     * Checks whether an eguide is currently loaded in the application.
     *
     * @return True if Eguide is in memory, else false
     */
    public boolean isEguideInMemory() {
        if (app.geteGuide() == null) {
            return false;
        }
        return true;
    }

    /**
     * Clears the login state and returns to the login screen.
     */
    public void setLoggedOut() {
        if (app.geteGuide() != null) {
            app.getDatabaseHelper().removeLoggedInEguide(app.geteGuide().slug);
        }
        app.preferences.setTrackingId(null);
        app.getAccountManager().clearLogin();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (fragment != null && fragment instanceof WebViewFragment)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    public static class ViewHolder {

        protected TextView eguideName;
        protected TextView institutionName;

        public ImageButton ibBack;
        protected ImageButton ibLeft;
        public ImageButton ibHome;
        public ImageButton ibInformation;
        public ImageButton ibFavourites;
    }
}
