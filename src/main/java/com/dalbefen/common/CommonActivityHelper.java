/*
 * Static helpers that first call CommonSessionHash.init with the application context, then either
 * put a key/value into its shared mParams map or store that map.
 */
package com.dalbefen.common;

import android.app.Activity;

/**
 * Session parameters of the activities, kept by CommonSessionHash.
 */
public class CommonActivityHelper {

	public static void setSessionParam(Activity activity, String key, String value) {
		CommonSessionHash.init(activity.getApplicationContext());
		CommonSessionHash.getInstance().mParams.put(key, value);
	}

	/**
	 * Storing needs no parameters set first; whatever is in mParams at the time is written.
	 */
	public static void storeSession(Activity activity) {
		CommonSessionHash.init(activity.getApplicationContext());
		CommonSessionHash.getInstance().store();
	}
}
