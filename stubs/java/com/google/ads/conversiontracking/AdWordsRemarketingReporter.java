/*
 * Stand-in for the ad service's remarketing reporter. It sends nothing; it keeps the last report
 * so that the host can see what the app reported.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public final class AdWordsRemarketingReporter {

	public static String lastConversionId;
	public static Map<String, Object> lastParameters;

	private AdWordsRemarketingReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> parameters) {
		lastConversionId = conversionId;
		lastParameters = parameters;
	}
}
