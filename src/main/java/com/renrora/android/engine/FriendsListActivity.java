/*
 * Friends tab screen that lists items in one of three sub-tabs, "realtime", "forum" or "friends",
 * built on the list handling of RenroraListActivity. The constructor picks the layout and list id,
 * and header views (stars, refresh, promo bar) are added through the base class's hooks.
 * currentSubTab drives the behaviour: getRequest builds the URL and paging parameters from it,
 * taskItemsIndex decides the adapter's date mode and whether to load, and updateMessagebar sets
 * the banner text. A sub-tab chosen elsewhere can be passed in through the static
 * RenroraTabActivity.selectSubtab, which onCreate and onResume read.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrora.android.utils.RenroraSession;
import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;

/**
 * This class can be seen as a template or some kind of helper to use to develop
 * a promo list (with header)
 * All the methods are based on the default methods, so stay in contact with the
 * helper.
 * Don't worry about duplicate code !!!
 * 
 *
 */
public class FriendsListActivity extends RenroraListActivity {

	/**
	 * To Overrides - 1st step
	 */
	public FriendsListActivity() {
		// Tells the base list activity which layout and list view to use. They are set in the
		// constructor, so they are in place before any lifecycle method runs.
		iMainLayout = R.layout.friends_tab;
		mIntItemsList = R.id.lvFriendsItems;
		blDetectBackButton = true;
	}

	/**
	 * Current sub-tab: "realtime", "forum" or "friends", with "realtime" as the default.
	 */
	public String currentSubTab = "realtime";

	protected LinearLayout llFriendsTab;

	protected Button btnFriends;
	protected Button btnRealtime;
	protected Button btnForum;

	protected Button btnUserSearch;
	protected Button btnInviteFollowContact;

	/**
	 * Login the list was last loaded for. onResume compares it with the current login to reload
	 * the friends list after the user changes.
	 */
	protected String strCurrentUserLogin;

	/**
	 * To Overrides - 2nd step ( for multi UI )
	 */
	protected View vRefresh;
	protected Button btnMBRefresh;

	protected static final int CODE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		llFriendsTab = (LinearLayout) findViewById(R.id.llFriendsTab);
		vgAd = llFriendsTab;

		btnFriends = (Button) findViewById(R.id.btnFriends);
		btnRealtime = (Button) findViewById(R.id.btnRealtime);
		btnForum = (Button) findViewById(R.id.btnForum);

		// These buttons live in the message bar view rather than the activity layout, so they are
		// looked up from vMessageBar after the base onCreate has run.
		btnUserSearch = (Button) vMessageBar.findViewById(R.id.btnMessageBarUserSearch);
		btnInviteFollowContact = (Button) vMessageBar.findViewById(R.id.btnMessageBarInviteFollowContact);

		// A sub-tab chosen through RenroraTabActivity.selectSubtab overrides the default. An id
		// matching none of the three buttons is reset to -1, while a match stays set; onResume
		// clears it for friends.
		if (RenroraTabActivity.selectSubtab != -1) {
			if (RenroraTabActivity.selectSubtab == R.id.btnRealtime) {
				currentSubTab = "realtime";
			} else if (RenroraTabActivity.selectSubtab == R.id.btnForum) {
				currentSubTab = "forum";
			} else if (RenroraTabActivity.selectSubtab == R.id.btnFriends) {
				currentSubTab = "friends";
			} else {
				RenroraTabActivity.selectSubtab = -1;
			}
		}

		// Marks the matching button as selected so the buttons agree with currentSubTab.
		if (currentSubTab.equals("realtime")) {
			setSelected(btnRealtime);
		} else if (currentSubTab.equals("forum")) {
			setSelected(btnForum);
		} else if (currentSubTab.equals("friends")) {
			setSelected(btnFriends);
		}

		Intent startingIntent = getIntent();
		Bundle startingBundle = null;
		String startSubtab = "";
		if (startingIntent != null) {
			startingBundle = startingIntent.getExtras();
			if (startingBundle != null) {
				startSubtab = startingBundle.getString("subtab");
			}
		}

