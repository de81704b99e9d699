// Stand-in for Smart AdServer's com.smartadserver.android.library.SASBannerView: a View that stays blank;
// every loadAd reports adLoadingFailed (no ad).
package com.smartadserver.android.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends View {

	public SASBannerView(Context context) {
		super(context);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
			final SASAdView.AdResponseHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				handler.adLoadingFailed(new Exception("No ad"));
			}
		});
	}

	public void handleKeyUpEvent(int keyCode, KeyEvent event) {
	}

	public void onDestroy() {
	}
}
