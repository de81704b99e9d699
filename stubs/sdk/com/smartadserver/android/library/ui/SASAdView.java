// Stand-in for Smart AdServer's com.smartadserver.android.library.ui.SASAdView: only its nested AdResponseHandler is used.
package com.smartadserver.android.library.ui;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView {

	public static interface AdResponseHandler {
		public void adLoadingCompleted(SASAdElement adElement);

		public void adLoadingFailed(Exception e);
	}
}
