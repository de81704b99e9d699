/*
 * User search screen whose rows carry toggle buttons for following and unfollowing. Submitting the
 * query from the text field clears the users, returns to page 1, builds a GET to the fixed
 * users.xml address and runs a USERS_INDEX BackgroundTask. It also saves the query in
 * "searchPrefs" and closes the input. Load more increases currentPageItems and reuses getRequest,
 * so later pages keep the last submitted query. A toggle click follows or unfollows a user
 * according to the current user's follow state and restyles the button to match.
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
import android.widget.ToggleButton;

import com.renrora.api.Http;
import com.renrora.api.pojo.User;

/**
 * 
 * This activity displays the users searched
 * 
 *
 */
public class SearchUsersListActivity extends RenroraListActivity {
	protected EditText etQuery;

	protected LinearLayout llSearchTab;
	protected TableLayout tlSearchBtns;
	
	// Header view
	protected View mVwHeader;

	private String query = "";

	public SearchUsersListActivity() {
		this.iMainLayout = R.layout.search_users_tab;
		this.mIntUsersList = R.id.lvSearchUsers;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// etQuery is assigned only in uiMapping, so uiMapping must have run by the time
		// super.onCreate returns, or setting the listeners below fails on null.
		super.onCreate(icicle);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		etQuery.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				Log.d("RenroraListActivity", "onKey " + keyCode);

				// Only the key-down of Enter submits, which keeps one key press from starting two
				// searches.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					onBtnSubmitClicked(v);

					res = true;
				}

				return res;
			}
		});

		etQuery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);
				v.requestFocus();

				tlSearchBtns.setVisibility(View.VISIBLE);

				return true;
			}

		});

		if (isPremium == false)
			;

		if (query.length() > 0) {
			Toast.makeText(getBaseContext(), "Recherche de \"" + query + "\"",
					Toast.LENGTH_SHORT).show();

			// Get the http request
			Http http = getRequest();
			new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_INDEX), http);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void onTbtnUserRowClicked(View view) {
		ToggleButton button = (ToggleButton) view;
		
		// The button's tag must hold the row index as an Integer; an index outside users makes get
		// throw.
		Integer position = (Integer)button.getTag();
		User user = users.get(position);
		
		if(user != null) {
			// The follow state is read before the task starts. A user not yet followed is followed
			// and the button turns green with white text; otherwise the user is unfollowed and the
			// button goes back to the submenu style with black text and no shadow.
			boolean isFollowing = renrora.getCurrentUser().isFollowing(user.getId());
		
			if(!isFollowing) {
				taskFollowsCreate(user.getId());
				
				// Default MAIN color -> green
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
				button.setTextColor(getResources().getColor(R.color.white));												
				button.setShadowLayer(1, 0,1, getResources().getColor(R.color.black));
			}
			else {
				taskFollowsDestroy(user.getId());
				
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
				button.setTextColor(getResources().getColor(R.color.black));												
				button.setShadowLayer(0, 0,0, getResources().getColor(R.color.white));
			}
		}
	}

	@Override
	public void onBtnLoadMoreClicked(View view) {
		// The page is increased before getRequest runs, so the request asks for the next page with
		// the same query.
		currentPageItems++;
		new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_INDEX), getRequest());
	}

	@Override
	public Http getRequest() {
		Bundle params = new Bundle();
		params.putString("q", query);
		params.putString("per_page", getResources().getString(R.string.per_page));
		params.putString("page", String.valueOf(currentPageItems));

		return new Http("GET", "http://www.social.example/api/users.xml", params, null);
	}

	@Override
	public void uiMapping() {
		super.uiMapping();

		etQuery = (EditText) findViewById(R.id.etSearchUsersQuery);

		llSearchTab = (LinearLayout) findViewById(R.id.llSearchTab);
		tlSearchBtns = (TableLayout) findViewById(R.id.tlSearchBtns);
	}

	public void onBtnSubmitClicked(View view) {
		Log.i("RenroraListActivity", "onBtnSubmitClicked");

		if (etQuery != null) {
			query = etQuery.getText().toString();
		}

		Toast.makeText(getBaseContext(), "Recherche de \"" + query + "\"",
				Toast.LENGTH_SHORT).show();

		// Reset of the array list
		users.clear();
		currentPageItems = 1;

		// Get the http request
		Bundle params = new Bundle();
		params.putString("q", query);
		params.putString("per_page", getResources().getString(R.string.per_page));
		params.putString("page", String.valueOf(currentPageItems));
		
		Http http = new Http("GET", "http://www.social.example/api/users.xml", params, null);
		new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_INDEX), http);

		onItemsIndexLoading();

		// we need to close the keyboard from the activity context
		ActivityHelper.closeKeyboard(this, view);

		// The query is stored under the same "searchPrefs" key as the item search, so each screen
		// overwrites the other's saved query.
		SharedPreferences prefs = getSharedPreferences("searchPrefs",
				RenroraActivity.MODE_PRIVATE);

		// Save the query in the preferences
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("query", query);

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
	}

}
