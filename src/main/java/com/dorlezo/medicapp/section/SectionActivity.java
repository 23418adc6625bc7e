/*
 * Hosts the section screens in one fragment container under a coloured header bar with a search
 * button. onCreate sends the user home if the guide is not loaded. Otherwise it picks the first
 * fragment from the intent extras and the current section: a search list, favourites, the
 * disclaimer, a section's content or its subsection list. Fragments move forward through
 * showFragment and back through onBackPressed, which pops the parentHeadingText and parentColor
 * stacks so the header text and colour follow the back stack. SearchListFragment reads searchTerm
 * when its view is created.
 */
package com.dorlezo.medicapp.section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseActivity;
import com.dorlezo.medicapp.db.DatabaseHelper;
import com.dorlezo.medicapp.favourites.FavouritesListFragment;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.information.information_fragments.DisclaimerFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.search.SearchListFragment;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.Utils;

import java.util.Stack;

public class SectionActivity extends BaseActivity {

	private Section section = null;
	/**
	 * Taken from the launching intent's extras in navigateToFragment.
	 */
	public String searchTerm;
	private TextView tvSectionHeader;
	RelativeLayout layoutSectionHeader;
	/**
	 * Heading texts pushed on forward navigation and popped once per back press.
	 */
	private final Stack<String> parentHeadingText = new Stack<String>();
	/**
	 * Popped on back press and by AssetFragment; the header colour is restored only while the
	 * stack is non-empty.
	 */
	public final Stack<String> parentColor = new Stack<String>();

	public MedicApplication getMedicApplication() {
		return app;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_section_fragment);
		// Returning here skips all view setup when the guide is not in memory.
		if (!isEguideInMemory()) {
			loadIntent(HomeGridActivity.class, true);
			return;
		}

		section = app.getSection();
		if (!isEguideInMemory()) {
			loadIntent(HomeGridActivity.class, true);
		}

