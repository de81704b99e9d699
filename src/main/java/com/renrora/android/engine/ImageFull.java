/*
 * Shows one image full width in a WebView, using the "original" URL from the starting intent. The
 * image path is cut relative to a fixed base URL and placed in a small HTML page. The WebView
 * loads that page against the same base, so the relative src resolves back to the full image URL.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

public class ImageFull extends Activity {

	private WebView imageFullWebView;
	private String medium = "";
	private String original = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_full);
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Both extras are read, but only original is used for display. The intent must carry
		// extras.
		medium = b.getString("medium");
		original = b.getString("original");
		System.out.println("Medium : " + medium);
		System.out.println("Original : " + original);
				
				imageFullWebView = (WebView) findViewById(R.id.ImageFullWebView);
				
				imageFullWebView.getSettings().setJavaScriptEnabled(true);
				
				// the image path is made relative to the base URL given to the WebView
				String basePrefix = "http://element-images.example/images/";
				// Drops the base prefix by length alone, so original must start with basePrefix;
				// for example, basePrefix + "a/b.jpg" gives "a/b.jpg". A string shorter than the
				// prefix makes substring throw.
				String postPrefix = original.substring(basePrefix.length());
				// The path is HTML-escaped before it goes into the src attribute. The viewport
				// meta tag allows pinch zoom, and the image width is capped at 450 pixels.
				String html = "<head><title>Example</title><meta name=\"viewport\" content=\"width=device-width, height=device-height, user-scalable=yes\" /></head><body><center><img src=\"" + TextUtils.htmlEncode(postPrefix) + "\" style=\"max-width: 450px\" /></center>" +  "L'image va s'afficher dans un instant.<br/>"+ "</body></html>";
				
				System.out.println(html);
				
				// Loading with basePrefix as the base URL lets the relative src resolve. No
				// history URL is given.
				imageFullWebView.loadDataWithBaseURL(basePrefix,html, "text/html", "utf-8", null);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
