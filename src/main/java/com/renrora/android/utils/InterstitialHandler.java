package com.renrora.android.utils;

import android.util.Log;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.renrora.android.engine.InternalCounter;
import com.renrora.android.engine.RenroraActivity;
import com.renrora.android.engine.RenroraApplication;
import com.renrora.api.Renrora;

/**
 * Full screen ads: loaded once for the application, shown when leaving the app and, every few
 * "back", when leaving a screen.
 */
public class InterstitialHandler {

	public static final String TAG = "InterstitialHandler";
	public static final int BACK_FREQUENCY = 5;
	private static InterstitialHandler sInstance = null;

	protected RenroraActivity mActivity;
	protected boolean mBlDisplayWhenLoaded;

	public static InterstitialHandler getInstance() {
		if (sInstance == null) {
			sInstance = new InterstitialHandler();
		}
		return sInstance;
	}

	/**
	 * Points the single instance at the current activity; the last call wins for later loadAll and
	 * display.
	 */
	public InterstitialHandler build(RenroraActivity activity, Renrora renrora, boolean blDisplayWhenLoaded) {
		mActivity = activity;
		mBlDisplayWhenLoaded = blDisplayWhenLoaded;
		return this;
	}

	protected RenroraApplication getApplication() {
		return (RenroraApplication) mActivity.getApplication();
	}

	/**
	 * The ad is kept by the application, so it is loaded once for all screens until it is shown.
	 */
	public void loadAll() {
		if (getApplication().getAdmobInterstitial() == null) {
			InterstitialAd interstitial = new InterstitialAd(mActivity, RenroraActivity.ADMOB_INTER);
			interstitial.loadAd(new AdRequest());
			getApplication().setAdmobInterstitial(interstitial);
		}
		if (mBlDisplayWhenLoaded) display();
	}

	/** @return true when an ad is shown (the caller closes itself once it is dismissed) */
	public boolean display() {
		InterstitialAd interstitial = getApplication().getAdmobInterstitial();
		if (interstitial == null || !interstitial.isReady()) {
			Log.d(TAG, "no interstitial ready");
			return false;
		}
		interstitial.show();
		// A shown ad is dropped so the next loadAll loads a fresh one.
		getApplication().setAdmobInterstitial(null);
		return true;
	}

	/** Shows an ad one "back" out of BACK_FREQUENCY */
	public boolean displayIfOk() {
		// display runs only when the "back" count is a multiple of 5: 0, 5 and 10 can show an ad,
		// 11 never does.
		return InternalCounter.getInstance().get("back") % BACK_FREQUENCY == 0 && display();
	}
}
