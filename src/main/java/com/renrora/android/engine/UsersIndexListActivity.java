/*
 * Shows a paged list of users fetched by GET from a host, resource and query string passed as
 * intent extras. onCreate parses the "params" string into a Bundle, shows an optional HTML message
 * and loads page 1. Each load-more click bumps currentPageUsers and refetches with the same params
 * plus the new page number. Results go through the parent's postExecuteUsersIndex, and on failure
 * the activity closes.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;

public class UsersIndexListActivity extends RenroraListActivity {
	protected int currentPageUsers = 1;
	protected String host = "";
	protected String resource = "";
	protected String message = "";
	protected Bundle params;
	public static final String TAG = "UsersIndexActivity";
	
	public UsersIndexListActivity() {
		super();
		this.iMainLayout = R.layout.users_index;
		mIntUsersList = R.id.lvUsersIndex;
	}
	public void onCreate(final Bundle bundle) {
		// appel de la méthode parente
		super.onCreate(bundle);

		users.clear();

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// These defaults apply only when the intent has no extras at all.
		host = "www.community.example";
		resource = "";
		message = "";
		String paramsStr = "";
		if (b != null) {
			host = b.getString("host");
			resource = b.getString("resource");
			paramsStr = b.getString("params");
			message = b.getString("message");
		}
		
		params = new Bundle();
		// Without a resource the activity closes; finish() does not stop onCreate, but the else
		// branch keeps it from fetching.
		if ( resource == null || resource.equals("")) {
			finish();
		}
		else {
			// params are passed as "key1=value1&key2=value2"
			if (paramsStr != null && !paramsStr.equals("")) {
				String[] paramsArray = paramsStr.split("&");
				Log.d(TAG, paramsArray[0]);
				for(int i=0; i<paramsArray.length; i++) {
					// Pairs that do not split into exactly two parts are dropped, so "flag" and
					// "q=a=b" are skipped; only the value is URI-decoded.
					String[] kv = paramsArray[i].split("=");
					if ( kv.length == 2 ) {
						Log.d(TAG, "params.putString" + kv[0] + " " + kv[1]);
						params.putString(kv[0], android.net.Uri.decode(kv[1]));
					}
				}
			}
			
			Log.d(TAG, "Message " + message);
			if(message != null && message.length() > 0) {
				vMessageBar.setVisibility(View.VISIBLE);
		        tvMessageBar.setText(Html.fromHtml(message));
			}

			taskUsersIndex();
		}

	}

	public void onStart() {
		super.onStart();
	}
	
	public void onUsersIndexLoading() {
		// The full-screen loader appears only for the first page, and later pages show just the
		// small spinner.
		if (currentPageUsers < 2) {
			if(rlLoading != null) {
				rlLoading.setVisibility(View.VISIBLE);
				vLoadMoreUsers.setVisibility(View.GONE);
			}
		}
		pbLoadMoreUsers.setVisibility(View.VISIBLE);
		btnLoadMoreUsers.setVisibility(View.GONE);
	}
	
	@Override
	public void onBtnServicesClicked(View view) {
		finish();
	}
	@Override
	public void onBtnLoadMoreClicked(View arg0) {
		currentPageUsers++;
		taskUsersIndex();
	}

	public void taskUsersIndex() {
		// Overwrites the page from the previous request in the same Bundle, so the second
		// load-more click sends page "3".
		params.putString("page", String.valueOf(currentPageUsers));
		Http http = new Http("GET", "http://" + host + resource, params, null);
		
		// The USERS_INDEX tag tells the background task which request this is; the loading views
		// are shown once it has started.
		new RenroraActivity.BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_INDEX), http);
		onUsersIndexLoading();
	}

	@Override
	public boolean postExecuteUsersIndex( RenroraResponse response ) {
		boolean res = super.postExecuteUsersIndex(response); 
		// A false result from the parent closes the list; otherwise the load-more button comes
		// back.
		if ( res == false ) {
			finish();
		}
		else {
			vLoadMoreUsers.setVisibility(View.VISIBLE);
			pbLoadMoreUsers.setVisibility(View.GONE);
			btnLoadMoreUsers.setVisibility(View.VISIBLE);
		}
		return res;
	}

}
