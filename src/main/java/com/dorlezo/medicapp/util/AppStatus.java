/*
 * Reports, through one shared instance, whether the device's active network is both available and
 * connected.
 */
package com.dorlezo.medicapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {

	private static final AppStatus instance = new AppStatus();
	private boolean connected = false;

	public static AppStatus getInstance() {
		return instance;
	}

	public boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected()) {
				connected = true;
			} else {
				connected = false;
			}
		} catch (Exception e) {
			// When the check throws, the result of the previous call is returned, or false before
			// any call.
			System.out.println("CheckConnectivity Exception: " + e.getMessage());
		}
		return connected;

	}

}
