// Stand-in for legacy AdMob's com.google.ads.Ad: what an AdListener is told about.
package com.google.ads;

public interface Ad {
}
