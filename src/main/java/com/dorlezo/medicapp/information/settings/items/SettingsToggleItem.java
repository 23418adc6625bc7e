/*
 * Keeps a boolean setting in step with its row: a click flips the stored value, a checked-state
 * change adopts the new state, and either path reports the result through onToggled, which
 * subclasses implement.
 */
package com.dorlezo.medicapp.information.settings.items;

import android.widget.CompoundButton;

public abstract class SettingsToggleItem extends SettingsItem implements
		CompoundButton.OnCheckedChangeListener {

	private boolean value;

	public SettingsToggleItem(CharSequence label, boolean value) {
		super(label);
		this.value = value;
	}

	@Override
	public final void onClicked() {
		value = !value;
		onToggled(value);
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports only real changes, so a check event that matches the stored value does not call
		// onToggled again.
		if (value != isChecked) {
			value = isChecked;
			onToggled(value);
		}
	}

	public abstract void onToggled(boolean value);
}
