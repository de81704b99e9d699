// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.ESGMediaStaticURL: the link of an ad either opens in the
// browser or, written "egsinter://PID-SID", opens the interstitial ad PID/SID.
package fr.rennomex;

public class ESGMediaStaticURL {

	private static final String INTERSTITIAL_SCHEME = "egsinter://";

	public static String getLinkURL(String link) {
		return link;
	}

	public static boolean isIntertitialLink(String link) {
		return link.startsWith(INTERSTITIAL_SCHEME);
	}

	public static String filterInterURL(String link) {
		return link.substring(INTERSTITIAL_SCHEME.length());
	}
}
