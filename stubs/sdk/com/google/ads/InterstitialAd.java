// Stand-in for legacy AdMob's com.google.ads.InterstitialAd: never has an ad ready.
package com.google.ads;

public class InterstitialAd implements Ad {

	public boolean isReady() {
		return false;
	}
}
