/*
 * Binds notifications to two-line rows: ArrayAdapter writes each item's toString() into text1, and
 * getView then adds the item's formatted time to text2 of the same row.
 */
package com.dorlezo.medicapp.information.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlezo.medicapp.models.PushNotification;

import java.util.List;

/**
 * One row per stored notification: its message and the time it arrived.
 */
public class PushNotificationsAdapter extends ArrayAdapter<PushNotification> {

    public PushNotificationsAdapter(Context context, List<PushNotification> notifications) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, notifications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call inflates or recycles the row and fills text1, and text2 is set after it,
        // so a recycled row gets this item's time and not the last one's.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getFormattedTime());
        return view;
    }
}
