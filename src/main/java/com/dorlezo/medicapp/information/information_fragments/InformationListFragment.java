/*
 * Builds the information menu only while the host activity reports the eguide as loaded, and turns
 * each click into the matching screen or action. onViewCreated fills values with fixed entries and
 * the eguide's intro sections, binds them to the ListView, and sends clicks to loadListFragment.
 * The click handler reads the same values list by adapter position. Depending on the entry, it
 * opens a child fragment, starts another activity, opens an email chooser or opens the chosen
 * intro section. onResume removes the fragment once the eguide is no longer in memory.
 */
package com.dorlezo.medicapp.information.information_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.eguide.EguideManager;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.information.settings.SettingsFragment;
import com.dorlezo.medicapp.institution_group_activity.InstitutionGroupActivity;
import com.dorlezo.medicapp.models.InfoMenuItem;
import com.dorlezo.medicapp.models.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the information menu from the eguide held in memory. Clicks are matched on each item's
 * display text, so the labels here must match the strings in loadListFragment.
 */
public class InformationListFragment extends BaseFragment {

    /**
     * Menu entries in display order, where ListView positions index directly. Stays null when the
     * eguide was not in memory at view creation.
     */
    private List<InfoMenuItem> values;

    public InformationListFragment() {
    }

    /**
     * The slug is stored under the argument key "slug".
     */
    public static InformationListFragment newInstance(String slug) {
        InformationListFragment fragment = new InformationListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("slug", slug);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_information_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lvInformation = (ListView) findViewById(R.id.lvInformation);
        final InformationFragmentActivity activity = (InformationFragmentActivity) getActivity();

        // Without a loaded eguide no adapter or click listener is set, so the list stays empty
        // until onResume removes the fragment.
        if (activity.isEguideInMemory()) {
            values = new ArrayList<>();

            String introductionFromEguide = medicApplication.getFromEguide(EguideManager.INTRODUCTION);
            // The Introduction entry appears only when the eguide's introduction text is
            // non-empty, matching what IntroductionFragment would display.
            if (!introductionFromEguide.isEmpty()) {
                values.add(new InfoMenuItem("Introduction", 0));
            }

            values.add(new InfoMenuItem("Terms and Conditions", 0));

            final List<Section> introSections = activity.getIntroSectionsFromEguide();
            if (introSections != null && !introSections.isEmpty()) {
                // Sorts ascending by each section's order field. For example, orders 3, 1, 2
                // become 1, 2, 3. Collections.sort is stable, so sections with equal order keep
                // their relative positions.
                Collections.sort(introSections, new Comparator<Section>() {
                    @Override
                    public int compare(Section lhs, Section rhs) {
                        return lhs.order == rhs.order ? 0 : (lhs.order < rhs.order ? -1 : 1);
                    }
                });
                // Each section item's id is its position in the sorted list, which
                // loadListFragment uses to get the section back. Numbering must therefore follow
                // the sort. Fixed entries use id 0, which is never read for them.
                int index = 0;
                for (Section section : introSections) {
                    values.add(new InfoMenuItem(section.name, index));
                    index++;
                }
            }

            // Feedback is listed only when the customFeedback boolean resource is true.
            if (getResources().getBoolean(R.bool.customFeedback)) {
                values.add(new InfoMenuItem("Feedback", 0));
            }
            values.add(new InfoMenuItem("About", 0));
            values.add(new InfoMenuItem("Settings", 0));

            analyse();
            InformationListAdapter adapter = new InformationListAdapter(getActivity(), values);
            lvInformation.setAdapter(adapter);
            // introSections is captured as final so the listener resolves section ids against the
            // same sorted list used to number them.
            lvInformation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadListFragment(position, introSections);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning here after the eguide was unloaded drops this screen.
        checkConnection();

    }

    private void checkConnection() {
        final InformationFragmentActivity activity = (InformationFragmentActivity) getActivity();
        if (!activity.isEguideInMemory()) {
            // Removes only this fragment; the host activity stays open.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Dispatches on the clicked entry's text, checking fixed labels before falling back to
     * sections. An intro section named "About" would therefore open AboutFragment rather than its
     * own section.
     */
    private void loadListFragment(int position, List<Section> introSections) {
        String clickedItemName = values.get(position).text;
        // Every click is logged with its label before dispatch.
        getMedicApplication().getAnalyticsManager().trackEvent("information", "info_section", "item_selected", clickedItemName);
        if (clickedItemName.equals("Introduction")) {
            showFragment(IntroductionFragment.newInstance(), true);
        } else if (clickedItemName.equals("Terms and Conditions")) {
            InformationFragmentActivity informationFragmentActivity = (InformationFragmentActivity) getActivity();
            informationFragmentActivity.startTCSectionActivity();
        } else if (clickedItemName.equals("Feedback") && getActivity().getResources().getBoolean(R.bool.feedback)) {
            String subject = getString(R.string.feedback_title);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Enter your feedback here.");
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } else if (clickedItemName.equals("About")) {
            showFragment(AboutFragment.newInstance(), true);
        } else if (clickedItemName.equals("Settings")) {
            showFragment(SettingsFragment.newInstance(), true);
        } else if(clickedItemName.equals("Switch Eguide")){
            InformationFragmentActivity informationFragmentActivity = (InformationFragmentActivity)getActivity();
            Intent intent = new Intent(informationFragmentActivity.getApplicationContext(), InstitutionGroupActivity.class);
            intent.putExtra("switch_eguide", true);
            startActivity(intent);
            // Finishing after startActivity leaves InstitutionGroupActivity, with its
            // switch_eguide flag, in place of this activity.
            informationFragmentActivity.finish();
        }
        else {
            // The id is the section's position after sorting. For example, the third section in
            // sorted order has id 2 and resolves to introSections.get(2).
            int sectionIndex = values.get(position).id;
            if (introSections != null && !introSections.isEmpty()) {
                InformationFragmentActivity informationFragmentActivity = (InformationFragmentActivity) getActivity();
                informationFragmentActivity.startInfoSectionActivity(introSections.get(sectionIndex));
            }
        }
    }


    /**
     * Records the screen view once per view creation, not on each resume.
     */
    void analyse() {
        getMedicApplication().getAnalyticsManager().trackScreen("Information List");
    }
}
