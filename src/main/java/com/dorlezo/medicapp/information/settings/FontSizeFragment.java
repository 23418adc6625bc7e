/*
 * Lets the user pick one of three text sizes, 16, 18 or 20, stored through
 * medicApplication.preferences. A one-entry expandable list shows sample header and paragraph text
 * as a preview. Each button click saves its size, refreshes the preview adapter and marks that
 * button active while resetting the other two. On view creation the button matching the stored
 * size is highlighted. The button fields are set in onViewCreated and cleared in onDestroyView.
 */
package com.dorlezo.medicapp.information.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.adapters.ExpandableListViewAdapter;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.models.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class FontSizeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Preview adapter, which onClick notifies so the sample rows redraw after a size change.
     */
    private ExpandableListViewAdapter exvAdapter;
    private Button small;
    private Button medium;
    private Button large;

    public static FontSizeFragment newInstance() {
        FontSizeFragment fragment = new FontSizeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.settings_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        List<SectionItem> content = getSettingsContent();

        setSmall((Button) view.findViewById(R.id.bt_settings_small));
        getSmall().setOnClickListener(this);
        setMedium((Button) view.findViewById(R.id.bt_settings_medium));
        getMedium().setOnClickListener(this);
        setLarge((Button) view.findViewById(R.id.bt_settings_large));
        getLarge().setOnClickListener(this);

        ExpandableListView exvTextContent = (ExpandableListView) findViewById(R.id.expandable_list_view_settings);
        setExvAdapter(new ExpandableListViewAdapter(getActivity(), content, medicApplication));
        exvTextContent.setAdapter(exvAdapter);
        // Must run after the three button fields are assigned, because it dereferences them.
        setInitialActiveItem();
        // Group 0 always exists because getSettingsContent returns exactly one entry.
        exvTextContent.expandGroup(0);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment holds no buttons after its view is gone.
        small = null;
        medium = null;
        large = null;
        super.onDestroyView();
    }

    /**
     * Builds a single fixed sample entry that serves only as a preview, with no eguide data.
     */
    private List<SectionItem> getSettingsContent() {
        List<SectionItem> content = new ArrayList<>();
        SectionItem setting = new SectionItem();
        setting.parentHeader = "Sample Header Text";
        setting.childContent = "Sample Paragraph Text";
        content.add(setting);
        return content;
    }

    @Override
    public void onClick(View v) {
        // Each case saves the size, redraws the preview and updates highlighting in that order.
        // The mapping is small to 16, medium to 18 and large to 20.
        switch (v.getId()) {
            case R.id.bt_settings_small:
                medicApplication.preferences.setTextSize(16);
                exvAdapter.notifyDataSetChanged();
                setBackground(SMALL);
                break;
            case R.id.bt_settings_medium:
                medicApplication.preferences.setTextSize(18);
                exvAdapter.notifyDataSetChanged();
                setBackground(MEDIUM);
                break;
            case R.id.bt_settings_large:
                medicApplication.preferences.setTextSize(20);
                exvAdapter.notifyDataSetChanged();
                setBackground(LARGE);
                break;
        }
    }

    void setExvAdapter(ExpandableListViewAdapter exvAdapter) {
        this.exvAdapter = exvAdapter;
    }

    Button getSmall() {
        return small;
    }

    void setSmall(Button small) {
        this.small = small;
    }

    Button getMedium() {
        return medium;
    }

    void setMedium(Button medium) {
        this.medium = medium;
    }

    Button getLarge() {
        return large;
    }

    void setLarge(Button large) {
        this.large = large;
    }

    /**
     * Button selectors used only by setBackground. They are not point sizes, so SMALL stands for a
     * size of 16.
     */
    static final int SMALL = 1;
    static final int MEDIUM = 2;
    static final int LARGE = 3;

    /**
     * Marks the chosen button active and resets the other two, so exactly one appears selected
     * after any click. An unknown option leaves all three unchanged.
     */
    void setBackground(int option) {
        switch (option) {
            case SMALL:
                small.setBackgroundResource(R.drawable.buttonactive);
                medium.setBackgroundResource(R.drawable.button);
                large.setBackgroundResource(R.drawable.button);
                break;
            case MEDIUM:
                medium.setBackgroundResource(R.drawable.buttonactive);
                small.setBackgroundResource(R.drawable.button);
                large.setBackgroundResource(R.drawable.button);
                break;
            case LARGE:
                large.setBackgroundResource(R.drawable.buttonactive);
                small.setBackgroundResource(R.drawable.button);
                medium.setBackgroundResource(R.drawable.button);
                break;
        }
    }

    /**
     * Highlights one button without resetting the others. A stored size other than 16, 18 or 20,
     * such as 17, leaves all three plain.
     */
    void setInitialActiveItem() {
        int settings = medicApplication.preferences.getTextSize();
        switch (settings) {
            case 16:
                small.setBackgroundResource(R.drawable.buttonactive);
                break;
            case 18:
                medium.setBackgroundResource(R.drawable.buttonactive);
                break;
            case 20:
                large.setBackgroundResource(R.drawable.buttonactive);
                break;
        }
    }
}
