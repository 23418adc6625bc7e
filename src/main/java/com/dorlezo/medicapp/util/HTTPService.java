/*
 * Opens a URL and returns its response stream only for status 200, passing the status code to an
 * optional listener each time.
 */
package com.dorlezo.medicapp.util;

import com.dorlezo.medicapp.error_reporting.CrashReportManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPService {
	/** The timeout in milliseconds used for HTTP connections. */
	private int connectionTimeout = 10000;

	private ErrorStatusCodeListener listener;

	public interface ErrorStatusCodeListener {
		public void onFinishGettingStatusCode(int statusCode);
	}

	public void setListener(ErrorStatusCodeListener listener) {
		this.listener = listener;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public InputStream retrieveStream(String url) {
		try {

			URL uri = new URL(url);

			HttpURLConnection httpURLConnection = (HttpURLConnection) uri
					.openConnection();

			// The same timeout limits both connecting and each read: 10000 ms unless
			// setConnectionTimeout changed it.
			httpURLConnection.setConnectTimeout(connectionTimeout);
			httpURLConnection.setReadTimeout(connectionTimeout);
			httpURLConnection.connect();

			int code = httpURLConnection.getResponseCode();

			if (listener != null) {
				listener.onFinishGettingStatusCode(code);
			}

			// The caller owns the returned stream and must close it; for any other code the
			// connection is closed and null is returned.
			if (code == HttpURLConnection.HTTP_OK) {
				return httpURLConnection.getInputStream();
			}
			httpURLConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// The failure goes to crash reporting when a manager exists; the listener then gets 0,
			// which no HTTP status uses.
			CrashReportManager errorManager = CrashReportManager.getInstance();
			if (errorManager != null) {
				errorManager.captureError(e);
			}
			//send 0 if there's an error in retrieving the stream
			if (listener != null) {
				listener.onFinishGettingStatusCode(0);
			}
		}
		return null;
	}

}
