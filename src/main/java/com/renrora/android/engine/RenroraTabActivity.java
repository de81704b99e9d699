/*
 * Sets up the app's main tabbed screen. It counts launches in a preference, makes sure the shared
 * Renrora client and ImageLoader exist, then adds four tabs, each tagged with its activity's
 * simple class name, and selects the one named by the intent. Its static fields hold state that
 * other screens read and write through the class, such as the tab host, cached item lists and ad
 * flags. addTab reads both tabs and mStrTargetTab, so onCreate sets them first.
 */
package com.renrora.android.engine;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lorsalor.ads.LorsalorAdView;
import com.renrora.api.Auth;
import com.renrora.api.Renrora;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Star;

import java.util.ArrayList;

/**
 * The launcher: hosts the four tabs and keeps what the screens share.
 */
public class RenroraTabActivity extends TabActivity {

	public static final String TAG = "RenroraTabActivity";

	public static Renrora renrora;
	public static ImageLoader imageLoader;
	public static GoogleAnalyticsTracker tracker;
	public static TabHost tabs;
	public static int selectSubtab = -1;
	public static int startCount = 0;
	public static int cptItemShow = 0;
	public static Auth lastCurrentUserAuth;
	public static ArrayList<Star> stars;
	public static ArrayList<Item> topItems = new ArrayList<Item>();
	public static ArrayList<Item> friendsItems = new ArrayList<Item>();
	public static ArrayList<Item> searchItems = new ArrayList<Item>();
	public static ArrayList<Item> userItems;
	public static ArrayList<Item> myItems;
	public static boolean lorsalorInterLoaded = false;
	public static boolean lorsalorInterclicked = false;
	public static int lorsalorInterDisplayedCount = 0;
	public static LorsalorAdView lorsalorInterView;
	protected String mStrTargetTab;

	/**
	 * Lazy getter: the first call builds the client, and later calls return that same instance
	 * whatever context they pass.
	 */
	public static Renrora getRenrora(Context context) {
		if (renrora == null) {
			renrora = new Renrora(context);
		}
		return renrora;
	}

	public static ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
		return imageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Any negative stored value is raised to 0 before adding 1, so a stored -1 gives 1 and a
		// stored 3 gives 4; the new count is written back.
		startCount = Math.max(ActivityHelper.getIntPreference(this, ActivityHelper.PREF_NAMESPACE, "start_count"), 0) + 1;
		ActivityHelper.addIntPreference(this, ActivityHelper.PREF_NAMESPACE, "start_count", startCount);

		getRenrora(getBaseContext());
		getImageLoader(getBaseContext());

		// the tab named by "tab" (the Top by default) is shown and gets the extras
		String tab = getIntent().getStringExtra("tab");
		// Must be set before the addTab calls, which compare each activity's simple name with it
		// to decide which tab receives the extras.
		mStrTargetTab = tab != null ? tab : TopListActivity.class.getSimpleName();

		// Stored in the static field before any addTab call, because addTab adds to tabs.
		tabs = getTabHost();
		addTab(TopListActivity.class, getString(R.string.top_activity), R.drawable.tab_home_selector);
		addTab(FriendsListActivity.class, getString(R.string.friends_activity), R.drawable.tab_friends_selector);
		addTab(ParametersActivity.class, getString(R.string.setting_activity), R.drawable.tab_settings_selector);
		addTab(RenroraAppsActivity.class, "Plus", R.drawable.tab_more_selector);
		// This works only because addTab uses the same simple class names as tags; an unknown
		// "tab" value selects no matching tab.
		tabs.setCurrentTabByTag(mStrTargetTab);
	}

	/** A tab tagged with its activity's name; the target tab's intent carries on the extras (tab, subtab, user_id) */
	protected void addTab(Class<?> activityClass, String label, int icon) {
		Intent intent = new Intent(this, activityClass);
		// Only the target tab gets the extras, and only when the launching intent has any; every
		// other tab gets a bare intent.
		if (activityClass.getSimpleName().equals(mStrTargetTab) && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		tabs.addTab(tabs.newTabSpec(activityClass.getSimpleName())
				.setIndicator(label, getResources().getDrawable(icon))
				.setContent(intent));
	}
}
