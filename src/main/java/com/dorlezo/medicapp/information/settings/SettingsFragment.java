/*
 * Shows the settings menu as a ListFragment with three rows, whose behaviour lives in anonymous
 * SettingsItem subclasses. Font Size opens FontSizeFragment, the Push Notifications switch reads
 * and sets PushManager's enabled state, and Notification History opens PushNotificationsFragment.
 * onListItemClick forwards each tap to the item's onClicked, and child screens open through the
 * host activity's showFragment.
 */
package com.dorlezo.medicapp.information.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlezo.medicapp.information.InformationFragmentActivity;
import com.dorlezo.medicapp.information.settings.items.SettingsItem;
import com.dorlezo.medicapp.information.settings.items.SettingsToggleItem;
import com.dorlezo.medicapp.section.SectionActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;

public class SettingsFragment extends ListFragment {
	private PushManager pushManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();

		items.add(new SettingsItem("Font Size") {
			@Override
			public void onClicked() {
				showFragment(FontSizeFragment.newInstance(), true);
			}
		});
		
		// Fetched before building the toggle item so the switch starts from the current
		// push-enabled state.
		pushManager = UAirship.shared().getPushManager();
		items.add(new SettingsToggleItem("Push Notifications", pushManager.isPushEnabled()) {
			@Override
			public void onToggled(boolean isChecked) {
				// The new state goes straight to PushManager. After the toast, the adapter is
				// notified so the Switch rows redraw.
				pushManager.setPushEnabled(isChecked);
				Toast.makeText(getActivity(), isChecked ? "Notification enabled" : "Notifications disabled", Toast.LENGTH_SHORT).show();
				((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
			}
		});

		items.add(new SettingsItem("Notification History") {
			@Override
			public void onClicked() {
				showFragment(PushNotificationsFragment.newInstance(), true);
			}
		});

		// android.R.layout.simple_list_item_1 is the layout for the plain rows; toggle rows
		// inflate their own layout in SettingsAdapter.
		setListAdapter(new SettingsAdapter(getActivity(), android.R.layout.simple_list_item_1, items));
	}

	public static Fragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast assumes every list item is a SettingsItem, which holds for the three items
		// built in onCreate.
		super.onListItemClick(l, v, position, id);
		((SettingsItem)l.getItemAtPosition(position)).onClicked();
	}

	/**
	 * Only SectionActivity and InformationFragmentActivity hosts are handled; with any other host
	 * the call does nothing.
	 */
	protected void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentActivity activity = getActivity();
		if (activity instanceof SectionActivity) {
			((SectionActivity) activity).showFragment(fragment, addToBackStack);
		} else if (activity instanceof InformationFragmentActivity) {
			((InformationFragmentActivity) activity).showFragment(fragment, addToBackStack);
		}
	}
}
