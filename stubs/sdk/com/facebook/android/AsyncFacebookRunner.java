// Stand-in for the Facebook Android SDK's com.facebook.android.AsyncFacebookRunner: runs a Facebook request on a
// thread of its own and hands the answer (or the I/O error) to the listener.
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath, parameters, httpMethod), state);
				}
				catch (IOException e) {
					// All IOExceptions land here; the SDK splits out two subclasses.
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);
	}
}
