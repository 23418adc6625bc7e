/*
 * Shows a search box and a list of matching sections, searching either the whole guide or one
 * section together with its descendants. A query arrives in one of two ways: from the hosting
 * SectionActivity's searchTerm when the view is created, or from the keyboard's search action.
 * Either way SearchTask runs performSearch on a worker thread to fill the shared searchSections
 * list, then binds that list to a SectionListAdapter on the main thread. Tapping a result opens an
 * asset, a section's content or a nested section list, and the term is passed on. onDestroyView
 * nulls the view fields, and the task checks them before touching the UI.
 */
package com.dorlezo.medicapp.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.Asset;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.section.AssetFragment;
import com.dorlezo.medicapp.section.SearchFragment;
import com.dorlezo.medicapp.section.SectionActivity;
import com.dorlezo.medicapp.sections.SectionListAdapter;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchListFragment extends BaseFragment {
	
	/**
	 * Argument key for the slug that limits the search to one section; a null value makes
	 * performSearch search the whole app.
	 */
	public static final String SEARCH_SECTION_SLUG = "searchSection";
	public static final String SEARCH_TERM = "searchTerm";

	/**
	 * Results shared between the background search and the UI; performSearch only fills it while
	 * it is empty, so a new search must clear it first.
	 */
	private final List<Section> searchSections = new ArrayList<>();
	private TextView tvNoResults;
	private ListView lvSections;
	private EditText editSearchText;
	private String sectionSlug;
	private String searchTerm;

	/**
	 * Shows a cancelable progress dialog, calls performSearch with the first argument as the
	 * query, then publishes the shared results on the main thread.
	 */
	class SearchTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Built when the task is constructed, so the task must be created while the fragment is
		 * attached to an activity.
		 */
		final ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Searching...");
			this.dialog.setCancelable(true);
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			performSearch(args[0]);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The views are gone once onDestroyView has run, and so may the activity and the dialog.
			if (lvSections == null) {
				return;
			}
			this.dialog.cancel();

			FragmentActivity activity = getActivity();
			// A fresh adapter is built over the shared list on each completion instead of
			// refreshing an existing one.
			SectionListAdapter sectionsAdapter = new SectionListAdapter(activity, searchSections);

			if (searchSections.size() == 0) {
				tvNoResults.setVisibility(View.VISIBLE);
			} else {
				tvNoResults.setVisibility(View.GONE);
			}

			lvSections.setAdapter(sectionsAdapter);
			Window window = activity.getWindow();
			// The keyboard is hidden in two ways: through the window's soft-input mode and
			// explicitly through the input method manager, using the fragment view's window token.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Null when searching the whole app, as newInstance allows.
		sectionSlug = getArguments().getString(SEARCH_SECTION_SLUG);
		initializeViews();
		SectionActivity sectionActivity = (SectionActivity) getActivity();
		// A term handed over by the activity is lowercased here because performSearch compares it
		// against lowercased text.
		if (sectionActivity.searchTerm != null) {
			searchTerm = sectionActivity.searchTerm.toLowerCase(Locale.getDefault());
		}
		editSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
										  final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Terms shorter than three characters get a toast, and the editor action is
					// reported as not handled.
					if (editSearchText.getText().length() < 3) {
						Toast.makeText(sectionActivity,
								R.string.search_requires_minimum_3_letters,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// The typed case is kept for analytics and the text field; only the copy
					// passed to the task is lowercased.
					searchTerm = editSearchText.getText().toString();
					getMedicApplication()
							.getAnalyticsManager()
							.trackEvent("search",
									"ui_input",
									"search_input",
									searchTerm);
					// Needed because performSearch returns at once when the list already holds
					// results.
					searchSections.clear();
					editSearchText.setText(searchTerm);
					new SearchTask().execute(searchTerm.toLowerCase(Locale.getDefault()));
					return true;
				}
				return false;
			}

		});
		// Runs the search for the activity-supplied term straight away; typed searches go through
		// the listener above.
		if (!TextUtils.isEmpty(searchTerm)) {
			new SearchTask().execute(searchTerm);
		}
		lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View itemView,
									final int position, final long id) {
				// The position indexes searchSections directly, since the adapter was built over
				// that list.
				loadSection(position);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Nulling the views lets a SearchTask that finishes later see the destroyed view and skip
		// all UI work.
		lvSections = null;
		editSearchText = null;
		tvNoResults = null;
		super.onDestroyView();
	}
	
	/**
	 * Results with isAsset above ASSET_TYPE_NONE open in AssetFragment. Sections without
	 * subsections open their content in SearchFragment. Other sections open a SectionListFragment.
	 * Every one of these is added to the back stack.
	 */
	private void loadSection(int position) {
		String slug = searchSections.get(position).slug;
		if(searchSections.get(position).isAsset > Asset.ASSET_TYPE_NONE) {
			showFragment(AssetFragment.newInstance(slug, searchTerm), true);
		} else {
			SectionActivity activity = (SectionActivity) getActivity();
			Section sec = searchSections.get(position);
			// Pushes the tapped section's heading so the activity can restore it when the user
			// goes back.
			activity.pushParentHeadingText(sec);
			if (sec.subSections == null || sec.subSections.size() == 0) {
				showFragment(SearchFragment.newInstance(slug, searchTerm), true);	
			} else {
				showFragment(SectionListFragment.newInstance(slug), true);
			}	
		}		
	}

	private void initializeViews() {
		lvSections = (ListView) findViewById(R.id.lvSearchItems);
		tvNoResults = (TextView) findViewById(R.id.no_results);
		editSearchText = (EditText) findViewById(R.id.editSearch);
		// Focuses the search field and asks the input method to show the keyboard as soon as the
		// views exist.
		editSearchText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns without searching when the query is null, when results already exist, or when the
	 * query is a blacklisted word. Sections are first filtered by the user's level, and the
	 * do/while(false) block then picks the scope. Assets that match by content, name or keywords
	 * add their owning section to the results. Sections that match by text or name are added next,
	 * unless one of their assets is already listed.
	 */
	void performSearch(final String query) {
		if (query == null) {
			return;
		}
		if (searchSections.size() >= 1) {
			return;
		}
		if (checkBlackList(query)) {
			return;
		}
		ArrayMap<String, Asset> allAssets = new ArrayMap<>();
		Map<String, Section> allSections = new ArrayMap<>();
		int userLevel = getMedicApplication().getAccountManager().getUserLevel();

		Map<String, Section> filteredSections = Utils.filterSections(
				medicApplication.getEguideManager().allSections, userLevel);

		do { // with a section slug, only that section and its descendants are searched
			// Without a section slug, every asset and the whole level-filtered section map are
			// searched, and break leaves the block.
			if (sectionSlug == null) {
				allAssets = medicApplication.getEguideManager().allAssets;
				allSections = filteredSections;
				break;
			}

			// Only the first section whose slug matches is expanded. Its subsections are added
			// recursively, its own assets are added directly, and then the assets of every section
			// now in the map are pulled in. If no slug matches, both maps stay empty and the
			// results stay empty.
			for (Section section : filteredSections.values()) {
				if (section.slug.equals(sectionSlug)) {
					allSections.put(section.slug, section);
					if (section.subSections != null) {
						for (Section subSection : section.subSections) {
							subSection.addSectionsToMap(allSections);
						}
					}

					if (section.assets != null) {
						for (Asset asset : section.assets) {
							allAssets.put(asset.slug, asset);
						}
					}

					for (Section newSection : allSections.values()) {
						newSection.addAssetsToMap(allAssets);
					}
					break;
				}
			}
		} while (false);

		for (Asset asset : allAssets.values()) {
			String content = "";
			if (asset.content != null) {
				// The HTML is lowercased and then turned into plain text by Html.fromHtml, so
				// markup is not matched. Null content is searched as an empty string.
				content = Html.fromHtml(asset.content.toLowerCase(Locale.getDefault())).toString();
			}
			String name = asset.name.toLowerCase(Locale.getDefault());
			String keyword = asset.keywords.toLowerCase(Locale.getDefault());
			// For example, the query "pain" matches the name "Chest Pain", because the name is
			// lowercased to "chest pain" first.
			if (content.contains(query) || name.contains(query) || keyword.contains(query)) {
				if (!searchSections.contains(asset)) {
					// The asset's owning section is listed, not the asset itself.
					searchSections.add(asset.getSectionObj());
				}
			}
		}

		for (Section section : allSections.values()) {
			String content = Html.fromHtml(section.text.toLowerCase(Locale.getDefault())).toString();
			String name = section.name.toLowerCase(Locale.getDefault());
			if (content.contains(query) || name.contains(query)) {
				// A matching section is skipped when the slug of any of its assets equals the slug
				// of a result already listed.
				if (!searchSections.contains(section)) {
					boolean present = false;
					for (Section sec : searchSections) {
						if (section.assets != null) {
							for (Asset asset : section.assets) {
								if (asset.slug.equals(sec.slug)) {
									present = true;
									break;
								}
							}
							if (present) {
								break;
							}
						}
					}
					if (!present) {
						searchSections.add(section);
					}
				}
			}
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_search;
	}

	@Override
	public void onResume() {
		super.onResume();
		((SectionActivity) getActivity()).setSectionHeaderVisibility(false);
	}

	/**
	 * Matches are exact: "table" is blocked, but "tables" or "tab" is searched.
	 */
	boolean checkBlackList(String query) {
		String[] blacklist = new String[]{"table", "div", "inline"};
		for (String word : blacklist) {
			if (word.equals(query)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null slug is stored as-is and means a search of the whole app.
	 */
	public static SearchListFragment newInstance(String sectionSlug) {
		SearchListFragment fragment = new SearchListFragment();
		Bundle args = new Bundle();
		args.putString(SEARCH_SECTION_SLUG, sectionSlug);
		fragment.setArguments(args);
		return fragment;
	}
}
