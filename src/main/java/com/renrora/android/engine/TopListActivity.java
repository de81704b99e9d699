/*
 * Shows a paged list of ranked items for one time window, kept in strSince as "realtime", "24h",
 * "7d" or "forever". onCreate works out strSince from the launching intent and the saved "since"
 * preference, highlights the matching tab button, then starts the promo, star and item loads and
 * restores how the follow buttons look. getRequest and the page-view tracking both read strSince
 * and currentPageItems. btnSinceClick switches the window, resets paging to page 1, saves the
 * choice and reloads. The two follow buttons in the message bar each flip a stored flag, set or
 * remove a daily or weekly alarm, and restyle themselves to match.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.User;

public class TopListActivity  extends RenroraListActivity {

	public static final String TAG = "TopListActivity";
	protected LinearLayout llTopTab;
	
	protected Button btn24h, btn7d, btnForever;
	protected Button clickedButton;
	protected Button btnFollowTop24h, btnFollowTop7d;
    
	protected String currentVote = "1";
	protected String strSince;
	protected User following;
	
	/**
	 * Sets the inherited layout id and list id in the constructor, so they already hold this
	 * screen's values when onCreate runs.
	 */
	public TopListActivity(){
		super();
		iMainLayout = R.layout.top_tab;
		mIntItemsList = R.id.lvTopItems;
		
		blDetectBackButton = true;
	}
	
	protected static final int CODE = 1; // request code handled in onActivityResult()

	// Called when the activity is first created.
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "onCreate");
        llTopTab = (LinearLayout) findViewById(R.id.llTopTab);
        
        btn24h = (Button) findViewById(R.id.btn24h) ;
        btn7d = (Button) findViewById(R.id.btn7d) ;        
        btnForever = (Button) findViewById(R.id.btnForever) ;
                
        // The follow buttons belong to the message bar view, so they are looked up in vMessageBar
        // rather than in the activity's content.
        btnFollowTop24h = (Button) vMessageBar.findViewById(R.id.btnMessageBarFollowTop24h);
        btnFollowTop7d = (Button) vMessageBar.findViewById(R.id.btnMessageBarFollowTop7d);
        
        // get the current selection setting
        setCurrentSelectedSince();
        
        new RenroraActivity.BackgroundTaskWork().execute(RenroraActivity.BackgroundTaskWork.WORK_CHECK_CACHE_DIR);
        
        // strSince must already be set when this line runs, because the item task, the tracker and
        // updateMessagebar all read it.
        debug("taskPromosIndex();");
		taskPromosIndex();
		
		debug("taskStarsIndex();");
		taskStarsIndex();
		
        debug("taskItemsIndex();");
		taskItemsIndex();
		// The service chooser opens only in mashup mode, and only when the tab activity's start
		// count is exactly 1.
		if (isMashup && RenroraTabActivity.startCount == 1) {
			dialogServices();
		}
		
		// Both follow flags default to false when they have never been saved, so both buttons
		// start in the "not subscribed" style.
		boolean isFollowTop24h = ActivityHelper.getBooleanPreference(this, "settings", "follow_top_24h", false);
        checkFollowTop24h(isFollowTop24h);
        boolean isFollowTop7d = ActivityHelper.getBooleanPreference(this, "settings", "follow_top_7d", false);
        checkFollowTop7d(isFollowTop7d);
        // This runs last so the message text and the visible follow button match the strSince
        // chosen above.
        updateMessagebar();        
    }
	
	@Override
	public void setLayoutAd(){
		// Ads are placed in this screen's top tab layout.
		vgAd = llTopTab;
	}

	@Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

	/**
	 * Called whenever the activity comes back to the foreground, displays the stars again
	 */
    @Override
    public void onResume() {
        super.onResume();
        // The stars are redrawn on every return to the foreground, not only at creation.
        displayStars();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onStop");
		try {
			if (lorsalorAdView != null){
				lorsalorAdView.destroy();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.renrora.android.engine.RenroraListActivity#getRequest()
	 */
	@Override
	public Http getRequest() {

		Bundle reqParams = new Bundle();
        reqParams.putString("since", strSince);
        reqParams.putString("page", String.valueOf(currentPageItems));

        Log.d(TAG, "this.getString(R.string.per_page) = " + this.getString(R.string.per_page));
        reqParams.putString("per_page", this.getString(R.string.per_page));
        
        String uri = "http://" + renrora.getCurrentService().getHost() + "/api/items.xml";
        return new Http("GET", uri, reqParams, null);
	}
	
	/**
	 * Update message bar depending of the time variable.
	 */
	public void updateMessagebar(){

		// Both buttons are hidden first, so at most one shows: 24h shows the daily one, 7d the
		// weekly one, and realtime or forever show neither. Any other value leaves the old text in
		// place.
		btnFollowTop24h.setVisibility(View.GONE);
		btnFollowTop7d.setVisibility(View.GONE);
			
		if (strSince.equals("realtime")){
			tvMessageBar.setText(Html.fromHtml("<b>Dernières</b> contributions !"));
		} else if (strSince.equals("24h")){
			btnFollowTop24h.setVisibility(View.VISIBLE);
			tvMessageBar.setText(Html.fromHtml("Le top de la journée d'<b>hier</b> !"));
	    } else if (strSince.equals("7d")){
			btnFollowTop7d.setVisibility(View.VISIBLE);
			tvMessageBar.setText(Html.fromHtml("Le top de la <b>semaine</b> !"));
	    } else if (strSince.equals("forever")){
			tvMessageBar.setText(Html.fromHtml("Les <b>meilleures</b> contributions !"));
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.renrora.android.engine.RenroraListActivity#addRenroraStarsIfDesired()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void addRenroraStarsIfDesired() {
		// The stars view is added as a list header, above the items.
		itemsListView.addHeaderView(vRenroraStars);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void addPromoBarIfDesired(){
		itemsListView.addHeaderView(vPromoBar);
	}
	
	/* (non-Javadoc)
	 * @see com.renrora.android.engine.RenroraActivity#postExecuteTaskPub(java.lang.String)
	 */
	@Override
	public Pub postExecuteTaskPub(String result) {
        // Passes straight through to the parent with no change.
        return super.postExecuteTaskPub(result);
	}
	

	/**
	 * Reload the list and the stars
	 */
	@Override
	public void refresh(){
		super.refresh();
        // The stars are reloaded separately after the parent refresh.
        taskStarsIndex();
	}

	@Override
	protected void taskItemsIndex() {
		super.taskItemsIndex();
		
		Log.d(TAG, "tracker trackPageView");
		if (RenroraTabActivity.tracker != null){
			// For example, a mashup service with a code on page 3 of "24h" is tracked as
			// /<appVersion>/<appName>/<code>/top/24h/3.
			String strUrl = "/" + appVersion + "/" + appName + "/" ;
			if (ActivityHelper.isMashup(this) && renrora != null){
				Service service = renrora.getCurrentService();
				// The service code is added only when it is not null, so a service without a code
				// gives /<appVersion>/<appName>/top/...
				if (service.getCode() != null){
					strUrl += service.getCode() + "/" ;
				}
			}
			strUrl += "top/" + strSince + "/" + currentPageItems;
			RenroraTabActivity.tracker.trackPageView(strUrl);
			// A second page view under the generic app-name-and-version "/tops" path is logged on
			// every load, in addition to the detailed one.
			RenroraTabActivity.tracker.trackPageView(ActivityHelper.getAppNameAndVersion(this) + "/tops");
		}
	}
	
	@Override
	public void postExecuteItemsIndex(RenroraResponse resp) {
		super.postExecuteItemsIndex(resp);
		// The ad is shown only after the item response has been handled.
		displayAd();
	}

	@Override
	public void updateRenroraTabItems() {
		// Exposes the loaded list through a static field on the tab activity.
		RenroraTabActivity.topItems = items; 
	}
		
    /**
     * Used to synchronize client side GUI with preferences of the user
     */
	public void setCurrentSelectedSince(){
		debug("setCurrentSelectedSince");
		
		String strTab = null;
		// strSubTab starts as "" so that, with no extras, neither the subtab override nor the "dm"
		// branch applies. getString can still set it to null.
		String strSubTab = "";
		String strUserId = null;
	
		Intent fromIntent = getIntent();
		if (fromIntent != null){
			Bundle extras = fromIntent.getExtras();
			if (extras != null){
				strTab = extras.getString("tab");
				strSubTab = extras.getString("subtab");
				strUserId = extras.getString("user_id");
			}
		}

		// The saved value can be null or empty, for example on first launch.
		strSince = ActivityHelper.getPreference(this, "settings", "since");
		// a subtab given without a tab overrides the saved setting
		if (strTab == null && strSubTab != null && strSubTab.length() > 0){
			strSince = strSubTab; 
		}
		// forever by default
		else if (strSince == null || strSince.equals("")){
			strSince = "forever";
		}
		
		// realtime highlights none of the three buttons. Any unrecognised value highlights the 7d
		// button but keeps strSince unchanged.
		if (!strSince.equals("realtime")){
			if (strSince.equals("24h")){
				setSelected(btn24h);
			} else if (strSince.equals("7d")){
				setSelected(btn7d);
			} else if (strSince.equals("forever")){
				setSelected(btnForever);
			} else {
				setSelected(btn7d);
			}
		}
		
		// A "dm" subtab that comes with a user id opens DmsActivity on top of this screen for that
		// user.
		if (strSubTab != null && strSubTab.equals("dm") && strUserId != null){
			debug("startSubtab " + strSubTab);
			debug("user_id " + strUserId);
			Intent intent = new Intent(this, DmsActivity.class);
			intent.putExtra("user_id", strUserId);
			startActivity(intent);
		}
	}

	public void setSelected(View view){
	      
		// Clears all three time buttons first so only the passed view stays selected.
		btn24h.setSelected(false);
		btn7d.setSelected(false);
		btnForever.setSelected(false);

		view.setSelected(true);
	}
	
	public void onBtnFollowTop24h(View view){
		 // Reads the stored flag, stores its opposite, removes or sets the daily alarm to match,
		 // then shows a toast. For example, a stored true becomes false, the alarm is removed and
		 // the button returns to "S'abonner".
		 boolean isFollowTop24h = ActivityHelper.getBooleanPreference(this, "settings", "follow_top_24h", false);
		 if (isFollowTop24h){
			ActivityHelper.addBooleanPreference(this, "settings", "follow_top_24h", false);
			isFollowTop24h = false;
			ActivityHelper.removeDailyAlarm(getBaseContext());
			Toast.makeText(this, "Vous ne serez plus prévenu des prochains Top 24h", Toast.LENGTH_LONG).show();
		 }
		 else {
			ActivityHelper.addBooleanPreference(this, "settings", "follow_top_24h", true);
			isFollowTop24h = true;
			ActivityHelper.setDailyAlarm(getBaseContext());
			Toast.makeText(this, "Vous serez désormais prévenu des prochains Top 24h",
					Toast.LENGTH_LONG).show();
		 }
		 // The new local value is passed on directly, so the restyle does not read the preference
		 // again.
		 checkFollowTop24h(isFollowTop24h);
	}
	
	public void onBtnFollowTop7d(View view){
		 // Same toggle as the 24h handler, but for the "follow_top_7d" flag and the weekly alarm.
		 boolean isFollowTop7d = ActivityHelper.getBooleanPreference(this, "settings", "follow_top_7d", false);
		 if (isFollowTop7d){
			ActivityHelper.addBooleanPreference(this, "settings", "follow_top_7d", false);
			isFollowTop7d = false;
			ActivityHelper.removeWeeklyAlarm(getBaseContext());
			Toast.makeText(this, "Vous ne serez plus prévenu des prochains Top Semaine", Toast.LENGTH_LONG).show();
		 }
		 else {
			ActivityHelper.addBooleanPreference(this, "settings", "follow_top_7d", true);
			isFollowTop7d = true;
			ActivityHelper.setWeeklyAlarm(getBaseContext());
			Toast.makeText(this, "Vous serez désormais prévenu des prochains Top Semaine",
					Toast.LENGTH_LONG).show();
		 }
		 checkFollowTop7d(isFollowTop7d);
	}
	
	public void checkFollowTop24h(boolean isFollowTop24h){

		// dp values are converted to pixels for the current screen density, because setPadding
		// takes pixels.
		int padding_10 = ActivityHelper.getDp2Pixels(getApplicationContext(), 10);
		int padding_2 = ActivityHelper.getDp2Pixels(getApplicationContext(), 2);
		
		// Subscribed means a green background, white text with a dark shadow and "Abonné".
		// Unsubscribed means the submenu background, black text, no shadow and "S'abonner".
		if (isFollowTop24h){
			btnFollowTop24h.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
			btnFollowTop24h.setTextColor(getResources().getColor(R.color.white));
			btnFollowTop24h.setShadowLayer(1f, 0f, 1f, getResources().getColor(R.color.black));
			btnFollowTop24h.setText("Abonné");
			btnFollowTop24h.setPadding(padding_10, padding_2, padding_10, padding_2);
		} else {
			btnFollowTop24h.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
			btnFollowTop24h.setTextColor(getResources().getColor(R.color.black));
			btnFollowTop24h.setShadowLayer(0f, 0f, 0f, getResources().getColor(R.color.white));
			btnFollowTop24h.setText("S'abonner");
			// The same padding is applied in both branches, because a new background can replace
			// the button's padding.
			btnFollowTop24h.setPadding(padding_10, padding_2, padding_10, padding_2);
		}
	}
	
	/**
	 * Same styling rules as checkFollowTop24h, applied to the weekly button.
	 */
	public void checkFollowTop7d(boolean isFollowTop7d){
		
		int padding_10 = ActivityHelper.getDp2Pixels(getApplicationContext(), 10);
		int padding_2 = ActivityHelper.getDp2Pixels(getApplicationContext(), 2);
		
		if (isFollowTop7d){
			btnFollowTop7d.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
			btnFollowTop7d.setTextColor(getResources().getColor(R.color.white));
			btnFollowTop7d.setShadowLayer(1f, 0f, 1f, getResources().getColor(R.color.black));
			btnFollowTop7d.setText("Abonné");
			btnFollowTop7d.setPadding(padding_10, padding_2, padding_10, padding_2);
		} else {
			btnFollowTop7d.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
			btnFollowTop7d.setTextColor(getResources().getColor(R.color.black));
			btnFollowTop7d.setShadowLayer(0f, 0f, 0f, getResources().getColor(R.color.white));
			btnFollowTop7d.setText("S'abonner");
			btnFollowTop7d.setPadding(padding_10, padding_2, padding_10, padding_2);
		}
	}
    
    /**
     * Show services
     */
	@Override
    public void onBtnServicesClicked(View view){
    	Log.i(TAG, "onBtnServicesClicked");
		dialogServices();
    }
     
    public void btnSinceClick(View view){

    	// Whatever view was tapped is marked selected. btnRealtime is not one of the three buttons
    	// cleared by setSelected.
    	setSelected(view);
		// The old items are emptied first so the new window's results do not add onto the previous
		// list.
		items.clear();
		itemAdapter.notifyDataSetChanged(); // the items list is now empty
		
		// reset currentPageItems here
		currentPageItems = 1;
		
	    // The clicked button's id picks the new window. An id that matches none of the four keeps
	    // the previous strSince.
	    int id = view.getId();
	    
	    if (id == R.id.btnRealtime){
	    	strSince = "realtime";
	    } else if (id == R.id.btn24h){
	    	strSince = "24h";
	    } else if (id == R.id.btn7d){  
	    	strSince = "7d";
	    } else if (id == R.id.btnForever){
	    	strSince = "forever";
	    }
	    // save the value for using it after a restart
	    ActivityHelper.addPreference(this, "settings", "since", strSince);
	    // The message bar is updated before the reload so it already names the new window.
	    updateMessagebar();
	    taskItemsIndex();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only the CODE request with RESULT_OK triggers a refresh. Other codes and cancelled
        // results are ignored.
        case (CODE) :{
            if (resultCode == RESULT_OK) {
            	refresh();
            }
            break;
        }
        }
    } 
}
