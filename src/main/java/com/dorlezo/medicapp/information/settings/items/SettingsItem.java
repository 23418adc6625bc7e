package com.dorlezo.medicapp.information.settings.items;

/**
 * A settings row with a label, which the plain rows show through toString().
 */
public abstract class SettingsItem {

	private final CharSequence label;

	public SettingsItem(CharSequence label) {
		this.label = label;
	}

	public CharSequence getLabel() {
		return label;
	}

	public abstract void onClicked();

	@Override
	public String toString() {
		return label.toString();
	}
}
