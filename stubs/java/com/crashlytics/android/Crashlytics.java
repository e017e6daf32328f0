/*
 * Stand-in for the crash reporting service. start() only records that reporting was started.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	/** Whether the app started reporting. */
	public static boolean started;

	private Crashlytics() {
	}

	public static void start(Context context) {
		started = true;
	}
}
