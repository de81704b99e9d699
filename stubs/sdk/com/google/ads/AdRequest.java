// Stand-in for legacy AdMob's com.google.ads.AdRequest: a request for an ad, never sent anywhere.
package com.google.ads;

public class AdRequest {

	public void addTestDevice(String testDevice) {
	}

	public static enum ErrorCode {
		NO_FILL
	}
}
