/*
 * Stand-in for the push registrar (GCM is not served here).
 * register() records a registration id for this app in its own preferences;
 * getRegistrationId() returns it from then on, and "" before.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Ignores senderIds and stores a random id at once; the real GCMRegistrar requests one from
	 * GCM asynchronously.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = context.getPackageName() + ":" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
