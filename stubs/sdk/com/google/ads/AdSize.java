// Stand-in for legacy AdMob's com.google.ads.AdSize: only the banner size is used.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
