/*
 * Item search screen. The query comes either from the "query" intent extra, which starts a search
 * at once, or from the text field when the user submits. Each submit clears the items, returns to
 * page 1, runs a BackgroundTask with an ITEMS_INDEX request, saves the query in the "searchPrefs"
 * preferences, and hides the button row and the keyboard. Touching the field shows the submit and
 * cancel buttons.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.renrora.api.Http;

public class SearchListActivity extends RenroraListActivity {
	protected EditText etQuery;

	protected LinearLayout llSearchTab;
	protected TableLayout tlSearchBtns;
	
	// Header view
	protected View mVwHeader;

	private String query = "";

	public SearchListActivity() {
		this.iMainLayout = R.layout.search_tab;
        this.mIntItemsList = R.id.lvSearchItems;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		// etQuery is assigned only in uiMapping, so uiMapping must have run by the time
		// super.onCreate returns, or the calls below fail on null.
		super.onCreate(icicle);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
			// A missing or empty extra leaves query as "", so no automatic search is started.
			query = bundle.getString("query");    

			if (query != null && !query.equals("")) {
				Log.d("RenroraListActivity", "query to load:  " + query);						
				etQuery.setText(query);
			}
			else 
				query = "";
		}
		
		etQuery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch handler passes the event to the view itself and then returns true to
				// consume it, so the field keeps its normal behaviour while the buttons are shown.
				v.onTouchEvent(event);
		        v.requestFocus();
				
				tlSearchBtns.setVisibility(View.VISIBLE);
							
				return true;
			}

		});
		
		etQuery.setOnKeyListener(new View.OnKeyListener() {
			 public boolean onKey(View v, int keyCode, KeyEvent event) {
				 boolean res = false;
				 
		            // Only the ACTION_DOWN of Enter submits, so the matching key-up does not start
		            // a second search.
		            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		                onBtnSubmitClicked(v);
		                
		                res = true;
		            }

		            return res;
		  		}
		});
		
		if(isPremium == false);
        
		if (query.length() > 0) {
			Toast.makeText(getBaseContext(), "Recherche de \"" + query + "\"", Toast.LENGTH_SHORT ).show();

			// Get the http request
			Http http = getRequest();
			new BackgroundTask().execute(Integer.valueOf(ActivityHelper.ITEMS_INDEX), http);
		}
		
		updateMessagebar();
	}
	
	public void updateMessagebar() {
		tvMessageBar.setText("Voici le résultat de votre recherche");					
	}

	@Override
	public Http getRequest() {	
		Bundle params = new Bundle();
		params.putString("q", query);
		params.putString("per_page", getResources().getString(R.string.per_page));
		params.putString("page", String.valueOf(currentPageItems));
		
		// Sends a GET to the current service host's /api/items.xml with the query, the page size
		// from resources and the current page.
		return new Http("GET", "http://" + renrora.getCurrentService().getHost() + "/api/items.xml", params, null);
	}
	
	@Override
	public void uiMapping() {
		super.uiMapping();
		
		etQuery = (EditText) findViewById(R.id.etSearchQuery);
		Log.d("RenroraListActivity", "etQuery = " + etQuery);
		
		llSearchTab = (LinearLayout) findViewById(R.id.llSearchTab);
		tlSearchBtns = (TableLayout) findViewById(R.id.tlSearchBtns);
	}

	public void onBtnSubmitClicked(View view) {
		Log.i("RenroraListActivity", "onBtnSubmitClicked");

		if (etQuery != null) {
			query = etQuery.getText().toString();
		}

        Toast.makeText(getBaseContext(), "Recherche de \"" + query + "\"", Toast.LENGTH_SHORT ).show();

		// Reset of the array list
		items.clear();
		currentPageItems = 1;
		
		// Get the http request
		Http http = getRequest();
		new BackgroundTask().execute(Integer.valueOf(ActivityHelper.ITEMS_INDEX), http);
		
		onItemsIndexLoading();

		// we need to close the keyboard from the activity context
		ActivityHelper.closeKeyboard(this, view);
		
		SharedPreferences prefs = getSharedPreferences("searchPrefs", RenroraActivity.MODE_PRIVATE);
		
		// Save the query in the preferences
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("query", query);
		
		// commit writes the preferences synchronously, so the last query is stored before the
		// input is closed.
		editor.commit();
		
		closeInput(view);
	}
	
	public void onBtnCancelClicked(View view) {
		Log.d("RenroraListActivity", "onBtnCancelClicked");
		closeInput(view);
	}
	
	public void closeInput(View view) {	
		tlSearchBtns.setVisibility(View.GONE);
		ActivityHelper.closeKeyboard(this, view);
	}

	@Override
	public void updateRenroraTabItems() {
		// Shares the same list reference, not a copy, with RenroraTabActivity.searchItems.
		RenroraTabActivity.searchItems = this.items;
	}

}
