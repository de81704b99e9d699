// Stand-in for the Lorsalor ad SDK's com.lorsalor.ads.LorsalorAdListener.
package com.lorsalor.ads;

public interface LorsalorAdListener {
	public void onAdClick(LorsalorAdView ad);

	public void onAdClose(LorsalorAdView ad);

	public void onAdError(LorsalorAdView ad, int error);

	public boolean onAdLoaded(LorsalorAdView ad);

	public void onAdShow(LorsalorAdView ad);
}
