/*
 * Receives push messages and, unless the user has turned them off, turns their extras into a
 * notification.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("GCMBroadcastReceiver", "GCMBroadcastReceiver.onReceive");
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
	        // The "push_notifications_allowed" setting defaults to 1, so notifications show until
	        // it is set to another value. RESULT_OK is set whether or not a notification was
	        // shown.
	        int push_notifications_allowed = ActivityHelper.getIntPreference(context, "settings", "push_notifications_allowed", 1);
			if (push_notifications_allowed == 1) {
				Log.d("GCMBroadcastReceiver", "push_notifications_allowed");
				ActivityHelper.generateNotification(context, extras);
			}
			
			setResultCode(Activity.RESULT_OK);
		}
		
		// Stops the ordered broadcast here, so later receivers of the same intent do not handle
		// it. This runs even when the intent has no extras.
		abortBroadcast();
	}
}
