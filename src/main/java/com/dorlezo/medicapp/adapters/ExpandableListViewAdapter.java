/*
 * Shows a list of SectionItem in an ExpandableListView. Each item is one group with exactly one
 * child: the group header shows parentHeader and the child shows childContent. Text size and
 * header colour depend on the hosting activity or on app preferences. The chosen size is kept in a
 * field shared by both view methods, so a group view can reuse the size set by an earlier call.
 */
package com.dorlezo.medicapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.MedicApplication;
import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.models.SectionItem;
import com.dorlezo.medicapp.section.SectionActivity;

import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    private final Context context;
    MedicApplication app;
    private List<SectionItem> sectionItems;
    /**
     * Starts at 1 and is overwritten before use by every child view, and by group views only when
     * the host is one of the two known activities.
     */
    private int size = 1;
    public ExpandableListViewAdapter(Context context, List<SectionItem> sectionItems, MedicApplication app) {
        this.context = context;
        setSectionItems(sectionItems);
        this.app = app;

    }

    @Override
    public int getGroupCount() {
        // A null list throws inside this try and is reported as zero groups.
        try {
            return getSectionItems().size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself, not the SectionItem.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the item's childContent.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
        // 0 is fully transparent in ARGB, so the header has no background unless the host is
        // InformationFragmentActivity.
        int headerColor = 0;
        // Inflates only when there is no recycled view; the recycled one is reused as is.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_group, parent, false);

        } TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

        // For any other host the colour stays transparent and the size stays whatever the previous
        // call set.
        if (this.context instanceof SectionActivity) {
            headerColor = 0;
            setSize(((SectionActivity) this.context).getTextSize());


        } else if (this.context instanceof InformationFragmentActivity) {
            // Opaque red header, with the size taken from app preferences.
            headerColor = Color.parseColor("#FF0909");
            setSize(app.preferences.getTextSize());
        }

        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setBackgroundColor(headerColor);
        lblListHeader.setTextSize(getSize());
        lblListHeader.setText(getSectionItems().get(groupPosition).parentHeader);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_child, parent, false);

        } setSize(app.preferences.getTextSize());
        TextView tvSettingsText = (TextView) convertView.findViewById(R.id.tvSettingsText);
        tvSettingsText.setTextSize(getSize());
        // Indexed by group position because each group's only child is that item's content.
        tvSettingsText.setText((getSectionItems().get(groupPosition)).childContent);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private List<SectionItem> getSectionItems() {
        return sectionItems;
    }

    private void setSectionItems(List<SectionItem> sectionItems) {
        this.sectionItems = sectionItems;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as unstable.
        return false;
    }

    private int getSize() {
        return size;
    }

    private void setSize(int size) {
        this.size = size;
    }
}
