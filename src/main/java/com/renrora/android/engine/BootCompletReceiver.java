/*
 * Re-arms scheduled notifications when its broadcast arrives: the daily alarm if follow_top_24h is
 * set and the weekly alarm if follow_top_7d is set. Both flags are read from the "settings"
 * preferences with false as the default, so no alarm is set if they were never stored.
 */
package com.renrora.android.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {	
		Log.d("BootCompletReceiverRenrora", "setWeeklyAlarm");
		boolean followTop24h = ActivityHelper.getBooleanPreference(context, "settings", "follow_top_24h", false);
		if (followTop24h) {
			Log.d("BootCompletReceiverRenrora", "follow_top_24h=true setting alarm...");
			ActivityHelper.setDailyAlarm(context);
		}
		boolean followTop7d = ActivityHelper.getBooleanPreference(context, "settings", "follow_top_7d", false);
		if (followTop7d) {
			Log.d("BootCompletReceiverRenrora", "follow_top_7d=true setting alarm...");
			ActivityHelper.setWeeklyAlarm(context);
		}
	}

}
