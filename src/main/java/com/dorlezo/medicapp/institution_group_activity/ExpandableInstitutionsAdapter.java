/*
 * Feeds an expandable list from two collections held by reference: the institution list gives the
 * group order, and the map, keyed by institution name, gives each group's children. Group and
 * child views both go through one helper that inflates a platform layout when there is no row to
 * recycle and writes the item's text into text1.
 */
package com.dorlezo.medicapp.institution_group_activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Institution names as groups, each with the names of its eguides as children.
 */
public class ExpandableInstitutionsAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List<String> institutions;
    /**
     * Every name in institutions must be a key here, since getChildrenCount and getChild call
     * size() and get() on the looked-up list without a null check.
     */
    private final HashMap<String, List<String>> eguides;

    public ExpandableInstitutionsAdapter(Activity activity, List<String> institutions,
                                         HashMap<String, List<String>> eguides) {
        this.activity = activity;
        this.institutions = institutions;
        this.eguides = eguides;
    }

    @Override
    public int getGroupCount() {
        return institutions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return eguides.get(institutions.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return institutions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return eguides.get(institutions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are plain positions, which change whenever the lists are reordered
        // or edited.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * String.valueOf keeps a null name from throwing and shows the text null instead.
     */
    private View row(int layout, Object text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with attachToRoot false lets the list add the row itself while still
            // taking layout params from parent.
            convertView = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(text));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