		// Only a "notice" subtab extra has an effect: it forces notices to reload and opens the
		// notice dialog. getString can return null when the key is missing, hence the null check.
		if (startSubtab != null && startSubtab.length() > 0) {
			debug("startSubtab = " + startSubtab);
			if (startSubtab.equals("notice")) {
				RenroraSession.getInstance().loadNotices(true);
				displayDialogNotices();
			}
		}

		// Initial loads: the item list for the current sub-tab, then the message bar, the stars
		// header and the promo bar.
		taskItemsIndex();
		updateMessagebar();
		taskStarsIndex();
		taskPromosIndex();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * To Overrides - 3rd step
	 */
	@Override
	public void uiMapping() {
		super.uiMapping();
		// add UI
		vRefresh = View.inflate(this, R.layout.refresh, null);
		btnMBRefresh = (Button) vRefresh.findViewById(R.id.btnMBRefresh);
	}

	/**
	 * To Overrides - 5th step
	 */
	@Override
	public void refresh() {
		// After the base refresh, the stars header is reloaded too.
		super.refresh();
		taskStarsIndex();
	}

	/**
	 * To Overrides - 6th step
	 */
	@Override
	public void addRenroraStarsIfDesired() {
		// Each of these three hooks adds one header view above the list. Headers stack in the
		// order the hooks are called.
		itemsListView.addHeaderView(vRenroraStars);
	}

	/**
	 * To Overrides - 6th step
	 */
	@Override
	public void addRefreshIfDesired() {
		itemsListView.addHeaderView(vRefresh);
	}

	/**
	 * To Overrides - 6th step
	 */
	@Override
	public void addPromoBarIfDesired() {
		itemsListView.addHeaderView(vPromoBar);
	}

	public void onSubTabClicked(View v) {

		// Switching sub-tab empties the list and restarts at page 1, so getRequest builds the
		// first page for the new tab. An id matching no sub-tab button keeps the old sub-tab but
		// still clears and reloads.
		setSelected(v);

		items.clear();
		itemAdapter.notifyDataSetChanged();
		currentPageItems = 1;
		int id = v.getId();
		if (id == R.id.btnRealtime) {
			currentSubTab = "realtime";
		} else if (id == R.id.btnFriends) {
			currentSubTab = "friends";
		} else if (id == R.id.btnForum) {
			currentSubTab = "forum";
		}

		updateMessagebar();

		taskItemsIndex();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A request to show friends is consumed here. The flag is reset to -1 first, and the tab
		// switches only if it is not already showing, which avoids a second reload.
		if (RenroraTabActivity.selectSubtab == R.id.btnFriends) {
			RenroraTabActivity.selectSubtab = -1;
			if (!currentSubTab.equals("friends")) onSubTabClicked(btnFriends);
		}
		displayStars();

		if (currentSubTab.equals("friends")) {
			// If a different user has logged in since the list was loaded, the friends list is
			// cleared and loaded again for the new login.
			if (renrora.isSessionValid() && !renrora.getLogin().equals(strCurrentUserLogin)) {
				items.clear();
				strCurrentUserLogin = renrora.getLogin();
				taskItemsIndex();
			}
		}

		updateMessagebar();
	}

	@Override
	public void onBtnServicesClicked(View v) {
		Log.i("RenroraListActivity", "onBtnServicesClicked");
		dialogServices();
	}

