package com.renrora.android.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.apache.commons.lang.StringUtils;

public class GCMIntentService extends GCMBaseIntentService {

	public static String TAG = "GCMIntentService";
	
	public GCMIntentService() {
		super(ActivityHelper.GCM_SENDER_ID);		
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		sync(context, intent);
	}

	/**
	 * Synchronized so that messages handled at the same time read and write the stored push id
	 * file one at a time.
	 */
	private synchronized void sync(Context context, Intent intent) {
		
	    Log.i(TAG, "GCMIntentService.onMessage : Received message ");
	    Log.i(TAG, "Thread ID " + android.os.Process.myTid());
	    
		Bundle extras = intent.getExtras();
		
		RenroraApplication waluuapp = (RenroraApplication) context.getApplicationContext();
		
		Log.i(TAG, "App Name " + waluuapp.getApplicationName());
	    
	    if (extras != null) {

			// keys : "dm_id" and "notice_id"
			// another key/value to add in case of new kind of notification 
			//	send by server
			
			String dmId = extras.getString("dm_id");
			String noticeId = extras.getString("notice_id");

			String nid = "";
			
			// dm_id takes precedence over notice_id. With neither key, nid stays "" and no counter
			// changes.
			if (!StringUtils.isEmpty(dmId)) {
				Log.d(TAG, "waluuapp.dmsCount++");
				waluuapp.dmsCount++;
				// For example, dm_id "42" gives nid "dms_42".
				nid = "dms_" + dmId;
			}
			else if (!StringUtils.isEmpty(noticeId)) {
				Log.d(TAG, "waluuapp.noticesCount++");
				waluuapp.noticesCount++;
				nid = "notices_" + noticeId;
			}

			
			String nidFromStorage = ActivityHelper.readTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.RECEIVED_PUSH_ID_FILE);
			
			Log.d(TAG, "nid = " + nid);
		    Log.d(TAG, "nidFromStorage = " + nidFromStorage);
			
			waluuapp.nidFromApp = nid;
			// The new id is stored before comparing it with the previous one, so the same id twice
			// in a row is broadcast only once. An empty id never counts as a repeat.
			ActivityHelper.storeTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.RECEIVED_PUSH_ID_FILE, nid);			
			
	        if (!isNidSameAsApp(nid, nidFromStorage)) {
			    			
				Log.d(TAG, waluuapp.getApplicationName() + " DISPLAY_MESSAGE_ACTION");
			    
				Intent sendIntent = new Intent(ActivityHelper.DISPLAY_MESSAGE_ACTION);
				sendIntent.putExtras(extras);
			    
				// Only receivers holding the C2D_MESSAGE permission get this broadcast.
				context.sendOrderedBroadcast(sendIntent, Manifest.permission.C2D_MESSAGE);
				
				try {
					// give the running app time to display the notification itself
					Thread.sleep(1000);
					
					String nidFromDisplayedFile = ActivityHelper.readTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.DISPLAYED_PUSH_ID_FILE);
					Log.d(TAG, "nidFromDisplayedFile = " + nidFromDisplayedFile);
					
					// If after the pause the displayed-id file does not hold nid,
					// DISPLAY_NOTICE_ACTION is sent as a second attempt.
					if (nid != null && !nid.equals(nidFromDisplayedFile)) {

						Intent sendIntent2 = new Intent(ActivityHelper.DISPLAY_NOTICE_ACTION);
						sendIntent2.putExtras(extras);
						
						Log.d(TAG, waluuapp.getApplicationName() + " DISPLAY_NOTICE_ACTION");
						
						context.sendOrderedBroadcast(sendIntent2, Manifest.permission.C2D_MESSAGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			Log.d(TAG, "intent.getExtras() is NULL !!");
		}
	}
	
	
	/**
	 * False whenever either id is null or empty, so such messages are never treated as duplicates.
	 */
	private boolean isNidSameAsApp(String nid, String nidFromFile) {
		return (nid != null && nidFromFile != null && nid.length() > 0 && nidFromFile.length() > 0 && nid.equals(nidFromFile));
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "Device registered: regId = " + registrationId);
		
		ActivityHelper.registerOnServer(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered");
		// The server is only told about unregistering when this device is marked as registered
		// there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Log.d(TAG, "GCMRegistrar.isRegisteredOnServer() true");
			ActivityHelper.unregisterOnServer(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

}
