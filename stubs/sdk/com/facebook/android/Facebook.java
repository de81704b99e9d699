// Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (old Graph API client).
// Sign-in completes at once with a local session; request() answers plain JSON and reaches no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	private static final String TAG = "Facebook";

	String appId;
	String accessToken = null;
	private int postCount = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Only checks that a token is set. The Facebook SDK also treats the session as invalid once
	 * its expiry time has passed.
	 */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "local-" + appId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/**
	 * Empty in this stub. The SDK uses it to finish a sign-in done in another activity and to call
	 * the dialog listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		Log.i(TAG, httpMethod + " " + graphPath + " " + params);
		if ("POST".equals(httpMethod)) {
			postCount++;
			return "{\"id\":\"" + postCount + "\"}";
		}
		return "{\"data\":[]}";
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