	public void onBtnInviteFollowContactsClicked(View v) {
		// Opens InviteActivity with "invite" and "follow" as its two screens. The empty bundle b
		// adds no extras.
		Intent intent = new Intent(this, InviteActivity.class);
		Bundle b = new Bundle();

		intent.putExtra("screen1", "invite");
		intent.putExtra("screen2", "follow");
		// put bundle data in Intent
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void postExecuteItemsIndex(RenroraResponse response) {
		super.postExecuteItemsIndex(response);
		// show the more button once items are loaded
		if (items.size() > 0) {
			btnLoadMoreItems.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Override in case of specific needs
	 * 
	 * @return Http
	 */
	@Override
	public Http getRequest() {
		// Builds a GET request for the current page. Friends uses the current user's URI with
		// follow=followings and items=true, while realtime and forum both use /api/items.xml with
		// since set to the sub-tab name. For example, forum page 2 asks the current service host
		// for /api/items.xml with since=forum and page=2, and per_page comes from the per_page
		// string resource.
		Http req = new Http();
		String url = "http://" + renrora.getCurrentService().getHost();
		Bundle params = new Bundle();

		// currentSubTab
		// button name, to check, and item list to use
		if (currentSubTab.equals("friends")) {
			url += renrora.getUriCurrentUser();
			params.putString("follow", "followings");
			params.putString("items", "true");
		} else if (currentSubTab.equals("realtime")) {
			url += "/api/items.xml";
			params.putString("since", "realtime");
		} else if (currentSubTab.equals("forum")) {
			url += "/api/items.xml";
			params.putString("since", "forum");
		}

		params.putString("page", String.valueOf(currentPageItems));
		params.putString("per_page", getResources().getString(R.string.per_page));
		// Records the login this page is loaded for, which onResume reads back.
		strCurrentUserLogin = renrora.getLogin();
		req.setUri(url);
		req.setMethod("GET");
		req.setParams(params);
		return req;
	}

	/**
	 * Override in case of specific needs
	 */
	@Override
	public void taskItemsIndex() {
		// The adapter's updated-at mode is turned on only for the forum sub-tab.
		if (currentSubTab.equals("forum")) {
			itemAdapter.setUseUpdatedAt(true);
		} else {
			itemAdapter.setUseUpdatedAt(false);
		}
		// Friends loads only when checkSession passes; otherwise nothing loads and the more button
		// is hidden. The other sub-tabs always load and show an ad.
		if ((currentSubTab.equals("friends") && checkSession()) || !currentSubTab.equals("friends")) {
			super.taskItemsIndex();
			displayAd();
		} else {
			// Hide the more button
			btnLoadMoreItems.setVisibility(View.GONE);
		}

		//Google Analytics
		if (RenroraTabActivity.tracker != null)
			RenroraTabActivity.tracker.trackPageView("/" + appVersion + "/" + appName + "/friends/" + currentPageItems);
	}
	
	@Override
	public void updateRenroraTabItems(){
		// Shares this list with RenroraTabActivity through its static friendsItems field. It is
		// the same list object, not a copy.
		RenroraTabActivity.friendsItems = items; 
	}

	public void setSelected(View v) {

		// Clears all three sub-tab buttons before selecting v, so only one shows as selected.
		btnFriends.setSelected(false);
		btnForum.setSelected(false);
		btnRealtime.setSelected(false);

		v.setSelected(true);
	}

	public void updateMessagebar() {

		// Both extra buttons start hidden. Only the friends sub-tab with a valid session shows the
		// invite button, and this method never shows the search button.
		btnUserSearch.setVisibility(View.GONE);
		btnInviteFollowContact.setVisibility(View.GONE);

		if (currentSubTab.equals("friends")) {
			if (renrora.isSessionValid()) {
				tvMessageBar.setText(Html.fromHtml("Voici les derni\u00e8res contributions de <b>vos amis</b> !"));
				btnInviteFollowContact.setVisibility(View.VISIBLE);
			} else {
				tvMessageBar.setText(Html.fromHtml("Vous devez <b>vous connecter</b> pour vous faire des amis."));
			}
		} else if (currentSubTab.equals("realtime")) {
			tvMessageBar.setText(Html
					.fromHtml("<b>Derni\u00e8res</b> contributions \u00e0 mod\u00e9rer gr\u00e2ce aux votes et signalements."));
		} else if (currentSubTab.equals("forum")) {
			tvMessageBar.setText(Html.fromHtml("Voici les contributions qui <b>font parler</b>."));
		}
	}

	public void onBtnUserSearchClicked(View v) {
		 Intent intent = new Intent(this, SearchUsersListActivity.class);
		 startActivity(intent);
	}

}
