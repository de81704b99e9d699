/*
 * Turns alarm broadcasts into status-bar notifications and can also fetch a notification from the
 * server. onReceive takes the icon from the service configured in resources, then uses the
 * "subtab" extra to pick the weekly ("7d") or daily ("24h") builder; any other value posts
 * nothing. Each builder posts an auto-cancelling notification whose tap opens RenroraTabActivity
 * on the same subtab, then stores today's string in the "settings" preferences. retrieveNotif asks
 * the notification endpoint for entries since a stored timestamp, shows the first one and saves
 * its timestamp in the form AlarmNotification parses.
 */
package com.renrora.android.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.renrora.api.ApiHelpers;
import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Notif;
import com.renrora.api.pojo.Service;

import org.apache.http.HttpResponse;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String TAG = "AlarmReceiver";
	/**
	 * Vibration pattern shared by every notification here: no delay, then 100 ms of vibration.
	 */
	public static long[] vibrate = { 0, 100};  
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		// The one catch covers the whole method, so a non-numeric service_id or any failure while
		// choosing the icon ends the receive with no notification.
		try {
			Bundle b = intent.getExtras();
			Log.d(TAG, "bundle ok");
			
			final String serviceId = context.getResources().getString(R.string.service_id);
			int icon = R.drawable.icon_renrora;
			// An empty service_id keeps the default icon, and so does a service whose icon is 0.
			if ( serviceId != null && serviceId.length() > 0){
				Renrora.setServices();
				Service s = Renrora.SERVICES.get(Integer.parseInt(serviceId));
				if (s !=null && s.getIcon()!= 0){
					icon = s.getIcon();
				}
			}
			
			if (b != null) {
				String subtab = b.getString("subtab");
				Log.d(TAG, "subtab="+subtab);
				if (subtab != null && subtab.length() > 0) {
					if (subtab.equals("7d")) {											
						// alarm notification for top weekly
						createWeeklyNotif(context,icon);
					} else if (subtab.equals("24h")) {
						// alarm notification for top daily
						Log.d(TAG, "subtab 24h !");
						createDailyNotif(context, icon);						
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void createWeeklyNotif(Context context, int icon){
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(icon,
					"Le Top de la semaine est tombé !",
					System.currentTimeMillis());
			n.vibrate = vibrate;
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent i = new Intent(context, RenroraTabActivity.class);
			// Pending intents with the same component and action count as one even when their
			// extras differ, so the separate "7d" and "24h" actions keep the weekly and daily taps
			// from reusing each other's intent.
			i.setAction("7d");
			Bundle bundle = new Bundle();
	        bundle.putString("subtab", "7d");
			i.putExtras(bundle);
			// Required because the activity is started from a receiver context, not from an
			// activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pIntent = PendingIntent
					.getActivity(context, 0, i, 0);
			
			String title = "Le Top de la semaine est là !";
			String body = "Découvrez-le tout de suite !";
			n.setLatestEventInfo(context, title, body, pIntent);
			// Weekly and daily use different ids (20000 and 20001), so both can show at once;
			// posting again with the same id replaces the earlier one.
			nm.notify(20000, n);
			
			Log.d(TAG, "add Preference :  notif_weekly_alarm");
			ActivityHelper.addPreference(context, "settings", "notif_weekly_alarm", ActivityHelper.getTodayString());						

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createDailyNotif(Context context,int icon) {
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(icon,
					"Le Top du jour est tombé !",
					System.currentTimeMillis());
			n.vibrate = vibrate;
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent i = new Intent(context,RenroraTabActivity.class);
			i.setAction("24h");
			i.putExtra("subtab", "24h");
			Log.d(TAG, "INTENT "+i);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pIntent = PendingIntent.getActivity(context,0, i, 0);
			
			String title = "Le Top du jour est là !";
			String body = "Découvrez-le tout de suite !";
			n.setLatestEventInfo(context, title, body, pIntent);
			nm.notify(20001, n);
			// mark the notification as sent
			Log.d(TAG, "add Preference :  notif_alarm = " + ActivityHelper.getTodayString());
			ActivityHelper.addPreference(context.getApplicationContext(),
					"settings", "notif_alarm", ActivityHelper.getTodayString());
			Log.d(TAG,
					"Getting alarm from receiver"
							+ ActivityHelper
									.getPreference(
											context.getApplicationContext(),
											"settings", "notif_alarm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void retrieveNotif(Context context, AlarmNotification al) {		
		Http http = new Http();
		Bundle params = new Bundle();
		// Uses the same more-than-7-characters rule as the AlarmNotification string constructor,
		// so an empty or short timestamp sends the request without a since filter.
		if (al.createdAt != null && al.createdAt.length() > 7) {
			params.putString("since", al.createdAt);
		}
		HttpResponse response = http.execute("GET", "https://www.notifier.example/api/notifs.xml", params, null);
		 
		// A null response shows nothing and saves nothing; exceptions from the request or the
		// parse are not caught here.
		if (response != null) {
			RenroraResponse wresponse = new RenroraResponse(response);
			wresponse.parse();
			// get the first notif if exists
			Notif notif = wresponse.getFirstNotif();		
			
	        if (notif != null) {
	        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	Notification n = new Notification(R.drawable.warning,notif.getMessage(), System.currentTimeMillis());	        	
	        	Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	i.setData(Uri.parse(notif.getUri()));
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, 0);
				n.vibrate = vibrate;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.setLatestEventInfo(context, notif.getTitle(), notif.getBody(), pIntent);

	        	// Using the server notification's id gives each one its own slot, while a repeated
	        	// id replaces the earlier entry.
	        	nm.notify(notif.getId(), n);
	        	AlarmNotification al1 = new AlarmNotification();
				// toString writes createdAt followed by a semicolon, the format the
				// AlarmNotification string constructor reads back.
				al1.createdAt = notif.getCreatedAtCollapsed();				
				// and save to tmp file
				ApiHelpers.saveTextInRenroraFolder(context, "tmp", al1.toString());								
	        } else {
	        	System.out.println("no new notif");
	        }
			
		}
	}

}
