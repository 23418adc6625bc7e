/*
 * Lists the push notifications stored in the local SQLite database for ApiConstants.EGUIDE_SLUG
 * and shows a tapped notification's message in a dialog. The query runs once per view creation, so
 * notifications stored while the list is open appear only after the view is recreated.
 */
package com.dorlezo.medicapp.information.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.api.ApiConstants;
import com.dorlezo.medicapp.base.BaseFragment;
import com.dorlezo.medicapp.db.MedicAppSQLiteHelper;
import com.dorlezo.medicapp.models.PushNotification;

import java.util.List;

public class PushNotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static Fragment newInstance() {
        return new PushNotificationsFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.push_notifications_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must provide the platform ids list and empty for the ListView and its empty
        // view.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        MedicAppSQLiteHelper helper = new MedicAppSQLiteHelper(getActivity());
        final List<PushNotification> notifications = helper.getNotifications(ApiConstants.EGUIDE_SLUG);
        PushNotificationsAdapter adapter = new PushNotificationsAdapter(getActivity(), notifications);
        listView.setAdapter(adapter);
        // The empty view is shown in place of the list whenever the adapter has no notifications.
        listView.setEmptyView(findViewById(android.R.id.empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on PushNotificationsAdapter holding PushNotification items.
        PushNotification notification = (PushNotification) parent.getItemAtPosition(position);
        // With a null positive-button listener, OK only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notification)
                .setMessage(notification.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
