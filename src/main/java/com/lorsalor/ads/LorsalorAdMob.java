/*
 * Shows one banner ad inside a given FrameLayout and passes its load events on. The constructor
 * creates the AdView, sets this object as the SDK listener, starts the request and adds the view
 * to the container, in that order. The SDK callbacks then go to an optional LorsalorAdMobListener,
 * without the Ad object or the error code.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class LorsalorAdMob implements AdListener {

	public AdView adMobView = null;

	private LorsalorAdMobListener listener = null;

	public LorsalorAdMob(Activity activity, String idAd, FrameLayout mView) {
		// Instantiate an AdView with the ad unit ID and AdSize
		adMobView = new AdView(activity, AdSize.BANNER, idAd);

		// The listener is registered before loadAd so that callbacks for this first request have a
		// receiver.
		adMobView.setAdListener(this);

		// Kick off a banner ad request
		adMobView.loadAd(new AdRequest());

		// Add the adView to the container
		mView.addView(adMobView);
	}

	public void setAdListener(LorsalorAdMobListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		if (adMobView != null) {
			adMobView.destroy();
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
		if (listener != null) {
			listener.onPresentScreen();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (listener != null) {
			listener.onFailedToReceiveAd();
		}
	}

	/**
	 * Closing the full-screen ad and leaving the app are not passed on to the listener.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
}
