/*
 * Shows the items one user has posted, page by page, with a user banner at the top and ads in the
 * item area. onCreate takes the user from the "user" Parcelable extra, builds the UserbarPartial
 * banner and the message bar, then starts loading with taskItemsIndex. The inherited list
 * machinery then calls getRequest, getItems and the postExecute hooks. Follow and block results go
 * through the superclass first, and the resulting status is passed on to the banner.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

public class UsersShowListActivity extends RenroraListActivity {

	public static final String TAG = "UsersShowListActivity";
	protected UserbarPartial userbar;
	protected LinearLayout llUsersItems;
    
    /**
     * Supplies the layout, list view and context menu resource IDs through inherited fields.
     */
    public UsersShowListActivity() {
        iMainLayout = R.layout.users_show;
        mIntItemsList = R.id.lvUsersShowItems;
        iMenu = R.menu.item_context_menu;
    }

    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
		// Relative layout des articles/notices
		llUsersItems = (LinearLayout) findViewById(R.id.UserItems);

		Intent callingIntent = getIntent();

		// recuperation du USER selectionné ou son ID
		Bundle extras = callingIntent.getExtras();
		displayedUser = (User) extras.getParcelable("user");

		// Cas où, on a pas le User mais on a son ID (creation Dm par exemple)
		if (displayedUser == null) {
			String userId = extras.getString("user_id");
			debug("userId",userId);
			debug("TODO retrieve user infos");
		}
		
		// On affiche le bandeau
		userbar = new UserbarPartial(this, displayedUser);
		userbar.display();
		updateMessagebar();

		taskItemsIndex();
    	return;
    }

    public void updateMessagebar() {
		// Text
		tvMessageBar.setText(Html.fromHtml("Voici les contributions de <b>" + displayedUser.getLogin() + "</b>."));
		// Text filter
		rlMBFilter.setVisibility(View.VISIBLE);
		setFilterMessage();
	}

    @Override
    public ArrayList<Item> getItems(RenroraResponse wresp) {
    	return wresp.getItems();
    }
    
	@Override
	public void onItemsIndexLoading(){
		super.onItemsIndexLoading();
		if (RenroraTabActivity.tracker != null) {
			// The page-view path combines app version, app name and user ID; for user ID 42 it
			// ends in /user/42/items.
			RenroraTabActivity.tracker.trackPageView("/"+appVersion+"/"+appName+"/user/"+displayedUser.getId()+"/items");
		}
		return;
	}

	@Override
	public Http getRequest(){
		// Returns null when no user is known. blFilterCurrentService sets both the renrora host
		// (null or the fixed community host) and the host in the URL, which keeps the two in step.
		// The parameters ask for items on page currentPageItems, with the per_page count taken
		// from resources.
		Http req = null;
		if (displayedUser != null) {
			String user_id = displayedUser.getId();
			Log.d(TAG, "user_id=" + user_id);
			if (blFilterCurrentService) {
				renrora.setHost(null);
			} else {
				renrora.setHost("www.community.example");
			}

			// La requete HTTP
			Bundle params = new Bundle();
			params.putString("items", "true");
			params.putString("page", String.valueOf(currentPageItems));
			params.putString("per_page", getResources().getString(R.string.per_page));
			req = new Http("GET", "http://"+(blFilterCurrentService ? renrora.getCurrentService().getHost() : "www.community.example") + Renrora.getUriUser(user_id), params, null);
		}
		return req;
	}
	
	@Override
	public void updateRenroraTabItems() {
		// Assigns the list reference itself to RenroraTabActivity's static userItems, so both
		// refer to the same list object.
		RenroraTabActivity.userItems = items;
	}
	
	@Override
	public void setLayoutAd(){
		// Ads are placed in the item-area layout looked up in onCreate.
		this.vgAd = llUsersItems;
	}

	@Override
	public Pub postExecuteTaskPub(String result){
		return super.postExecuteTaskPub(result);
	}
	
    @Override
    public boolean postExecuteFollowsCreate(RenroraResponse wresp){
    	// The same pattern holds for all four hooks below: the superclass handles the response,
    	// then the banner receives the resulting status.
    	boolean status = super.postExecuteFollowsCreate(wresp);
		userbar.postExecuteFollowsCreate(status);
		return status;
    }
    
    @Override
    public boolean postExecuteFollowsDestroy(RenroraResponse wresp){
    	boolean status = super.postExecuteFollowsDestroy(wresp);
		userbar.postExecuteFollowsDestroy(status);
		return status;
    }
    
    @Override
    public boolean postExecuteUsersBlockCreate(RenroraResponse wresp){
    	boolean status = super.postExecuteUsersBlockCreate(wresp);
		userbar.postExecuteUsersBlockCreate(status);
		return status;
    }
    
    @Override
    public boolean postExecuteUsersBlockDestroy(RenroraResponse wresp){
    	boolean status = super.postExecuteUsersBlockDestroy(wresp);
		userbar.postExecuteUsersBlockDestroy(status);
		return status;
    }
    
    @Override
    public void postExecuteItemsIndex(RenroraResponse wresp){
    	super.postExecuteItemsIndex(wresp);
	    // The ad is shown only after the superclass has processed the loaded items.
	    displayAd();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		int order = 1;
		// Adds entries for the displayed user's ID to the menu, starting at order 1.
		ActivityHelper.personalizeMenu(menu, renrora, displayedUser.getId(), order);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean status = true;
    	// R.id ne sont pas des constantes dans un projet librairie : pas de switch
    	int itemId = item.getItemId();
        // Each action targets the displayed user's ID; unrecognised items fall back to the
        // superclass, and its result is returned.
        if (itemId == R.id.cm_follows_create) {
        	taskFollowsCreate(displayedUser.getId());
        } else if (itemId == R.id.cm_follows_destroy) {
        	taskFollowsDestroy(displayedUser.getId());
        } else if (itemId == R.id.cm_users_block_create) {
        	taskUsersBlockCreate(displayedUser.getId());
        } else if (itemId == R.id.cm_users_block_destroy) {
        	taskUsersBlockDestroy(displayedUser.getId());
        } else if (itemId == R.id.cm_flags_user_create) {
        	taskFlagsUserCreate(displayedUser.getId());
        } else {
        	status = super.onOptionsItemSelected(item);
        }
        return status;
    }
    
    
	@Override
	public void btnUserbarClicked(View view){
		// Tapping the banner opens the user options dialog in place of the inherited behaviour.
		displayDialogUserOptions();
	}
}
