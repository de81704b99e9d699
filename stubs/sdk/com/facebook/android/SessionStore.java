// Stand-in for the Facebook SDK sample's com.facebook.android.SessionStore: keeps the session in SharedPreferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences.Editor;

public class SessionStore {

	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Only the token is saved; the sample also saves its expiry.
		editor.putString("access_token", session.accessToken);
		return editor.commit();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
