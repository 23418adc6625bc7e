/*
 * Adapts settings items for a ListView using two row kinds. Toggle items become Switch rows
 * inflated from item_toggle, and all other items fall back to ArrayAdapter's default text row.
 * Click handling for rows lives in SettingsFragment.
 */
package com.dorlezo.medicapp.information.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.information.settings.items.SettingsItem;
import com.dorlezo.medicapp.information.settings.items.SettingsToggleItem;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {
	public static final int VIEW_TYPE_NORMAL = 0;
	public static final int VIEW_TYPE_TOGGLE = 1;

	public SettingsAdapter(Context context, int textViewResourceId, ArrayList<SettingsItem> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Picks the row kind from the item's class: a SettingsToggleItem gives VIEW_TYPE_TOGGLE
		// and anything else gives VIEW_TYPE_NORMAL.
		return getItem(position) instanceof SettingsToggleItem ? VIEW_TYPE_TOGGLE : VIEW_TYPE_NORMAL;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so the ListView keeps
		// separate recycled-view pools and a toggle row is never handed a plain text row to reuse.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_TOGGLE) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_toggle, parent, false);
			}
			// The cast assumes the root of item_toggle is a Switch.
			Switch sw = (Switch) convertView;

			SettingsToggleItem item = (SettingsToggleItem) getItem(position);
			// State and label are set from the item on every bind, because a recycled Switch still
			// shows whatever item it displayed before.
			sw.setChecked(item.getValue());
			sw.setOnCheckedChangeListener(item);
			
			sw.setText(item.getLabel());
			
			return convertView;
		}

		// Plain rows use ArrayAdapter's default, which shows the item's toString in the layout
		// resource passed to the constructor.
		return super.getView(position, convertView, parent);
	}
}
