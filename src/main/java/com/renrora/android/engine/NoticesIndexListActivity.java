/*
 * Shows the current user's notifications in a list inherited from RenroraListActivity. onCreate
 * clears the local notices, asks the RenroraSession singleton to load notices, shows a loading
 * view while the list is empty and stores the time of this check in the session. While the
 * activity is resumed, a broadcast receiver listens for list updates: a positive notice count
 * refreshes the adapter, and a zero count shows a toast and closes the screen. The receiver is
 * registered in onResume and unregistered in both onPause and onDestroy, and the failure of the
 * second unregistration is caught.
 */
package com.renrora.android.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalbefen.common.CommonActivityHelper;
import com.dalbefen.common.CommonHelper;
import com.renrora.android.utils.RenroraSession;
import com.renrora.api.RenroraResponse;

public class NoticesIndexListActivity extends RenroraListActivity {
	public static final String TAG = "NoticesIndexListActivity";
	
	protected Bundle params;
	
	protected int currentPageNotices = 1;
	
	protected String host = "";
	
	protected String resource = "";
	protected String message = "";
	
	/**
	 * The layout and list ids are set in the constructor, so they are already assigned when the
	 * inherited onCreate runs.
	 */
	public NoticesIndexListActivity() {
		super();
		
		iMainLayout = R.layout.notices_index;			
		 mIntNoticesList = R.id.lvNoticesIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		notices.clear();
		
		String message = "Vos <b>Notifications</b>";
		
		vMessageBar.setVisibility(View.VISIBLE);
		tvMessageBar.setText(Html.fromHtml(message));		

		// Load results from the server
		RenroraSession.getInstance().loadNotices();

		// Refresh forces a reload through loadNotices(true), then tells the adapter that its data
		// changed.
		Button btnRefresh = (Button) vRefresh.findViewById(R.id.btnMBRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {		    
			@Override
			public void onClick(View v) {
				// Load results from the server
				RenroraSession.getInstance().loadNotices(true);
				
				if(noticeAdapter != null)
					noticeAdapter.notifyDataSetChanged();					
			}
		});	
		
		// Display a loading view while the list is empty
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loading view is added to the list's parent and set as the empty view, so it is
		// visible whenever the list has no rows.
		View loading = li.inflate(R.layout.loading, null, false);	
		((ViewGroup)lvNotices.getParent()).addView(loading);
		lvNotices.setEmptyView(loading);
		
		// The screen closes here only if no load is running and the session holds no notices; when
		// a load is still running, the receiver makes that choice once the update broadcast
		// arrives.
		if(!RenroraSession.getInstance().mBlNoticesLoading && RenroraSession.getInstance().mNotices.size() == 0) {
			// Aucune notice, on quitte
			processZeroNotices();
		}
		
		titlebarSetAndDisplayNoticesCpt(0);
		
		// Update session param
        try {
        	// Records the current time as notices_last_checked_at and saves the session; any
        	// exception is printed and ignored, so the screen still opens.
        	CommonActivityHelper.setSessionParam(this, "notices_last_checked_at", String.valueOf(CommonHelper.time()));
			CommonActivityHelper.storeSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		debug("NoticeIndexListActivity.onResume");
		registerReceiver(mHandleDataUpdatedReceiver, new IntentFilter("com.renrora.android.engine.UPDATE_LIST"));
	}

	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
 
		// After onPause has already unregistered the receiver, this call throws
		// IllegalArgumentException, which the no-argument unregisterReceiver catches and logs.
		unregisterReceiver();
	}
	
	@Override
	public void onBtnServicesClicked(View view) {
		finish();
	}
	
	@Override
	public void onBtnLoadMoreClicked(View arg0) {
		// Moves to the next page before starting the index task.
		currentPageNotices ++;

		taskNoticesIndex();
	}
	
	/**
	 * Without an argument, this unregisters the receiver owned by this activity and logs the error
	 * if it is not registered.
	 */
	public void unregisterReceiver() {
		if(mHandleDataUpdatedReceiver != null) 
			try {
				unregisterReceiver(mHandleDataUpdatedReceiver);
			} catch(IllegalArgumentException e) {
				debug(e.getMessage());
			}
	}
	
	/**
	 * Receives data update broadcasts <br>
	 * 
	 */ 
	protected final BroadcastReceiver mHandleDataUpdatedReceiver = new BroadcastReceiver() {		
		public void onReceive(Context context, Intent intent) {			
			debug("NoticesIndexListactivity.mHandleDataUpdatedReceiver.onReceive");
			Bundle extras = intent.getExtras();
			
			debug("" + (extras == null));
			if (extras != null) {
				// Bundle.getInt returns 0 when updated_type_cpt is absent, so a notices broadcast
				// with no count closes the screen.
				String updatedType = extras.getString("updated_type");
				int updatedTypeCpt = extras.getInt("updated_type_cpt");
				
				if (updatedType != null) {
					// Process -> dms, notices, ...
					if(updatedType.equals("dms")) {
						debug("onReceive.dms");
					}
					else {
						debug("onReceive.notices " + updatedTypeCpt);
						
						if(updatedTypeCpt > 0) {
							if(noticeAdapter != null) 
								noticeAdapter.notifyDataSetChanged();
						}
						else {
							// Plus de notifications, on quitte
							processZeroNotices();
						}

					}
					
				}				
			}
		}
	};
	
	public void processZeroNotices() {
		Toast.makeText(this, "Vous n'avez pas de notifications", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override						
	public void postExecuteNoticesIndex(RenroraResponse response) {
		super.postExecuteNoticesIndex(response);

		Log.d(TAG, "postExecuteNoticesIndex");
	}

}
