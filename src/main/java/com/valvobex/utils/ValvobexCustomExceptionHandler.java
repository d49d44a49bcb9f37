/*
 * An uncaught-exception handler that logs the error and finishes the activity it was given.
 */
package com.valvobex.utils;

import android.app.Activity;

public class ValvobexCustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Activity activity;
	public ValvobexCustomExceptionHandler(Activity mainActivity) {
		this.activity = mainActivity;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ValvobexLogger.d("Uncaught Exception, trying to bail", ex);
		
		// Only the activity is finished; the exception is not passed on to any other handler.
		activity.finish();
	}

}
