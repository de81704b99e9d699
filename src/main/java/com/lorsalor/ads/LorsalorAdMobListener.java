/*
 * Callbacks that tell a host when the banner loads, fails or presents a screen.
 */
package com.lorsalor.ads;

public interface LorsalorAdMobListener {
	void onPresentScreen();
	void onFailedToReceiveAd();
	void onReceiveAd();
}