		initiateViews();
		setupActionBar();
		navigateToFragment();
	}

	private void navigateToFragment() {
		final Intent intent = getIntent();
		final Bundle args = intent.getExtras();

		// Any extras at all select search mode, scoped to the current section's slug when there is
		// one.
		if (args != null) {
			searchTerm = args.getString("searchTerm");
			fragmentTypeChoice(SearchListFragment.newInstance(section != null ? section.slug : null), false);
		} else if (section.name.equals("com.dorlezo.medicapp.favourites")) {
			fragmentTypeChoice(FavouritesListFragment.newInstance(), false);
		} else if (section.name.equals("com.dorlezo.medicapp.disclaimer")) {
			fragmentTypeChoice(DisclaimerFragment.newInstance(), false);
		} else {
			layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));
			tvSectionHeader.setText(section.name);
			// Null subsections count as zero, so such a section opens its content directly.
			int subSectionCount = (section.subSections == null) ? 0 : section.subSections.size();
			// Skips adding a fragment when the container already holds one.
			if (getFragment() == null) {
				pushParentHeadingText(section);
				if (subSectionCount == 0) {
					fragmentTypeChoice(SectionFragment.newInstance(section.slug, null), true);
				} else if (subSectionCount > 0) {
					tvSectionHeader.setText(section.name);
					fragmentTypeChoice(SectionListFragment.newInstance(section.slug), true);
				}
			}
		}
	}

	/**
	 * Fragments shown here never go on the back stack, so the first screen has nothing to pop.
	 */
	private void fragmentTypeChoice(Fragment frag, boolean visibility) {
		setSectionHeaderVisibility(visibility);
		showFragment(frag, false);
	}

	private void initiateViews() {
		ImageButton ibSearch = (ImageButton) findViewById(R.id.tv_section_header_search);
		ibSearch.setOnClickListener(this);
		layoutSectionHeader = (RelativeLayout) findViewById(R.id.rel_section_header);
		tvSectionHeader = (TextView) findViewById(R.id.tv_section_header);
	}

	public void pushParentHeadingText(Section sect) {
		if (sect != null) {
			// The heading_layout string resource decides what is pushed: the heading when it reads
			// "parent", otherwise the name.
			if (getString(R.string.heading_layout).equals("parent")) {
				parentHeadingText.push(sect.heading);
			} else {
				parentHeadingText.push(sect.name);
			}
		}
	}

	/**
	 * An empty stack yields an empty string instead of throwing, so extra back presses blank the
	 * header text.
	 */
	public String popParentHeadingText() {
		if (parentHeadingText.size() != 0) {
			return parentHeadingText.pop();
		}
		return "";
	}

	public void setSectionHeader(Section section) {
		// A null heading falls back to the name even in "parent" layout.
		if (getString(R.string.heading_layout).equals("parent") && section.heading != null) {
			tvSectionHeader.setText(section.heading);
		} else {
			tvSectionHeader.setText(section.name);
		}
		layoutSectionHeader.setBackgroundColor(Color.parseColor(section.getColor()));
	}

	/**
	 * @param fragment fragment to show
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack) {
		// Removes any fragment tagged "first_frag", then replaces the container's content with the
		// new fragment tagged "second_frag"; a fragment that is already added is hidden instead.
		// With addToBackStack the transaction can be undone by back.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		Fragment f1 = fm.findFragmentByTag("first_frag");
		if (f1 != null) {
			transaction.remove(f1);
		}

		if (fragment.isAdded()) {
			transaction.hide(fragment);
		} else {
			transaction.replace(R.id.fragment, fragment, "second_frag").setBreadCrumbShortTitle("second_frag");
		}

		if (addToBackStack) {
			transaction.addToBackStack("second_frag");
		}

		// Commit the transaction
		transaction.commit();
		// Runs the commit at once so the back-stack count checked next is current; the home button
		// appears once that count is positive.
		getSupportFragmentManager().executePendingTransactions();
		if ((getSupportFragmentManager().getBackStackEntryCount() > 0) && (holder.ibHome != null)) {
			holder.ibHome.setVisibility(View.VISIBLE);
		}
	}

	public void setSectionHeaderVisibility(boolean visibility) {
		layoutSectionHeader.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	public int getTextSize() {
		return app.preferences.getTextSize();
	}

	protected void setupActionBar() {
		super.setupActionBar();
		holder.ibBack.setVisibility(View.VISIBLE);
		holder.ibBack.setOnClickListener(this);
		holder.ibHome.setOnClickListener(this);
		holder.ibFavourites.setVisibility(View.INVISIBLE);
		holder.ibInformation.setVisibility(View.INVISIBLE);
		// Home is shown only when more than one entry is already on the back stack.
		if ((getSupportFragmentManager().getBackStackEntryCount() > 1)) {
			holder.ibHome.setVisibility(View.VISIBLE);
		}
	}

	private void backButton() {
		Utils.hideKeyboard(this);
		// With an empty back stack, back closes the activity; otherwise it pops one entry and
		// hides home when fewer than two entries remain.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			this.finish();
		} else {
			onBackPressed();
			if ((getSupportFragmentManager().getBackStackEntryCount() < 2) && (holder.ibHome != null)) {
				holder.ibHome.setVisibility(View.GONE);
			}
		}
	}

	Fragment getFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	public Section getSection() {
		return section;
	}

	public Section getSectionFromList(String slug) {
		return app.getSectionFromList(slug);
	}

	public Asset getAssetFromList(String slug) {
		return app.getAssetFromList(slug);
	}

	public DatabaseHelper getDatabase() {
		return getMedicApplication().getDatabaseHelper();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Ignores the requested layout id and always inflates activity_section_fragment.
		super.setContentView(R.layout.activity_section_fragment);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (tvSectionHeader != null) {
			tvSectionHeader.setText(popParentHeadingText());
		}
		if (parentColor.size() > 0) {
			layoutSectionHeader.setBackgroundColor(Color.parseColor(parentColor.pop()));
		}
		// Home is hidden once the back stack is empty again.
		if ((getSupportFragmentManager().getBackStackEntryCount() < 1) && holder.ibHome != null) {
			holder.ibHome.setVisibility(View.GONE);
		}

		// The header is hidden when going back lands on the favourites or search list.
		if (getFragment() instanceof FavouritesListFragment
				|| getFragment() instanceof SearchListFragment
				|| parentHeadingText == null) {
			setSectionHeaderVisibility(false);
		}
	}

	public void onStart() {
		super.onStart();
		setTracker(true);
		Section section = app.getSection();
		// Screen tracking is skipped when the application has no current section.
		if (section != null) {
			app.getAnalyticsManager().trackScreen(section.name);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ibBack) {
			backButton();
		} else if (id == R.id.ibHome) {
			startActivity(new Intent(this, HomeGridActivity.class));
			this.finish();
		} else if (id == R.id.tv_section_header_search) {
			// The positive button searches the current section, or the whole app when there is
			// none; the negative button always searches the whole app. Neither choice is added to
			// the back stack.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.search)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.this_section),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
													final int which) {
									String section = SectionActivity.this.section != null ? SectionActivity.this.section.slug : null;
									showFragment(SearchListFragment.newInstance(section), false);
								}
							})
					.setNegativeButton(getString(R.string.whole_app),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
													final int which) {
									showFragment(SearchListFragment.newInstance(null), false);
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

}
