/*
 * Lets a task run on the shared thread pool alongside other tasks, instead of in sequence.
 */
package com.dorlezo.medicapp.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public abstract class MyAsyncTask<T, V, Q> extends AsyncTask<T, V, Q> {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void executeContent(T... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

}
