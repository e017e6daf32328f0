/*
 * Stand-in for the push registration service (GCM). register() hands out a registration id at
 * once and keeps it in the app's own preferences, as the service would report it back.
 */
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** The registered id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
	}

	public static void onDestroy(Context context) {
	}
}
