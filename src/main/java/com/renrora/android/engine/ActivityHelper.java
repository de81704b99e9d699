/*
 * Collects static helpers for the app: it builds status-bar notifications from push payloads,
 * reads and writes typed values in named SharedPreferences files, and schedules and cancels
 * repeating alarms. It also places and removes ad views, sends share intents, gathers contacts
 * that have email addresses, registers the push id with the API, and checks cache size and free
 * space on external storage. Most methods stand alone and share only the static vibrate pattern
 * and the constants. The daily alarm reads the notif_alarm key in the PREF_NAMESPACE preferences
 * to pick its first trigger. Each remove*Alarm method must rebuild the same intent action,
 * receiver class and request code that the matching set*Alarm method used, or the cancel will not
 * find the alarm.
 */
package com.renrora.android.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;
import com.smartadserver.android.library.SASBannerView;
import com.lorsalor.ads.LorsalorAdView;
import com.renrora.api.ApiHelpers;
import com.renrora.api.Auth;
import net.iharder.Base64;
import com.renrora.api.Data;
import com.renrora.api.Http;
import com.renrora.api.ResourcesParser;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

/**
*ActivityHelper
* Helper class providing methods and constants common to other classes in renrora application
* 
**/

public class ActivityHelper {


	/**
	 * intent extra constants
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Broadcast action strings. displayMessage sends DISPLAY_MESSAGE_ACTION, so a receiver that
	 * wants the direct-message fields must register for exactly this string.
	 */
	public static final String DISPLAY_NOTICE_ACTION = "com.renrora.android.engine.GCM_MESSAGE";
	public static final String DISPLAY_MESSAGE_ACTION = "com.renrora.android.engine.DISPLAY_MESSAGE";
	public static final String UPDATE_LIST = "com.renrora.android.engine.UPDATE_LIST";
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * api response status code constants
	 */
	public static final int OK = 1;
	public static final int CREDITS_INSUFFICIENT = 2;
	public static final int PARAMETER_CODE = 5;
	public static final int ERRORS = 0;

	/**
	 * api user action constants
	 */
	public static final int VOTES_CREATE = 20;

	/**
	 * Request-type codes are grouped by resource in separate ranges: items 1–4, comments 10–12,
	 * votes 20, jadores 25, follows 30–31, DMs 40–43, notices 50–51, flags 60–61, users 70–77,
	 * stars 100–101, promos 110 and registrations 120–121. A new code should go inside its
	 * resource's range and must not reuse a value already taken.
	 */
	public static final int COMMENTS_INDEX = 10;
	public static final int COMMENTS_CREATE = 11;
	public static final int COMMENTS_DESTROY = 12;

	public static final int ITEMS_INDEX = 1;
	public static final int ITEMS_SHOW = 2;
	public static final int ITEMS_CREATE = 3;
	public static final int ITEMS_DESTROY = 4;

	public static final int PROMOS_INDEX = 110;

	public static final int STARS_INDEX = 100;
	public static final int STARS_CREATE = 101;

	public static final int REGISTRATIONS_CREATE = 120;
	public static final int REGISTRATIONS_DESTROY = 121;

	public static final int JADORES_CREATE = 25;

	public static final int FOLLOWS_CREATE = 30;
	public static final int FOLLOWS_DESTROY = 31;

	public static final int NOTICES_INDEX = 50;
	public static final int MENTIONS_INDEX = 51;

	public static final int DMS_INDEX = 40;
	public static final int DMS_CREATE = 41;
	public static final int DMS_DESTROY = 42;
	public static final int DMS_DESTROY_CONV = 43;

	public static final int FLAGS_USER_CREATE = 60;
	public static final int FLAGS_ITEM_CREATE = 61;

	public static final int USERS_BLOCK_CREATE = 70;
	public static final int USERS_BLOCK_DESTROY = 71;
	public static final int USERS_INDEX = 72;
	public static final int USERS_UPDATE = 73;
	public static final int USERS_FORGOT_PASSWORD = 74;
	public static final int USERS_UPDATE_PASSWORD = 75;
	public static final int USERS_DESTROY = 76;
	public static final int USERS_ADD_CREDITS = 77;


	/**
	 * notification type constants
	 */
	public static final int NOTIF_AD_RENRORA_START = 1000;
	/**
	 * These codes start at 1000, so they stay clear of the request-type codes, which all sit below
	 * 200.
	 */
	public static final int ACTION_FRIENDS = 1001;
	public static final int ACTION_USERS_ME = 1002;
	public static final int ACTION_USERS_CONNECTED = 1003;
	public static final int ACTION_USERS_SEARCH = 1004;

	public static final int ACTION_NOTICES = 1005;
	public static final int ACTION_DMS = 1006;

	public static final int ACTION_DL_RENRORA_APP = 1007;


	/**
	 * Work codes for the cache directory, one to check it and one to remove it.
	 */
	public static final int WORK_CHECK_CACHE_DIR =1;
	public static final int WORK_REMOVE_CACHE_DIR =2;

	/**
	 * storage directory and file names
	 */
	public static final String COMMON_DIR = "wcommon";
	public static final String RECEIVED_PUSH_ID_FILE = "data";
	public static final String DISPLAYED_PUSH_ID_FILE = "displayed_notif";



	/**
	 * Name of the SharedPreferences file used by getNextDailyAlarmDate, which reads the
	 * notif_alarm key from it.
	 */
	public static final String PREF_NAMESPACE = "settings";
	/**
	 * Vibration pattern passed to each notification: wait 0 ms, then vibrate for 200 ms. It is
	 * static and mutable, so any change affects every later notification.
	 */
	public static long[] vibrate = new long[]{0,200};
	public static final String TAG="ActivityHelper";

	/**
	 * Request codes for the weekly and daily alarm PendingIntents. The remove methods must pass
	 * the same code as the matching set method, or cancel will not match the alarm.
	 */
	public static final int INTENT_ALARM = 20000;
	public static final int INTENT_ALARM_2 = 20001;

	/**
	 * generateNotification creates a notification depending
	 * on the type (DM, notice)
	 * @param context
	 * @param intent
	 */

