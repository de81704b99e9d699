/*
 * Sends the user either to app listings in a market app or to a web page inside an embedded
 * WebView. onCreate inflates the layout, enables JavaScript on the WebView and immediately calls
 * startGooglePlayStore. That method picks one of three destinations from ActivityHelper's edition
 * checks.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class RenroraAppsActivity extends Activity {
	
	private WebView mWebView;
	/**
	 * Refreshed from ActivityHelper.isOrangeMarket on every startGooglePlayStore call; when true,
	 * the page is loaded in the WebView instead of firing a market intent.
	 */
	private boolean isOrangeMarket = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waluuapps_tab);
        
        // We create a webview
        mWebView = (WebView) findViewById(R.id.WaluuappsWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        startGooglePlayStore();

        return;
	}

    @Override
    public void onStart(){
    	super.onStart();
    	return;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	return;
    }
    
	public void startGooglePlayStore(){
		// Si l'edition est un market mashup on affiche la recherche des applications dans google play store
		// Si non, on affiche directement la page de l'application dans GooglePlayStore
        Log.i("RenroraAppsActivity","ActivityHelper.isMashup(this) = "+ActivityHelper.isMashup(this));
		isOrangeMarket = ActivityHelper.isOrangeMarket(this);
		// Mashup editions get a market search URI and other editions the details page of one fixed
		// package. ActivityNotFoundException is caught and only logged when no installed app
		// handles market URIs, so the activity stays open on its WebView.
		if (!isOrangeMarket){
			if (ActivityHelper.isMashup(this)){
	        	String google_play_link = "market://search?q=waluu&c=apps&safe=0&so=1&sort=0";
	        	Intent i = new Intent(Intent.ACTION_VIEW);
	        	i.setData(Uri.parse(google_play_link));
	        	try {
	        		startActivity(i);
	        	} catch (ActivityNotFoundException e) {
	        		Log.e("RenroraAppsActivity", "no market app", e);
	        	}
			} else {
	        	String google_play_link = "market://details?id=com.renrora.android.renrora9";
	        	Intent i = new Intent(Intent.ACTION_VIEW);
	        	i.setData(Uri.parse(google_play_link));
	        	try {
	        		startActivity(i);
	        	} catch (ActivityNotFoundException e) {
	        		Log.e("RenroraAppsActivity", "no market app", e);
	        	}
			}
		// Sinon on affiche la page dans la webview
		} else {
			mWebView.loadUrl("http://www.community.example/pages/about");
		}
		return;
	}
}
