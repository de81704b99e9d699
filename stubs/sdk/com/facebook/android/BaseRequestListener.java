// Stand-in for the Facebook SDK sample's com.facebook.android.BaseRequestListener: subclasses add onComplete(String, Object);
// an I/O error goes to the log.
package com.facebook.android;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", "request failed: " + e.getMessage());
	}
}
