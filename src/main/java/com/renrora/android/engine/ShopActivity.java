/*
 * Shows a waiting message, then asks MarketBillingService to buy the product_id from the launching
 * intent, with its payload, and registers itself as the listener. The billing service ends the
 * screen through onPurchased, which returns RESULT_OK with the signed data and signature, or
 * through onCanceled, which returns RESULT_CANCELED.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.MarketBillingService;

/**
 * Buys the product "product_id" on the store; returns its signed data ("data") and signature ("sig").
 */
public class ShopActivity extends Activity implements MarketBillingService.PurchaseListener {

	public static final String TAG = "ShopActivity";
	protected TextView tvShop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		tvShop = (TextView) findViewById(R.id.tvShop);
		tvShop.setText("Achat en cours...");

		Bundle extras = getIntent().getExtras();
		// Reads the extras without a null check, so the launching intent has to carry them.
		new MarketBillingService().requestPurchase(extras.getString("product_id"), extras.getString("payload"), this);
	}

	public void onPurchased(String signedData, String signature) {
		Intent data = new Intent();
		data.putExtra("data", signedData);
		data.putExtra("sig", signature);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The toast stays visible after finish() closes the screen, which the TextView message does
	 * not.
	 */
	public void onCanceled() {
		tvShop.setText("Achat non effectué");
		Toast.makeText(this, "Achat non effectué", Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
