/*
 * Stand-in for the Android Market in-app billing service (the store's purchase dialog and its
 * signed purchase notifications). No store runs here: every purchase is refused as unpaid,
 * unless a test itself calls setPaidForTest(true).
 */
package com.android.vending.billing;

import android.util.Base64;

public class MarketBillingService {

	public interface PurchaseListener {
		void onPurchased(String signedData, String signature);

		void onCanceled();
	}

	private static boolean sPaid = false;

	/** Only for tests: makes the next purchases succeed or not */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public void requestPurchase(String productId, String developerPayload, PurchaseListener listener) {
		if (!sPaid) {
			listener.onCanceled();
			return;
		}
		String signedData = "{\"nonce\":" + System.nanoTime() + ",\"orders\":[{\"productId\":\"" + productId
				+ "\",\"purchaseState\":0,\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"developerPayload\":\"" + developerPayload + "\"}]}";
		// The signature is only Base64 of the data, not the store's RSA signature.
		listener.onPurchased(signedData, Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP));
	}
}