	public static void generateNotification(Context context, Bundle intent) {
		// open corresponding tab
		if(intent!=null){
			// The payload type is chosen by which id key is present. A dm_id makes a
			// direct-message notification and a notice_id makes a notice notification. With
			// neither, the tag stays null, the id stays 0 and title and message are empty.
			String user_id = intent.getString("user_id"); 
			String dm_id = intent.getString("dm_id"); 
			String notice_id = intent.getString("notice_id"); 

			String message = "";
			String title = "";
			String tag = null;
			int notif_id = 0;

			// For a DM, the message reads "login : body", for example "bob : hi". The fixed id
			// 10000 means later DMs replace the earlier notification rather than stacking.
			if(dm_id != null){
				String login = intent.getString("user_login");
				String body = intent.getString("body");
				title = "Nouveau(x) Message(s) Privé";
				message = login + " : " + body;
				tag="dm";
				notif_id=10000;
			}
			// This test runs after the DM branch. When both ids are present, the notice values
			// overwrite the title, message, tag and id, and its tab extra is put last, so the
			// notice wins.
			if(notice_id!=null){
				String body = intent.getString("body");
				title = "Nouvelle(s) notification(s)";
				message =  body;
				tag="notice";
				notif_id=10100;
			}

			// The icon is picked from the configured service, with a fallback to the default app
			// icon (see getCurrentServiceIcon).
			int icon = getCurrentServiceIcon(context);
			long when = System.currentTimeMillis();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, message, when);

			Intent notificationIntent = new Intent(context, RenroraTabActivity.class);
			// PendingIntent matching compares actions but not extras. Setting the action to the
			// tag keeps the "dm" and "notice" PendingIntents separate, so one type's extras do not
			// replace the other's.
			notificationIntent.setAction(tag); // make each intent different
			notificationIntent.putExtra("subtab", tag);
			if(dm_id!=null){
				notificationIntent.putExtra("tab", "TopListActivity");
				notificationIntent.putExtra("user_id",user_id);
			} 

			if(notice_id!=null){
				notificationIntent.putExtra("tab", "FriendsListActivity");
			}
			Log.d(TAG,"INTENT "+notificationIntent);

			// CLEAR_TOP brings an existing RenroraTabActivity forward and finishes the activities
			// above it, rather than starting a second copy on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With request code 0 and no flags, an existing PendingIntent whose intent matches is
			// reused as it stands; its old extras are not replaced.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			notification.setLatestEventInfo(context, title, message, contentIntent);

			// AUTO_CANCEL removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.vibrate = vibrate;
			// Notifications are keyed by the pair (tag, id), so each type replaces only its own
			// previous entry.
			notificationManager.notify(tag, notif_id, notification);

		}
	}


	/**
	 * Display GCM notification message with android intent and broadcast reveiver
	 * @param context
	 * @param dm_id
	 * @param user_id
	 * @param user_login
	 * @param body
	 * @param avatar_url
	 * @param created_at
	 */
	public static void displayMessage(Context context, String dm_id, String user_id, String user_login, String body, String avatar_url, String created_at) {
		// Sends the direct-message fields as extras on an intent with DISPLAY_MESSAGE_ACTION. The
		// avatar goes under the key "user_avatar_medium", so receivers must read that key.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("dm_id", dm_id);
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_login", user_login);
		intent.putExtra("body", body);
		intent.putExtra("user_avatar_medium", avatar_url);
		intent.putExtra("created_at", created_at);
		context.sendBroadcast(intent);
	}

	/**
	 * converts dp to pixels (scale)
	 * @param c
	 * @param dp
	 * @return
	 */
	public static int getDp(Context c, int dp){
		// Convert the dps to pixels, based on density scale
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
	}

	/**
	 * checks if application is currently running
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isThisApplicationRunning(Context context, String packageName)
	{
		boolean isAppRunning = false;
		if(packageName!=null){
			// Compares each running process name with packageName for exact equality and stops at
			// the first match. A null packageName returns false without querying the system.
			ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

			List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

			for(RunningAppProcessInfo app:procInfos){
				Log.d(TAG,"Running activity :  " + app.processName);

				if (packageName.equals(app.processName)) {
					isAppRunning = true;
					break;
				}
			}
		}

		return isAppRunning;
	}

	/**
	 * checks if at least one broadcast receiver matches the given intent
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isReceiverOk(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		boolean isIntentSafe = false;
		// Returns true only when at least one broadcast receiver resolves for the intent with
		// MATCH_DEFAULT_ONLY. A null or empty list gives false. The loop only prints the receiver
		// names.
		List<ResolveInfo> lract =  pm.queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(lract !=null){
			for(ResolveInfo ri : lract) {
				String pkg = ri.activityInfo.name;
				System.out.println("PACKAGE : " + pkg);
			}   
			System.out.println("lract.size()" + lract.size());
			if(lract.size()>0) isIntentSafe = true;
		}

		return isIntentSafe;
	}

	
	/**
	 * Return the singular or plurial formatted string depending on given count
	 * @param count
	 * @param singular
	 * @param plurial
	 * @return
	 */
	public static String pluralize(int count, String singular, String plurial) {
		String ret = null;
		// A count of 0 or 1 uses the singular format, and any other count, negatives included,
		// uses the plural one. For example, pluralize(3, "%d vote", "%d votes") gives "3 votes",
		// and a count of 0 gives "0 vote".
		if(count == 0 || count == 1)
			ret = String.format(singular, count);
		else
			ret = String.format(plurial, count);
		return ret;

	}

	/**
	 * Adds a shortcut icon on the android home screen
	 * @param activity
	 * @return
	 */
	public static boolean createShortcut(Activity activity){
		boolean res =false;

		Log.d(TAG,"shortcut");
		try {
			// Builds a launcher shortcut that opens RenroraTabActivity in a new task, named after
			// the app_name string and using the application's own icon. It is sent as an
			// INSTALL_SHORTCUT broadcast.
			Intent shortcutIntent = new Intent(activity.getBaseContext(), RenroraTabActivity.class);
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity.getBaseContext(), pi.applicationInfo.icon));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			activity.getBaseContext().sendBroadcast(addIntent);
			// True means only that the broadcast was sent, not that a launcher installed the
			// shortcut. Any exception, such as a failed package lookup, leaves the result false.
			res= true;
		}catch(Exception e){
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * disable view with Alpha animation
	 * @param v
	 */
	public static void disableViewWithAnim(View v){
		// The view is disabled at once, while the fade from full opacity to 30% runs over one
		// second.
		v.setEnabled(false);
		Animation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(1000);
		// setFillAfter keeps the final alpha after the animation ends. Without it the view would
		// snap back to its start opacity.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}


	/**
	 * enable view with Alpha animation
	 * @param v
	 */
	public static void enableViewWithAnim(View v){
		v.setEnabled(true);
		Animation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Return gender (man, woman) icon depending on user
	 * @param u
	 * @return
	 */
	public static int getGenderResource(User u){
		int res = -1;
		// Only the exact value "f" selects the woman icon; any other value, including an empty
		// string, gives the man icon. getGender() must not return null.
		boolean isF = u.getGender().equals("f");
		if(isF)res= (R.drawable.icon_sex_woman_40);
		else res=(R.drawable.icon_sex_man_40);
		return res;
	}

	/**
	 * Returns OS gender icon resource (male, female, android, iphone) based on user informations
	 * @param u
	 * @return
	 */
	public static int getGenderOSResource(User u){
		int res = -1;
		boolean isF = u.getGender().equals("f");
		// Android is checked before iPhone, so a user with both flags gets the Android icon. A
		// user with neither gets the plain gender icon.
		if(u.hasAndroid()){
			if(isF)res= (R.drawable.icon_female_android);
			else res=(R.drawable.icon_male_android);
		}else if(u.hasIphone()){
			if(isF)res= (R.drawable.icon_female_iphone);
			else res=(R.drawable.icon_male_iphone);
		}else{
			if(isF)res= (R.drawable.icon_female);
			else res=(R.drawable.icon_male);
		}
		return res;
	}

	/**
	 * Test mode read from values.xml (test_mode)
	 * @param a
	 * @return
	 */
	public static boolean isTestMode(Context a){
		boolean is_test_mode = false;
		if(a!=null && a.getResources()!=null){

			// Test mode is on only when the test_mode string resource is exactly "true"
			// (case-sensitive). A null context or null resources gives false.
			String test_mode = a.getString(R.string.test_mode);
			if(test_mode!=null && test_mode.equals("true")) is_test_mode=true;
		}
		return is_test_mode;
	}

	/**
	 * checks connection, shows a toast when not connected
	 * @param a
	 * @return
	 */
	public static boolean checkConnexion(Activity a) {
		boolean is_connected = true;
		// Connected means an active network exists and its state equals CONNECTED. A null
		// NetworkInfo, which means there is no active network, counts as offline.
		ConnectivityManager connectivityManager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 

		if(networkInfo != null)
		{ 
			NetworkInfo.State networkState = networkInfo.getState(); 
			if(networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) 
			{
				is_connected=true;
			}else is_connected=false;
			
		}else is_connected=false;
		
		// The toast is the only difference from isConnected, which makes the same test silently.
		if(!is_connected){
			Toast.makeText(a.getBaseContext(), "Veuillez vous connecter à Internet.",

					Toast.LENGTH_LONG).show();
		}

		return is_connected;

	}

	/**
	 * Test mode FACEBOOK Application ID
	 */
	public static String getFacebookAppId(Context c){
		String ret = null;
		// Picks the test or production application id depending on isTestMode.
		if(isTestMode(c)){
			ret = "YOUR_TEST_FACEBOOK_APP_ID";
		}else{
			ret = "YOUR_FACEBOOK_APP_ID";
		}
		return ret;
	}
	
	
	/**
	 * detects current geolocation
	 * @param activity
	 * @return
	 */
	public static Location getCurrentLocation(Activity activity){
		Location currentLocation = null;	
		String strLocation = "";
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria c = new Criteria();
		// Coarse accuracy lets getBestProvider choose a network-based provider rather than
		// requiring GPS.
		c.setAccuracy(Criteria.ACCURACY_COARSE); 
		Log.d("MaPosition", "getBestProvider");
		// Passing true limits the choice to enabled providers, so p is null when none is enabled.
		String p = lm.getBestProvider(c, true);
		if (p != null) {
			// Returns the cached last fix without asking for a new one, so the result can be stale
			// or null.
			currentLocation = lm.getLastKnownLocation(p);
			if (currentLocation != null) {
				double latitude = currentLocation.getLatitude();
				double longitude = currentLocation.getLongitude();
				Log.d("MaPosition", "latitude,longitude: " + latitude+ "," + longitude+"\n");

				// The geocoded address text is only built and logged; it does not change the
				// returned Location. Geocoding failures are caught here so that the Location is
				// still returned.
				Geocoder geocoder = new Geocoder(activity, Locale.FRANCE);
				List<Address> adresses;
				try {
					adresses = geocoder.getFromLocation(latitude,
							longitude, 2);
					StringBuilder sb = new StringBuilder();
					for (Address adresse: adresses) {
						for ( int i=0;
								i<adresse.getMaxAddressLineIndex(); i++ ) {
							sb.append(adresse.getAddressLine(i)).append("\n");

							sb.append("postale code" + adresse.getPostalCode()).append("\n");
							sb.append("Locality" + adresse.getLocality()).append("\n");
							sb.append("SubLocality" + adresse.getSubLocality()).append("\n");
							sb.append("FeatureName" + adresse.getFeatureName()).append("\n");
							sb.append("SubAdminArea" + adresse.getSubAdminArea()).append("\n");
						}
					}
					strLocation = sb.toString();
					Log.i("GEOLOC", "GEOLOC " + strLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d("MaPosition", "non déterminée");
			}
		} else {
			Log.d("MaPosition", "Aucun provider trouve...");
		}          

		return currentLocation;
	}


	public static boolean isSmallScreen(Activity a){
		boolean res = false;
		try{
			// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits, which are
			// then compared with SMALL. Any exception leaves the result false.
			int sizeMask = a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

			if (sizeMask == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				res = true;

			} else {
				res = false;

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * adds an admob banner to the layout (replacing previous ads)
	 * @param activity
	 * @param layout
	 * @param layout_pos
	 * @param adId
	 * @return
	 */
	public static View addAdmob(Activity activity, ViewGroup layout, int layout_pos, String  adId){

		AdView adView = null;
		// A null or empty adId leaves the layout untouched and returns null.
		if(adId!=null && adId.length()>0){
			// Existing ad views are removed first, so repeated calls keep a single banner in the
			// layout.
			removeAd(layout);
			adView = new AdView(activity, AdSize.BANNER, adId);
			// A non-negative layout_pos inserts at that child index; a negative one appends at the
			// end.
			if(layout_pos>=0){
				layout.addView(adView, layout_pos);
			}else layout.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			// In test mode, the device id is registered as a test device so the request is served
			// test ads.
			if(activity.getString(R.string.test_mode).equals("true")){
				TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
				String deviceid = tm.getDeviceId();
				request.addTestDevice(deviceid);
			}
			adView.loadAd(request);


		}

		return adView;

	}



	/**
	 * adds sponsor WebView to activity layout
	 * @param activity
	 * @param layout
	 * @param pos
	 * @param pub
	 */

	public static void addPub(Activity activity,final ViewGroup layout,int pos, Pub pub ){
		// Nothing is added when the Pub is empty. Otherwise its HTML is loaded into a new WebView
		// that is appended as the last child, which is the position removeAd checks for a trailing
		// WebView.
		if(!pub.isEmpty() ){
			WebView wv = new WebView(activity);
			wv.loadData(pub.getHtml(), "text/html", "utf-8");
			// Returning true for ACTION_MOVE consumes drag events so the WebView does not scroll.
			// All other events return false and go on to the WebView as usual.
			wv.setOnTouchListener(new OnTouchListener(){

				@Override

				public boolean onTouch(final View v, final MotionEvent event) {
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}

			});
			layout.addView(wv);

		}
	}
	

	/**
	 * returns id of object given an Item url 
	 * @param path
	 * @return
	 */
	public static String extractItemIdFromUrl(String path) {
		String id = null;
		// The pattern captures the run of digits at the end of the string. For "/items/123" the
		// group is "123". A path without trailing digits, such as "/items/", matches an empty run
		// and gives "".
		Pattern p = Pattern.compile("([0-9]*)$");
		Matcher m = p.matcher(path);
		// The pattern has one capturing group, so groupCount is always 1 here. For a non-null
		// path, find always succeeds, because an empty match at the end is allowed.
		if (m.find() && m.groupCount()>0) {
			id =  m.group(1);
		}
		return id;
	}

	
	
	/**
	 * Removes children whose exact class is one of the three banner types; subclasses do not match
	 * because the test compares Class objects.
	 */
	public static void removeAd( ViewGroup vg) {
		int lastViewPos = vg.getChildCount()-1;
		// The loop walks backwards so that removing a child does not shift the indices of children
		// it has not yet visited.
		for (int i = lastViewPos; i >= 0; i--) {
			View v = vg.getChildAt(i);

			if(v.getClass() == AdView.class || v.getClass() == LorsalorAdView.class || v.getClass()==SASBannerView.class){

				vg.removeViewAt(i);
			}
		}
		// After the ads are gone, a trailing WebView (where addPub appends the sponsor view) is
		// also removed. An empty group makes the index -1, and getChildAt returns null for it,
		// which the null check covers.
		lastViewPos = vg.getChildCount()-1;
		View v = vg.getChildAt(lastViewPos);
		if(v!=null && v.getClass()== WebView.class)vg.removeViewAt(lastViewPos);
	}

	/**
	 * Returns contacts that have at least one email address, sorted by ContactUser's natural
	 * ordering, and reads at most 900 contacts from the name-sorted cursor. Any exception is
	 * caught and the method returns an empty list, because contactsList is only replaced at the
	 * end.
	 */
	public static  ArrayList<ContactUser> retrieveContacts(Context context) {
		int max_contacts = 900;
		ArrayList<ContactUser> contactsList = new ArrayList<ContactUser>();
		try{
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, "display_name  COLLATE NOCASE ASC");

			Hashtable<String, ContactUser> contacts = new Hashtable<String, ContactUser>();
			String id, name;
			String[] ids;
			String q="";
			int i=0;
			ids = null;
			if (cur.getCount() > 0) {
				Log.d(TAG, "CONTACT COUNT  ! "+cur.getCount());
				// The ids array is sized to the smaller of the cursor count and the cap, which
				// matches the number of rows stored below.
				if(cur.getCount()>max_contacts)ids= new String[max_contacts];
				else ids= new String[cur.getCount()];
				while (cur.moveToNext()) {
					// Contacts Names
					if(i<max_contacts){
						id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						contacts.put(id, new ContactUser(id, name,i));
						// Adds one "?" placeholder per stored id. For three ids, q becomes
						// "?,?,?," and the trailing comma is cut off when the IN clause is built.
						q+="?,";
						ids[i]=id;
						i++;
					}
				}
			}
			cur.close();
			// ids stays null when the contacts cursor was empty, so the email query is skipped and
			// the list ends up empty.
			if(ids!=null){
				// Emails
				Cursor emailCur = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
						null, 
						ContactsContract.CommonDataKinds.Email.CONTACT_ID+" IN ("+q.substring(0, q.length()-1)+")", 
						ids, 
						null);
				if (emailCur.getCount() > 0) {
					String[] emailStrings= new String[emailCur.getCount()];

					while (emailCur.moveToNext()) { 
						String email = emailCur.getString(
								emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); // Properties
						String contactId = emailCur.getString(emailCur.getColumnIndex( 
								ContactsContract.CommonDataKinds.Email.CONTACT_ID));

						// Each email row is attached to its contact through the contact id. Rows
						// whose contact was not among the first 900 find nothing and are dropped.
						ContactUser cu = contacts.get(contactId);
						if(cu!=null && cu.emails!=null){
							cu.emails.add(email);
						}
					}
				}
				emailCur.close();
			}
			//remove hashtable value with no email
			Collection<ContactUser> col = contacts.values();
			Iterator<ContactUser> it = col.iterator();
			// Ids to drop are collected first and removed in a second pass, because removing
			// entries while iterating the Hashtable's values would break the iteration.
			ArrayList<String> removeContacts = new ArrayList<String>();
			while(it.hasNext()){
				ContactUser c = it.next();
				if(c.emails.size()==0){
					removeContacts.add(c.id);
				}
			}
			it=null;
			col=null;
			Iterator<String> removeIt = removeContacts.iterator();
			while(removeIt.hasNext()){
				String contactId = removeIt.next();
				contacts.remove(contactId);
			}
			if(contacts!=null){
				col = contacts.values();
				contacts=null;
				// The remaining contacts are copied into a list and sorted with ContactUser's
				// compareTo.
				contactsList = new ArrayList<ContactUser>(col);
				Collections.sort(contactsList);
			}

		}catch(Exception e){e.printStackTrace();}

		return contactsList;
	}


	/**
	 * gets Android unique Id 
	 * @param activity
	 * @return
	 */
	public static String getAndroidUniqueId(Activity activity){
		// Returns "" if any step throws. Otherwise the result is
		// email-androidId-deviceId-simSerial joined with "-", and a null part shows up as the text
		// "null" because of the string concatenation.
		String uid="";
		try{
			TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String primaryEmail = getPrimaryEmail(activity);
			final String tmDevice, tmSerial, androidId;
			
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), 
			        android.provider.Settings.Secure.ANDROID_ID);
			uid=primaryEmail+"-"+androidId+"-"+tmDevice+"-"+tmSerial;
					Log.d(TAG,"ANDROID PHONE UNIQUE ID "+uid);

		}catch(Exception e){e.printStackTrace();}
				
		return uid;
	}

	/**
	 * personalize contexte menu depending on whom the item belongs to
	 * @param menu
	 * @param w
	 * @param item_user_id
	 * @param type
	 */
	public static void personalizeMenu(Menu menu,Renrora w, String item_user_id, int type) {
		// The DM menu drops every item-specific entry. The ownership, follow and block checks
		// below then still apply to the DM's user id.
		if(type==MENU_DM){
			menu.removeItem(R.id.cm_refresh);
			menu.removeItem(R.id.cm_flags_item_create);
			menu.removeItem(R.id.cm_share);
			menu.removeItem(R.id.cm_votes_create_for);
			menu.removeItem(R.id.cm_copy);
			menu.removeItem(R.id.cm_comments_create);
			menu.removeItem(R.id.cm_items_destroy);
		}
		// The owner loses the actions aimed at themselves (vote, follow, flag, block), while other
		// users lose the delete entry. Removing an id that is already gone has no effect, so the
		// overlapping removals are harmless.
		if(w.isOwner(item_user_id)){
			menu.removeItem(R.id.cm_votes_create_for);
			menu.removeItem(R.id.cm_follows_create);
			menu.removeItem(R.id.cm_follows_destroy);
			menu.removeItem(R.id.cm_flags_user_create);
			menu.removeItem(R.id.cm_flags_item_create);
			menu.removeItem(R.id.cm_users_block_create);

		}else{
			menu.removeItem(R.id.cm_items_destroy);
		}
		// Only one of follow and unfollow is left, matching the current follow state; block and
		// unblock are handled the same way below.
		if(w.isFollowing(item_user_id)){
			menu.removeItem(R.id.cm_follows_create);
		}else{
			menu.removeItem(R.id.cm_follows_destroy);
		}
		if(w.hasBlocked(item_user_id)){
			menu.removeItem(R.id.cm_users_block_create);
		}else{
			menu.removeItem(R.id.cm_users_block_destroy);
		}
	}

	/**
	 * Values for personalizeMenu's type argument. Only MENU_DM is tested there; any other value
	 * leaves the DM-specific entries in place.
	 */
	public static final int MENU_ITEM=0;
	public static final int MENU_DM=1;

	/**
	 * shares renrora item through android share menu 
	 * @param a
	 * @param item
	 */
	public static void share(Activity a,Item item){
		Log.i(a.getClass().getName(),"share");
		// Offers the item's text through the system chooser, so any app that handles a text/plain
		// ACTION_SEND can receive it.
		Intent Email   = new Intent(Intent.ACTION_SEND);
		Email.setType("text/plain");
		Email.putExtra(Intent.EXTRA_SUBJECT, "J'aimerai partager cela avec toi");
		Email.putExtra(Intent.EXTRA_TEXT, item.toString(true));
		a.startActivity(Intent.createChooser(Email, "Partager"));
	}
	
	/**
	 * sends renrora item by SMS 
	 * @param a
	 * @param i
	 */

	public static void shareSMS(Activity a, Item i ){
		try{
			Log.i(a.getClass().getName(),"share");
			// The SMS body goes in the "sms_body" extra, and the MIME type targets the messaging
			// app. A failure to start it is caught and only printed.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", i.toString(true)); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			a.startActivity(sendIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isMashup(Context a){
		// True only when the mashup string resource is exactly "true".
		boolean is_mashup=false;
		String mash_up = a.getString(R.string.mashup);
		if(mash_up!=null && mash_up.equals("true")) is_mashup=true;
		return is_mashup;
	}
	
	/**
	 * sends renrora item by Mail
	 * @param a
	 * @param i
	 */
	public static void shareMail(Activity a, Item i){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		// The recipient list is empty on purpose, so the user fills in the address in the mail
		// app. No chooser is used, so the system resolves the intent directly.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[0]);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Je souhaite partager cela avec toi");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, i.toString(true) );
		a.startActivity(emailIntent);
		
	}
	
	/**
	 * Return the first account name that is an email address (API level 8 and up)
	 * @param a
	 * @return
	 */
	public static String getPrimaryEmail(Activity a) {
		// Returns the first account name that matches the email address pattern. It returns null
		// when there is no such account, when the SDK level is below 8 (where
		// Patterns.EMAIL_ADDRESS does not exist), or when account access throws.
		try {
			//for API level 8 and up 
			if (Build.VERSION.SDK_INT >= 8) {
				// Get all emails from database
				Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API >= 8
				Account[] accounts = AccountManager.get(a).getAccounts();
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						return account.name;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * returns "/app_name/app_version" ("X" when version is unknown)
	 * @param a
	 * @return
	 */
	public static String getAppNameAndVersion(Activity a){

		// The result looks like "/AppName/1.2". If the package lookup fails, app_version stays ""
		// and is replaced with "X", giving "/AppName/X".
		String res="";
		String app_version="";
		try{
			PackageManager manager = a.getPackageManager();
			PackageInfo info;  
			info = manager.getPackageInfo(a.getPackageName(), 0);
			if(info!=null){
				app_version = info.versionName;
			}else{
				app_version="";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(app_version.length()==0)app_version="X";
		String app_name=a.getString(R.string.app_name);
		res="/"+app_name+"/"+app_version;

		return res;
	}
	
	/**
	 *	Shares content on twitter 
	 * @param a
	 * @param i
	 */
	public static void shareTwitter(Activity a, Item i){
		// setPackage limits resolution to one client app. When the query returns a list, the
		// intent is wrapped in a chooser titled "Choose one" and started; otherwise a toast asks
		// the user to install that client.
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, i.toString(true));
		tweetIntent.setType("text/plain");
		tweetIntent.setPackage("com.twitter.android");
		PackageManager pm = a.getPackageManager();
		List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolved = false;
		if(lract !=null){
			for(ResolveInfo ri : lract) {
				System.out.println("PACKAGE : " + ri.activityInfo.name);
				String name = ri.activityInfo.name;
			}   
			System.out.println("Twitter resolved ? " + resolved);

			if(!resolved) {
				tweetIntent = Intent.createChooser(tweetIntent, "Choose one");
			} 
			a.startActivity(tweetIntent);
		}else{
			System.out.println("Veuillez installer le client twitter officiel");
			Toast.makeText(a, "Veuillez installer le client twitter officiel", Toast.LENGTH_SHORT).show();
		}
	}

	//premium mode = no icons on renrora brand icons
	public static boolean isPremium(Activity a){
		// Premium is on only when the premium string resource is exactly "true"; isOrangeMarket
		// below reads its own resource the same way.
		boolean premium = a.getString(R.string.premium).equals("true") ? true : false;
		return premium;
	}

	public static boolean isOrangeMarket(Activity a){
		boolean ret = a.getString(R.string.orange_market).equals("true") ? true : false;
		return ret;
	}
	
	/**
	 * copy item content to clipboard 
	 * @param a
	 * @param item
	 */
	public static void copy(Activity a, Item item){
		Log.i(a.getClass().getName(),"copy");
		// The clipboard receives the title and teaser joined by a single space, then a toast
		// confirms the copy.
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(item.getTitle()+" "+item.getTeaser());
		Toast.makeText(a, "Texte copié dans le presse papier", Toast.LENGTH_SHORT).show();
	}

	/**
	 * checks if device is connected to internet
	 * @param a
	 * @return
	 */
	public static boolean isConnected(Activity a) {
		// Same test as checkConnexion but without the toast: there must be an active network whose
		// state equals CONNECTED.
		boolean is_connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 

		if(networkInfo != null)
		{ 
			NetworkInfo.State networkState = networkInfo.getState(); 
			if(networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) 
				is_connected=true;

		}
		return is_connected;

	}

	/**
	 * parse xml 
	 * @param data
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static ResourcesParser parse(Data data, InputStream is)throws Exception {
		Reader re = null;
		// The stream is decoded as UTF-8 through a Reader, so the declared encoding inside the XML
		// does not change how the bytes are read.
		re = new InputStreamReader(is,"UTF-8");
		InputSource isource = new InputSource(re);
		isource.setEncoding("UTF-8");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		ResourcesParser handler = new ResourcesParser(data);
		// SAX pushes the whole document through the handler built on data before parse returns.
		// Parse and I/O errors are thrown to the caller instead of being caught here.
		sp.parse(isource, handler);
		return handler;
	}
	
	/**
	 * authorizes facebook publishing, then notifies the invite activity
	 * @param renrora
	 * @param activity
	 * @param postFbExecute
	 */
	public static void facebookAuthorize(final Renrora renrora, final InviteActivity activity, final int postFbExecute){
		Log.d(TAG,"facebookAuthorize");
		// Asks for the publish_stream permission. Only a successful completion calls back into the
		// activity; errors and cancel are just printed, so the caller gets no signal in those
		// cases.
		renrora.mFacebook.authorize(activity, new String[] { "publish_stream" }, 
				new DialogListener() {
			public void onComplete(Bundle values) {
				System.out.println("onComplete");
				// The session is saved in both stores before the activity is notified, so
				// postExecuteFacebookAuthorize sees a saved session. postFbExecute is passed
				// through unchanged to say what should run next.
				SessionStore.save(renrora.mFacebook, activity);
				renrora.saveSession(activity);
				activity.postExecuteFacebookAuthorize(postFbExecute);

			}

			public void onFacebookError(FacebookError error) {
				System.out.println("onFacebookError "+error.getMessage());
			}

			public void onError(DialogError e) {System.out.println("onError");}
			public void onCancel() {System.out.println("onCancel");}
		});

	}
	
	/**
	 * convert ascii strings to native 
	 * @param theString
	 * @return
	 */
	public static String asciiToNative( String theString ) {
		if ( theString == null ) {
			return null;
		}

		StringBuffer aBuffer = new StringBuffer (theString.length());

		{
			boolean bPreviousBackSlash = false;

			for ( int i=0; i<theString.length(); i++ ) {

				char cChar = theString.charAt(i);

				if (bPreviousBackSlash) {

					switch (cChar) {
					case 't':
						cChar = '\t';
						break;
					case 'r':
						cChar = '\r';
						break;
					case 'n':
						cChar = '\n';
						break;
					case 'f':
						cChar = '\f';
						break;
					case 'u':
						cChar = (char)Integer.parseInt(theString.substring(i+1,i+5),16);
						i+=4;
						break;
					default:
						break;
					}

					bPreviousBackSlash = false;

				} else {

					if (cChar == '\\') {
						bPreviousBackSlash = true;
					} else { 
						bPreviousBackSlash = false; 
					}

				}

				// A backslash that starts an escape sets the flag and is not appended. The next
				// character, after translation, clears the flag and is appended instead.
				if (!bPreviousBackSlash) {
					aBuffer.append(cChar);
				}
			}

		}
		return aBuffer.toString();
	}
	
	/**
	 * posts a vote with basic authentication, returns the errors (empty if ok)
	 * @param url
	 * @param login
	 * @param password
	 * @param item_id
	 * @param vote_value
	 * @return
	 */
	public static String createVote(String url, String login, String password, String item_id, String vote_value ){
		// Returns "" on success. Otherwise it returns the extracted API errors, or the exception
		// text when anything throws.
		String ret="";
		try{
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			String creds = login + ":" + password;
			// Basic authentication encodes "login:password" in Base64. For example, "a:b" becomes
			// "YTpi".
			creds = Base64.encodeBytes(creds.getBytes());
			post.setHeader("Authorization", "Basic "+creds);

			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
			BasicNameValuePair bnvItemId= new BasicNameValuePair("item_id", item_id);
			BasicNameValuePair bnvVote= new BasicNameValuePair("vote", vote_value);
			httpParams.add(bnvItemId);
			httpParams.add(bnvVote);

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(httpParams);
			post.setEntity(entity);

			HttpResponse response = client.execute(post);
			// Success is read from a header literally named "Status", not from the HTTP status
			// line. A response without that header throws inside the try, so the method returns
			// the exception text.
			String  status = response.getFirstHeader("Status").getValue();
			System.out.println("Response Status = "+status);
			// Only the exact values "200" and "201" count as success; any other status value goes
			// to ApiHelpers.extractErrors.
			if(!status.equals("200") && !status.equals("201"))
				ret = ApiHelpers.extractErrors(response);

		}catch(Exception e){
			e.printStackTrace();
			ret = e.toString();
		}
		return ret;

	}
	
	/**
	 * closes android keyboard 
	 * @param activity
	 * @param root
	 */
	public static void closeKeyboard(Activity activity, View root){
		InputMethodManager imm =(InputMethodManager)activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the given root view, which must be
		// attached to a window for the token to exist.
		imm.hideSoftInputFromWindow(root.getWindowToken(), 0 );
	}

	/**
	 * add preference to SharedPreferences file
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param prefValue
	 */

	public static void addPreference(Context am, String namespace, String prefName, String prefValue){
		// Each namespace names its own private preferences file. Values written here are read back
		// by the matching getPreference call on the same namespace and key.
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefName, prefValue);
		Log.d(TAG,"preference added : " + namespace+"."+prefName+"="+prefValue);
		// commit writes to disk synchronously before returning, so a read made right afterwards,
		// even from another process start, sees the value.
		editor.commit();


	}

	/**
	 * Adds integer preferences 
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param prefValue
	 */
	public static void addIntPreference(Context am, String namespace, String prefName, int prefValue){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(prefName, prefValue);
		editor.commit();

	}

	
	/**
	 * Adds long preferences 
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param prefValue
	 */
	public static void addLongPreference(Context am, String namespace, String prefName, long  prefValue){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 

		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(prefName, prefValue);
		editor.commit();
	}

	
	/**
	 * Adds boolean preferences 
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param prefValue
	 */
	public static void addBooleanPreference(Activity am, String namespace, String prefName, boolean  prefValue){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(prefName, prefValue);
		editor.commit();
	}

	public static boolean externalStorageAvailable(Context c) {
	    String state = Environment.getExternalStorageState();
	    // Storage counts as available only when its state is exactly MEDIA_MOUNTED; a read-only
	    // mount counts as unavailable. The context argument is not used.
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * retrieves a String preference stored in sharedpreferences
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @return
	 */
	public static String getPreference(Context am, String namespace, String prefName){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 
		Log.d(TAG,"getting preference : " + namespace+"."+prefName);
		// A missing key returns "" rather than null, so callers test the length instead of null.
		return  settings.getString(prefName,"");
	}

	/**
	 * retrieves a int preference stored in sharedpreferences
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @return
	 */
	public static int getIntPreference(Context am, String namespace, String prefName){
		// Uses -1 as the default, so a stored -1 cannot be told apart from a missing key.
		return getIntPreference(am, namespace, prefName, -1);
	}

	/**
	 * retrieves a int preference stored in sharedpreferences
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param def
	 * @return
	 */
	public static int getIntPreference(Context am, String namespace, String prefName, int def){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 
		return  settings.getInt(prefName,def);
	}

	/**
	 * retrieves a boolean preference stored in sharedpreferences
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @param deft
	 * @return
	 */
	public static boolean getBooleanPreference(Context am, String namespace, String prefName, boolean deft){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 
		return  settings.getBoolean(prefName, deft);
	}

	/**
	 * retrieves a long preference stored in sharedpreferences
	 * @param am
	 * @param namespace
	 * @param prefName
	 * @return
	 */
	public static long getLongPreference(Context am, String namespace, String prefName){
		SharedPreferences settings =  am.getSharedPreferences(namespace, Context.MODE_PRIVATE); 

		// A missing key returns -1.
		return  settings.getLong(prefName, -1);
	}

	/**
	 * Launch weekly alarm every seven days at Sunday 13:30 (UTC)
	 * @param context
	 */
	
	public static void setWeeklyAlarm(Context context){
		try{
			// The first trigger is the next Sunday at 13:30 UTC, and the alarm then repeats every
			// seven days.
			Date d=getNextWeeklyAlarmDate();
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("subtab", "7d");
			intent.setAction("7d");
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent
			// instead of creating a second one. The "7d" action and INTENT_ALARM must match
			// removeWeeklyAlarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, INTENT_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at the wall-clock time. Setting the alarm again with the
			// same PendingIntent replaces the previous schedule rather than adding another.
			am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY*7, sender);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Launch daily alarm every day at 10:00 (UTC) if not already displayed
	 * @param context
	 */
	public static void setDailyAlarm(Context context){
		Log.d(TAG,"setDailyAlarm");
		try{
			// The first trigger comes from getNextDailyAlarmDate and may lie in the past.
			// AlarmManager fires a past trigger right away and then repeats every 24 hours.
			Date d=getNextDailyAlarmDate(context);
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setAction("24h");
			intent.putExtra("subtab", "24h");
			PendingIntent sender = PendingIntent.getBroadcast(context, INTENT_ALARM_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// The "24h" action and INTENT_ALARM_2 must match removeDailyAlarm, or the cancel will
			// not find this alarm.
			am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(),AlarmManager.INTERVAL_DAY, sender);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * returns nex weekly alarm 
	 * @return
	 */
	public static Date getNextWeeklyAlarmDate(){
		
		// The value 1 equals Calendar.SUNDAY, because Calendar numbers the days from SUNDAY = 1 to
		// SATURDAY = 7.
		int weekly_day = 1; // sunday (7=saturday)
		int weekly_hour = 13;
		int weekly_minute = 30;
		
		Date res;

		Date nowDate= new Date();
		Calendar calendar2 = GregorianCalendar.getInstance();
		calendar2.setTime(nowDate);
		// The time zone is switched after setTime, so the fields read and set below (day of week,
		// hour, minute) are UTC values.
		calendar2.setTimeZone(TimeZone.getTimeZone("UTC"));

		int week_day  =calendar2.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "weekday = " + week_day);
		//si différent du jour de la semaine
		if(week_day!=weekly_day){
			// Moves forward to the next Sunday. For Wednesday (4), days_added = 7 - (4 - 1) = 4;
			// for Saturday (7), it is 7 - 6 = 1.
			int days_added = 7-(week_day-weekly_day);
			Log.d(TAG, "days added = " + days_added );
			calendar2.add(Calendar.DAY_OF_YEAR, days_added);
		}
		calendar2.set(Calendar.HOUR_OF_DAY, weekly_hour);
		calendar2.set(Calendar.MINUTE,weekly_minute);
		calendar2.set(Calendar.SECOND,0);
		
		Date weeklyDate1 = calendar2.getTime();
		// A second candidate one week later covers the Sunday when 13:30 UTC has already passed.
		calendar2.add(Calendar.DAY_OF_YEAR, 7);
		Date weeklyDate2 = calendar2.getTime();
		
		Log.d(TAG, "now" + nowDate);
		Log.d(TAG, "weeklyDate1" + weeklyDate1);
		Log.d(TAG, "weeklyDate2" + weeklyDate2);

		// Picks this week's slot if it is still ahead, or else next week's. On a Sunday at 14:00
		// UTC, weeklyDate1 is already past, so weeklyDate2 is returned.
		if(nowDate.before(weeklyDate1)){
			res = weeklyDate1;
			Log.d(TAG, "return weeklyDate1");
		}else{
			res = weeklyDate2;
			Log.d(TAG, "return weeklyDate2");
		}
		return res;
	}


	/**
	 * returns next daily alarm
	 * @param context
	 * @return
	 */
	public static Date getNextDailyAlarmDate(Context context){
		//daily alarm at 10h
	
		int daily_hour = 10;
		// The minute is written as 00, which is the int 0, so the alarm time is 10:00.
		int daily_minute = 00;
		
		Date res;

		Date nowDate= new Date();
		Calendar calendar2 = GregorianCalendar.getInstance();
		calendar2.setTime(nowDate);
		// As in the weekly case, the hour and minute set next are in UTC.
		calendar2.setTimeZone(TimeZone.getTimeZone("UTC"));

		calendar2.set(Calendar.HOUR_OF_DAY, daily_hour);
		calendar2.set(Calendar.MINUTE, daily_minute);
		calendar2.set(Calendar.SECOND, 0);
		
		Date todayAlarmDate = calendar2.getTime();
		
		calendar2.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorowAlarmDate = calendar2.getTime();
		
		Log.d(TAG, "now" + nowDate);
		Log.d(TAG, "todayAlarmDate" + todayAlarmDate);
		Log.d(TAG, "tomorowAlarmDate" + tomorowAlarmDate);
		
		// Before 10:00 UTC today's slot is returned. After it, notif_alarm decides: if it holds
		// today's date string, the alarm waits until tomorrow; a different stored date returns
		// today's past time, so the alarm fires at once; an empty value waits until tomorrow.
		if(nowDate.before(todayAlarmDate)){
			Log.d(TAG, "nowDate.before(todayAlarmDate) => todayAlarmDate !");
			res = todayAlarmDate;
		}else{
			//already run (next time tomorow)
			String lastAlarm = getPreference(context, PREF_NAMESPACE,"notif_alarm");
			Log.d(TAG, "lastAlarm = " + lastAlarm);
			// getPreference returns "" for a missing key, so the length check is what detects that
			// no alarm has been recorded yet.
			if(lastAlarm!= null&& lastAlarm.length()>=1){
				String today_string = getTodayString();
				// Both values must use the yyyyMMdd form that getTodayString produces, or this
				// equality never matches.
				if(today_string.equals(lastAlarm)){
					Log.d(TAG, "tomorowAlarmDate !");
					res= tomorowAlarmDate;
				}else{
					Log.d(TAG, "todayAlarmDate ! ");
					res= todayAlarmDate;
				}
			}else{
				Log.d(TAG, "tomorowAlarmDate !");
				res= tomorowAlarmDate;
			}
		}
		return res;
	}

	/**
	 * defines today date value
	 * @return
	 */
	public static String getTodayString(){
		
		Calendar calendar2 = GregorianCalendar.getInstance();
		Date nowDate= new Date();
		calendar2.setTime(nowDate);

		// Formats the date in the default time zone as a zero-padded yyyyMMdd string. Calendar
		// months start at 0, hence the +1.
		return String.format(Locale.US, "%04d%02d%02d", calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH)+1, calendar2.get(Calendar.DATE));
	}

	/**
	 * remove daily alarm
	 * @param context
	 */
	public static void removeDailyAlarm(Context context){
		try{
			// Rebuilds a PendingIntent that matches the one setDailyAlarm made (same receiver,
			// action and request code; extras are ignored when matching) so that cancel removes
			// that alarm.
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("subtab", "24h");
			intent.setAction("24h");
			PendingIntent sender = PendingIntent.getBroadcast(context, INTENT_ALARM_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * remove weekly alarm
	 * @param context
	 */
	public static void removeWeeklyAlarm(Context context){
		try{
			// Matches setWeeklyAlarm's receiver, "7d" action and INTENT_ALARM request code so the
			// cancel finds the weekly alarm.
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("subtab", "7d");
			intent.setAction("7d");
			PendingIntent sender = PendingIntent.getBroadcast(context, INTENT_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Multiplies by the display density and truncates. For example, 10 dp at density 1.5 gives 15
	 * px. A non-positive density returns dp unchanged.
	 */
	public static int getDp2Pixels(Context a, int dp){
		int our_pixels=dp;
		float scale = a.getResources().getDisplayMetrics().density;
		if(scale>0)our_pixels=(int) (dp * scale);
		return our_pixels;
	}
	
	/**
	 * Adds up file lengths recursively through subdirectories. A directory that does not exist
	 * counts as 0 bytes.
	 */
	private static long dirSize(File dir) {

		long result = 0;

		if(dir.exists()) {

			File[] fileList = dir.listFiles();
			for(int i = 0; i < fileList.length; i++) {
				if(fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					result += fileList[i].length();
				}
			}
		}

		return result;
	}

	/**
	 * Reports the cache folder on external storage in mebibytes, as a double so fractions survive.
	 */
	public static double getRenroraCacheDirSize(){
		
		File dir = new File(Environment.getExternalStorageDirectory(), "RenroraImagesCache");

		long dirSize = dirSize(dir);
		// Bytes are divided by 1024 twice. For example, 52,428,800 bytes gives 50.0.
		return ((double) dirSize /1024/1024);
	}

	/**
	 * Deletes only the regular files directly inside the cache folder; subfolders and their
	 * contents stay. Returns true unless an exception occurs.
	 */
	public static boolean removeRenroraCacheDir(){
		boolean success = false;
		File dir = new File(Environment.getExternalStorageDirectory(), "RenroraImagesCache");

		try{
			// listFiles returns null when the folder is missing; the resulting exception is caught
			// and the method returns false.
			File[] fileList = dir.listFiles();
			for(int i = 0; i < fileList.length; i++) {
				if(fileList[i].isFile()){
					fileList[i].delete();
				}
			}
			success=true;
		}catch(Exception e){
			success=false;
			e.printStackTrace();
		}
		return success;
	}


	/**
	 * Clears the cache only when it reaches 50 MB or more; below that it only logs.
	 */
	public static void checkRenroraCacheDir(){
		double mb = getRenroraCacheDirSize() ;
		Log.d("AAAAA", "RenroraCacheDir = " + mb + "Mo");
		if(mb>=50){
			Log.d("AAAAA", "RenroraCacheDir >= 50 Mo, suppression des fichiers en cache");
			removeRenroraCacheDir();
			
		}else{
			Log.d("AAAAA", "dirSize < 50, tout va bien on laisse");
		}

	}

	/**
	 * on affiche un avertisement si il reste moins de 50mo d'espace libre
	 * @param activity
	 */
	public static void checkFreeSpace(Activity activity){
		//checking free space
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are cast to double before multiplying, so the byte count cannot overflow an
		// int on large volumes.
		double sdAvailSize = (double)stat.getAvailableBlocks()
		       * (double)stat.getBlockSize();
		// Warns when less than 50 MB is free, for example 40 MB, which is 41,943,040 bytes. The
		// dialog's single button only closes it.
		if(sdAvailSize/1024/1024<50){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Attention: Pas assez de place sur votre stockage externe. Les images risques de ne plus s'afficher. Essayez de vider le cache (bouton menu puis Vider le cache).")
			       .setPositiveButton("C'est noté !", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();	
		}
	}
	
	/**
	 * Returns true when the API accepts the registration id or reports that the pair already
	 * exists; both cases also mark the device as registered on the server in GCMRegistrar. It
	 * returns false when no user is logged in, when there is no HTTP response, or when any other
	 * error comes back. The network call runs on the calling thread.
	 */
	public static boolean registerOnServer(Context context, String registrationId){
		Log.d(TAG, "registerOnServer");
		
		Renrora w = RenroraTabActivity.getRenrora(context);
		boolean registered = false;
		// A valid session is required, because the request is authenticated with the current
		// user's Auth.
		if(w.isSessionValid()){

			Bundle bundle = new Bundle();
			bundle.putString("registration_id", registrationId);

			HttpResponse response = new Http("POST", "https://www.api-host.example/api/registrations.xml", bundle, w.getCurrentUser().getAuth()).execute();
			RenroraResponse wresponse = null;
			if (response != null ) wresponse = new RenroraResponse(response);
			if (wresponse != null ) {
				Log.d(TAG,"wresponse.parse();");
				wresponse.parse();

				com.renrora.api.Error frst_error = wresponse.getFirstError();	
				if(frst_error==null){
					Log.d(TAG, "registerOnServer registration OK");
					GCMRegistrar.setRegisteredOnServer(context, true);
					registered=true;
				}else{
					// An error saying the user and registration id already exist is treated as
					// success, so registering again is idempotent.
					if(frst_error.getCode().equals("registrations.create.user_id_and_registration_id_exist")){
						Log.d(TAG, "registerOnServer registration OK (user_id_and_registration_id_exist) ");
						GCMRegistrar.setRegisteredOnServer(context, true);
						registered=true;
					}else Log.e(TAG,"Error : "+frst_error.getMessage());
				}


			}
		}else{
			Log.d(TAG, "registerOnServer : User not logged");
		}
		return registered;	
	}

	/**
	 * Sends a form POST with _method=delete to the registrations endpoint. The registered flag is
	 * cleared only when the API returns no error. Without any Auth, nothing is sent.
	 */
	public static void unregisterOnServer(Context context, String registrationId){
		Log.d(TAG, "unregisterOnServer");
		Renrora w = RenroraTabActivity.getRenrora(context);
		Auth auth = null;
		if(w.isSessionValid()){
			auth = w.getCurrentUser().getAuth();
		}
		// When RenroraTabActivity.lastCurrentUserAuth is set, it takes precedence over the current
		// session's Auth, so the request can still be signed when the session is no longer valid.
		if(RenroraTabActivity.lastCurrentUserAuth!=null){
			Log.d(TAG,"User Auth get from RenroraTabActivity.lastCurrentUserAuth");
			auth = RenroraTabActivity.lastCurrentUserAuth;
		}

		if(auth!=null){
			Bundle bundle = new Bundle();
			bundle.putString("_method", "delete");
			bundle.putString("registration_id", registrationId);

			HttpResponse response = new Http("POST", "https://www.api-host.example/api/registrations/destroy_by_registration_id.xml", bundle, auth).execute();
			RenroraResponse wresponse = null;
			if (response != null ) wresponse = new RenroraResponse(response);
			if (wresponse != null ) {
				Log.d(TAG,"wresponse.parse();");
				wresponse.parse();

				com.renrora.api.Error first_error = wresponse.getFirstError();	
				if(first_error!=null){
					Log.e(TAG,"Error ("+first_error.getCode()+": "+first_error.getMessage() );
				} else{
					Log.d(TAG, "unregisterOnServer registration OK");
					// The flag changes only after a response with no error. Failed or missing
					// responses leave the registered-on-server state as it was.
					GCMRegistrar.setRegisteredOnServer(context, false);
				}
			}

		}
	}

	/**
	 * Retourne l'id de l'icone de la version courante de l'application
	 * @param context
	 * @return
	 */
	public static int getCurrentServiceIcon(Context context){
		// Starts from the default icon and replaces it only when the service_id resource names a
		// service with a non-zero icon. A non-numeric service_id throws NumberFormatException.
		int icon = R.drawable.icon_renrora;
		String service_id = context.getResources().getString(R.string.service_id);
		if(service_id!=null && service_id.length()>0){
			Renrora.setServices();
			// Renrora.setServices() is called first so that Renrora.SERVICES is populated before
			// the lookup by numeric id.
			Service s = Renrora.SERVICES.get(Integer.parseInt(service_id));
			if(s!=null && s.getIcon()!= 0 ){
				icon = s.getIcon();
			}
		}

		return icon;
	}
	
	
	/**
	 * Writes the text to a file in the given folder on external storage, creating the folder if
	 * needed. An existing file is overwritten, because FileWriter is opened without append. When
	 * storage is not mounted, only a log entry is made.
	 */
	public static void storeTextOnSD(Context context,String directory, String sFileName, String sBody){
		if(externalStorageAvailable(context)){
			try {
				File root = new File(Environment.getExternalStorageDirectory(), directory);
				if (!root.exists()) {
					root.mkdirs();
				}
				File gpxfile = new File(root, sFileName);
				// IOExceptions are caught and printed; if a write fails, the writer is not closed.
				FileWriter writer = new FileWriter(gpxfile);
				writer.append(sBody);
				writer.flush();
				writer.close();

			} catch(IOException e) {
				e.printStackTrace();
			}
		}else Log.d(TAG,"externalStorage Not Available");
	}

	/**
	 * Returns the file's lines joined with no separators. For example, the lines "a" and "b" come
	 * back as "ab". When storage is unmounted, the result is "".
	 */
	public static String readTextOnSD(Context context, String directory, String sFileName){
		String text = "";
		if(externalStorageAvailable(context)){
			StringBuilder tx = new StringBuilder();
			try{
				File root = new File(Environment.getExternalStorageDirectory(), directory);
				if (!root.exists()) {
					// Reading also creates the folder when it is missing. A missing file then
					// throws, which is caught, and the result is "".
					root.mkdirs();
				}
				File gpxfile = new File(root, sFileName);
				FileReader reader = new FileReader(gpxfile);

				BufferedReader br = new BufferedReader(reader);
				String line;
				// readLine strips the line endings and nothing puts them back, so multi-line text
				// loses its line breaks.
				while ((line = br.readLine()) != null) {    
				    tx.append(line);
				}
				br.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs after the catch, so a failure part-way through returns the lines read up to
			// that point.
			text = tx.toString();
		}else Log.d(TAG,"externalStorage Not Available");
		return text;
	}

}
