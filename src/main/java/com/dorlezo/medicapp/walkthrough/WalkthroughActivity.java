/*
 * Runs a swipeable image walkthrough. onCreate wires the pager, page indicator and buttons, and
 * stores a "walkthrough" flag as true in shared preferences. The exit and skip buttons close the
 * screen. Taking the tour hides the popup and moves to the second page, and any drag also hides
 * the popup. Scroll callbacks fade the container while the last image slides toward the adapter's
 * trailing blank page, and finish once that blank page has fully settled.
 */
package com.dorlezo.medicapp.walkthrough;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private View tourPopup;
    private View container;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walkthrough);

        container = findViewById(R.id.walkthroughContainer);

        final View exitButton = findViewById(R.id.btnExit);
        exitButton.setOnClickListener(this);

        final View btnTakeTour = findViewById(R.id.btnTakeTour);
        btnTakeTour.setOnClickListener(this);

        final View btnSkipTour = findViewById(R.id.btnSkipTour);
        btnSkipTour.setOnClickListener(this);

        tourPopup = findViewById(R.id.tourPopup);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);

        final WalkthroughAdapter adapter = new WalkthroughAdapter();
        viewPager.setAdapter(adapter);

        final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.pagerIndicator);
        indicator.setViewPager(viewPager);

        // The flag is written as soon as the screen is created, so it is already true even if the
        // user leaves before seeing any page.
        app.preferences.getSharedPreferences().edit().putBoolean("walkthrough", true).apply();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.btnExit:
                finish();
                break;
            case R.id.btnSkipTour:
                finish();
                break;
            case R.id.btnTakeTour:
                dismissTourPopup();
                // Index 1 is the second image, and the true argument animates the scroll instead
                // of jumping.
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    void dismissTourPopup() {
        tourPopup.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("Tutorial", String.format("Pos: %d, Offset: %f", position, positionOffset));

        // Swiping onto the trailing empty page fades the walkthrough out and closes it
        if (position == WalkthroughAdapter.pages.length && positionOffset == 0f) {
            finish();
        } else if (position == WalkthroughAdapter.pages.length - 1) {
            // With five images, position 4 is the last image; an offset of 0.25 toward the blank
            // page gives alpha 0.75, which falls toward 0 as the blank page slides in.
            container.setAlpha(1f - positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The popup is hidden as soon as a user drag begins, before any page changes.
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            dismissTourPopup();
        }
    }

}
