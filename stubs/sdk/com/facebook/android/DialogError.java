// Stand-in for the Facebook Android SDK's com.facebook.android.DialogError (a failure of the sign-in dialog).
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
