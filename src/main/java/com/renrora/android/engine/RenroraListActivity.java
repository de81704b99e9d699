/*
 * Builds and fills up to five list screens (items, direct messages, notices, mentions, users).
 * Each list is built only when its matching layout id field is non-null by the time onCreate runs.
 * onCreate attaches header and footer views and binds each list to an adapter over a list held in
 * memory. The postExecute callbacks, invoked with the results of the parent class's task methods,
 * append the results to those lists and notify the adapters. Long-press menus on message and item
 * rows recover the row's data and start the matching parent task. The item list pages through
 * results with currentPageItems, and refresh resets it to page 1.
 */
package com.renrora.android.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.android.utils.RenroraSession;
import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.Promo;
import com.renrora.api.pojo.Star;
import com.renrora.api.pojo.User;

import java.util.ArrayList;

public class RenroraListActivity extends RenroraActivity {
	public static final String TAG = "RenroraListActivity";

	/**
	 * Full-screen loading overlay, used only for the first page of items. It may be missing from
	 * the layout, so every use checks it for null.
	 */
	protected RelativeLayout rlLoading;
	/**
	 * Page number sent as "page" by getRequest, starting at 1. A value below 2 means a first load,
	 * which shows the overlay. Higher values show the spinner in the load-more footer instead.
	 */
	protected int currentPageItems = 1;
	protected int currentPageDms = 1;
	protected boolean blChatMode = false;
	
	/**
	 * Layout ids of the lists to build. A null id skips that list in onCreate, and its adapter
	 * then stays null.
	 */
	protected Integer mIntItemsList;
	protected Integer mIntDmsList;
	protected Integer mIntNoticesList;
	protected Integer mIntMentionsList;
	protected Integer mIntUsersList;

	protected View vSubTabLive;
	protected View vSubTabTops;
	protected View vMessageBar;
	protected View vRefresh;
	protected View vPromoBar;
	protected View vRenroraStars;
	protected TextView tvMessageBar;
	
	/**
	 * Set in onCreateContextMenu and read later in onContextItemSelected. It tells the second
	 * callback whether the open menu belongs to the message list or the item list.
	 */
	protected boolean isMenuDm = false;	
	
	protected Button btnMBFilterCurrentService;
	protected TextView tvMBFilter;
	protected RelativeLayout rlMBFilter;
	
	/**
	 * Flipped by onBtnMBFilterCurrentService. It decides which look setFilterMessage gives the
	 * filter button.
	 */
	protected boolean blFilterCurrentService = false;	
	/**
	 * When true, the message adapter shows the session singleton's mDms instead of this activity's
	 * dms list.
	 */
	protected boolean blDmsIndex = false;
	
	protected ListView itemsListView;
	protected ItemAdapter itemAdapter;
	protected View vLoadMoreItems;
	protected ProgressBar pbLoadMoreItems;
	protected Button btnLoadMoreItems;
	/**
	 * Vote button of the row last acted on. Its tag holds the row's Item, and
	 * postExecuteVotesCreate rewrites its text as the new score.
	 */
	protected Button clickedButton;
	/**
	 * Backing list of itemAdapter. It is changed in place with addAll and clear and never
	 * replaced, so the adapter keeps seeing the same list.
	 */
	protected ArrayList<Item> items = new ArrayList<>();
	
	protected ListView dmsListView;
	protected DmAdapter dmAdapter;
	protected ArrayList<Dm> dms = new ArrayList<>();
	
	protected ListView lvNotices;
	protected NoticeAdapter noticeAdapter;
	protected ArrayList<Notice> notices = new ArrayList<>();
	
	protected ListView lvMentions;
	protected NoticeAdapter mentionAdapter;
	protected ArrayList<Notice> mentions = new ArrayList<>();
	
	protected ListView lvUsers;
	protected UserAdapter userAdapter;
	protected ArrayList<User> users = new ArrayList<>();
	
	protected View vLoadMoreUsers;
	protected ProgressBar pbLoadMoreUsers;
	protected Button btnLoadMoreUsers;
	
	/**
	 * Empty hook that runs after the message bar header and before the load-more footer. Any
	 * header a subclass adds here lands between the two.
	 */
	public void addRenroraStarsIfDesired() {
		
	}
	
	public void addPromoBarIfDesired() {
		
	}	
	
	public void addRefreshIfDesired() {
		
	}		
	
    // Called when the activity is first created.
	@Override
    public void onCreate(Bundle savedInstanceState){
        // The findViewById calls below need the content view to be in place once this returns.
        super.onCreate(savedInstanceState);        
        
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        if (rlLoading != null) {
        	rlLoading.setVisibility(View.GONE);
        }
        
        // One message bar view serves every list. A View can have only one parent, so only one of
        // the lists that take this header should be configured per activity.
        vMessageBar = View.inflate(this, R.layout.message_bar, null);
        vRefresh = View.inflate(this, R.layout.refresh, null);
        
        if(vMessageBar != null) {
        	btnMBFilterCurrentService = (Button) vMessageBar.findViewById(R.id.btnMBFilterCurrentService);
        	tvMBFilter = (TextView) vMessageBar.findViewById(R.id.tvMBFilter);
        	rlMBFilter = (RelativeLayout) vMessageBar.findViewById(R.id.rlMBFilter);
        }
        
		// ITEMSLIST CASE
        if (mIntItemsList != null) {
	        itemsListView = (ListView) findViewById(mIntItemsList);
	        vLoadMoreItems = View.inflate(this, R.layout.loadmore, null);
	        vRenroraStars = View.inflate(this, R.layout.waluustars, null);
	        vPromoBar = View.inflate(this, R.layout.promo_bar, null);
          btnLoadMoreItems = (Button) vLoadMoreItems.findViewById(R.id.btn_loadmore);
          pbLoadMoreItems = (ProgressBar) vLoadMoreItems.findViewById(R.id.pb_loading_more);
	        tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
	        // The message bar is header 0, so a long-press at position 0 is never treated as an
	        // item row.
	        itemsListView.addHeaderView(vMessageBar);
	        addRenroraStarsIfDesired();
	        addPromoBarIfDesired();
	        // Headers are added before setAdapter below, since older Android versions reject
	        // header views added after an adapter is set.
	        addRefreshIfDesired();
	        itemsListView.addFooterView(vLoadMoreItems);
	        
	        // The adapter is given the items field itself, which is why notifyDataSetChanged is
	        // enough after items changes.
	        itemAdapter = new ItemAdapter(this,R.layout.item_row,items, RenroraTabActivity.imageLoader, this.renrora);
	        itemAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
	        itemsListView.setAdapter(itemAdapter);           
        }
        
        if (mIntDmsList != null) {
	        tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
	        
	        dmsListView = (ListView) findViewById(mIntDmsList);
	        dmsListView.addHeaderView(vMessageBar);
	        // The message list has two headers, the message bar and the refresh view. Adapter
	        // index 0 therefore sits at list position 2, which is why the menu code subtracts 2.
	        dmsListView.addHeaderView(vRefresh);
	        if (blDmsIndex) {
	        	dmAdapter = new DmAdapter(this,R.layout.dm_row,RenroraSession.getInstance().mDms, renrora, blChatMode);
	        }
	        else {
	        	dmAdapter = new DmAdapter(this,R.layout.dm_row,dms, renrora, blChatMode);
	        }
	        dmAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE ));
	        dmsListView.setAdapter(dmAdapter);
        }
        
        if (mIntNoticesList != null) {
			lvNotices = (ListView) findViewById(mIntNoticesList);	        
	        tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
	        lvNotices.addHeaderView(vMessageBar);
	        lvNotices.addHeaderView(vRefresh);
	        // Bound to the session singleton's mNotices, not to the local notices field.
	        noticeAdapter = new NoticeAdapter(this, R.layout.notice_row, RenroraSession.getInstance().mNotices, this.renrora, this);
	        noticeAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE));
	        lvNotices.setAdapter(noticeAdapter);
        }
                                
        if (mIntMentionsList != null) {
        	lvMentions = (ListView) findViewById(mIntMentionsList);
	        // Mentions get no header views, so list positions match adapter indexes.
	        mentionAdapter = new NoticeAdapter(this, R.layout.notice_row, mentions, this.renrora, this);
	        mentionAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE));
	        lvMentions.setAdapter(mentionAdapter);        
        }
        
        if (mIntUsersList != null) {
	        lvUsers = (ListView) findViewById(mIntUsersList);
	        tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
	        // The message bar is hidden here but still added, so user rows start at list position
	        // 1.
	        vMessageBar.setVisibility(View.GONE);
	        lvUsers.addHeaderView(vMessageBar);
	        // The users list gets its own load-more footer, separate from the items one.
	        vLoadMoreUsers = View.inflate(this, R.layout.loadmore, null);
	        lvUsers.addFooterView(vLoadMoreUsers);
	        btnLoadMoreUsers = (Button) vLoadMoreUsers.findViewById(R.id.btn_loadmore);
	        pbLoadMoreUsers = (ProgressBar) vLoadMoreUsers.findViewById(R.id.pb_loading_more);
	        userAdapter = new UserAdapter(this, R.layout.user_row, users, this.renrora, false);
	        userAdapter.setInflater((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE));
	        lvUsers.setAdapter(userAdapter);
        }        
    }
	
	@Override
	public void onResume() {
		super.onResume();	
		
		// Redraws the item rows on each resume so they reflect any change to the items list made
		// while the activity was paused.
		if (itemAdapter != null) {
			itemAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
        	// Back from the stars creation screen
        	case 1001:
        	       // Request 1001 returns from the star creation screen. With RESULT_OK, the
        	       // intent and its extras are dereferenced without checks. Their "data" and "sig"
        	       // strings go into the inherited signedData and signature fields and then to
        	       // taskStarsCreate.
        	       if (resultCode == RESULT_OK) {
			        	debug("STARS CREATE RESULT_OK");
			        	Bundle params = intent.getExtras();
			        	signedData = params.getString("data");
			        	signature = params.getString("sig");
			        	
			        	debug("taskStarsCreate with data & sig");
			        	taskStarsCreate(signedData, signature);			        						        				
					} else if (resultCode == RESULT_CANCELED) {
						debug("RESULT_CANCELED");
						Toast.makeText(this, "Star annulé!", Toast.LENGTH_LONG).show();
					}   
        	break;
        }
    }    
    	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {          
	     super.onCreateContextMenu(menu, v, menuInfo);

	     MenuInflater inflater = getMenuInflater();
	     // The cast assumes the menu was opened on an AdapterView row, which holds for the
	     // ListViews registered in this class.
	     AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	     
	     // Both menu kinds inflate the same resource. personalizeMenu then adjusts it for the
	     // target user and for MENU_DM or MENU_ITEM.
	     inflater.inflate(R.menu.item_context_menu, menu);
	     
	     // DM MENU	     
	     if (v == dmsListView) {
	    	 isMenuDm = true;
	         try {
	        	 // We do not take care about the 1st and second items of headers
	        	 Dm dm = dmAdapter.getItem(info.position-2);
	        	 ActivityHelper.personalizeMenu(menu, this.renrora, dm.getOtherUserId(this.renrora.getCurrentUser().getId()), ActivityHelper.MENU_DM);
	         } catch (Exception e) {
	        	 e.printStackTrace();     	 
	         }   		         		   
	     }
	     
	     // ITEM MENU
	     else if (v == itemsListView) {
	    	 isMenuDm = false;
	    	 
	         // The Item comes from the row view's ViewHolder and then from the vote button's tag,
	         // not from the position. Extra headers from the hooks therefore don't shift which
	         // item is found.
	         if (info.position != 0) {
	             ViewHolder vh = (ViewHolder)info.targetView.getTag();      
	             Button btn = vh.btnVotesCreate;      
	             Item item = (Item) btn.getTag();   
	             ActivityHelper.personalizeMenu(menu, this.renrora, item.getUser().getId(), ActivityHelper.MENU_ITEM);
	         }	    	 
	     }
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {  
		// info describes the same long-pressed row that onCreateContextMenu saw.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		int itemId = menuItem.getItemId();
		boolean retVal = false; 
		
		Log.d("RenroraListActivity", "onContextItemSelected");
		
		// ON MENU DM CLICKED
		if (isMenuDm) {
            // The index is position minus the two headers. For example, the first message row at
            // position 2 reads getItem(0).
            Log.d("RenroraListActivity", "MENU DM   ! position : " + (info.position-2));
            retVal = true;
    		Dm selectedDm = dmAdapter.getItem(info.position-2);
    		if (selectedDm != null) {
    			// Without a valid session no action starts, but retVal stays true, so the menu
    			// selection still counts as handled.
    			if (checkSession()) {
        			// The action targets the other participant of the message, not the current
        			// user.
        			String otherUserId = selectedDm.getOtherUserId(this.renrora.getCurrentUser().getId());
        	    	if (itemId == R.id.cm_follows_create) {			    	    		
        	    		taskFollowsCreate(otherUserId);
        	    	}
        	    	else if (itemId == R.id.cm_follows_destroy) {			    	     		    	    		
        	    		taskFollowsDestroy(otherUserId);
        	    	}
    			    else if (itemId == R.id.cm_flags_user_create) {            	         		
    					taskFlagsUserCreate(otherUserId);
    			    }
    			    else if (itemId == R.id.cm_users_block_create) {            	         		
    					taskUsersBlockCreate(otherUserId);
    			    }            	     		    
    			    else if (itemId == R.id.cm_users_block_destroy) {            	         		
    					taskUsersBlockDestroy(otherUserId);
    			    }
    			}           			
    		}
    		else {
    			retVal = super.onContextItemSelected(menuItem);
    		}
		}
				
		
		// ON MENU DATA CLICKED
		else {
            Log.d("RenroraListActivity", "MENU ITEM !");
            try {
            	// Same tag route to the Item as in onCreateContextMenu. Storing the button in
            	// clickedButton lets a vote from this menu update that row's score.
            	ViewHolder vh = (ViewHolder)info.targetView.getTag();      
    		    clickedButton = vh.btnVotesCreate;      
    		    final Item it = (Item) clickedButton.getTag();     
    		    
            	if (itemId == R.id.cm_share) {
            		ActivityHelper.share(this, it);
            		retVal = true;
            	}
            	else if (itemId == R.id.cm_copy) {
            		ActivityHelper.copy(this, it);
            		retVal = true;
            	}            
    		    else if (itemId == R.id.cm_votes_create_for) {    		    	
    		    	// "1" marks a vote in favour, which makes postExecuteVotesCreate add 1 to the
    		    	// shown score.
    		    	currentVote = "1";
    		    	taskVotesCreate(it);
    		    	retVal = true;
    		    }
    		    else if (itemId == R.id.cm_comments_create) {    		    	
    		    	if (checkSession()) {
    		    		// The comment dialog opens only with a valid session. The Ok button sends
    		    		// the trimmed text with the Item captured when the menu item was chosen.
    		    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		    		 
    		    		// Set an EditText view to get user input 
    		    		final EditText input = new EditText(this);
    		    		alert.setView(input);
    		    		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		    			public void onClick(DialogInterface dialog, int whichButton) {
    		    				String body = input.getText().toString().trim();
    		    				taskCommentsCreate(it, body);
    		    		  	}
    		    		});

    		    		alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
    		    			public void onClick(DialogInterface dialog, int whichButton) {
    		    		    	dialog.cancel();	    		    			
    		    		  	}
    		    		});
    		    		 
    		    		alert.show();	    		    	
    		    	}	 
    		    	retVal = true;
    		    }
    		    else if (itemId == R.id.cm_items_destroy) {
    		    	taskItemsDestroy(it);
    		    	retVal = true;
    		    }    		    
    		    else if (itemId == R.id.cm_follows_create) {    		    		
    		    	taskFollowsCreate(it.getUser().getId());
    		    	retVal = true;
    		    }
    		    else if (itemId == R.id.cm_follows_destroy) {    		    	     		    	
    		    	taskFollowsDestroy(it.getUser().getId());
    		    	retVal = true;
    		    }
    		    else if (itemId == R.id.cm_flags_user_create) {                	                		
    				taskFlagsUserCreate(it.getUser().getId());
    				retVal = true;
    		    }
    		    else if (itemId == R.id.cm_flags_item_create) {                	         
    		    	taskFlagsItemCreate(it);
    				retVal = true;
    		    }    		    
    		    else if (itemId == R.id.cm_users_block_create) {                	         		
    				taskUsersBlockCreate(it.getUser().getId());
    				retVal = true;
    		    }   
    		    else if (itemId == R.id.cm_users_block_destroy) {   
    				taskUsersBlockDestroy(it.getUser().getId());
    				retVal = true;
    		    }     		    
    		    else {
    		    	retVal = super.onContextItemSelected(menuItem);
    		    }    		           		    		    		      
            	
            } catch (Exception e) {
		       e.printStackTrace();
		       retVal = false;
            }          
		}
		
		return retVal;
	}
	
	
	/***************************/
	/**** ITEM STUFF *************************/
	/*************************/
	// Indexation des contributions
	public void onItemsIndexLoading() {
        // On page 1 the overlay shows. From page 2 on, the footer button gives way to its spinner,
        // which requires the items list and its footer to exist.
        if (this.currentPageItems < 2) {
        	if (rlLoading != null) {
        		rlLoading.setVisibility(View.VISIBLE);
        	}
        }
        else {
    		btnLoadMoreItems.setVisibility(View.GONE);	        	
    		pbLoadMoreItems.setVisibility(View.VISIBLE);        		  
        }
	}
	
    /**
     * The page is advanced before the fetch, so getRequest asks for the next page. For example,
     * the page goes from 1 to 2 and the request sends page=2.
     */
    public void onBtnLoadMoreClicked(View view) {
    	this.currentPageItems++;
    	taskItemsIndex();
    }		
    
	public Http getRequest() {
    	// The request Bundle carries items=true, the per_page value from resources and the current
    	// page number.
    	Bundle params = new Bundle();
    	params.putString("items", "true");
    	params.putString("per_page", getString(R.string.per_page));
    	params.putString("page", String.valueOf(this.currentPageItems));
    	
    	// The URL combines the current service host with the current user's URI over https.
    	return new Http("GET", "https://" + this.renrora.getCurrentService().getHost() + this.renrora.getUriCurrentUser(), params, null);
	}		    
    
    public void onBtnVotesCreateClicked(View view) {
        // We get the Item (contains everything) 
    	Item item = (Item)view.getTag();   
    	clickedButton = (Button) view;
    	
        // VOTE FOR !!!
    	currentVote = "1";
   	 	Toast.makeText(this, "Vote en cours...", Toast.LENGTH_SHORT).show();  	 
    	taskVotesCreate(item);
    }
    
    // VOTES CREATE CALLBACK => updates the score shown on the clicked vote button
  	public boolean postExecuteVotesCreate(RenroraResponse wResponse) {
  		boolean parentSuccess = super.postExecuteVotesCreate(wResponse);
  	 	  	 	
  	 	// The button's text must parse as an integer, or parseInt throws. For example, "12" with
  	 	// currentVote "1" becomes "13", and any other vote value gives "11". This method returns
  	 	// true whatever the parent reports.
  	 	if (clickedButton != null && parentSuccess) {		
		    String scoreText = clickedButton.getText().toString();
		    int score =Integer.parseInt(scoreText);		    
		    
		    if (currentVote.equals("1")) {
		    	score++;
		    }
		    else {
		    	score--;
		    }
		          
		    clickedButton.setText(String.valueOf(score));
		}
  	 	
		return true;
  	}	  
    
    public void onBtnMBFilterCurrentService(View view) {
    	// Flips the flag and restyles the button, then refresh reloads from page 1.
    	if (blFilterCurrentService) {    		
    		blFilterCurrentService = false;
    		setFilterMessage();
    	}
    	else {
    		blFilterCurrentService = true;
    		setFilterMessage();
    	}
    	
    	refresh();
    }  
    
    public void setFilterMessage() {
        // 10dp 2dp
    	int sidePadding = ActivityHelper.getDp2Pixels(getApplicationContext(), 10);
    	int topPadding = ActivityHelper.getDp2Pixels(getApplicationContext(), 2);
    	
    	
    	// FILTERED
    	if (blFilterCurrentService) {
    		btnMBFilterCurrentService.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
    		btnMBFilterCurrentService.setTextColor(getResources().getColor(R.color.white));
    		btnMBFilterCurrentService.setShadowLayer(1.0f, 0.0f, 1.0f, getResources().getColor(R.color.black));
    		btnMBFilterCurrentService.setText("Filtré");
    		// Padding is set again after the background change, because setting a background
    		// drawable can replace the view's padding with the drawable's own.
    		btnMBFilterCurrentService.setPadding(sidePadding, topPadding, sidePadding, topPadding);    		
    	}
    	// NORMAL
    	else {
    		btnMBFilterCurrentService.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
    		btnMBFilterCurrentService.setTextColor(getResources().getColor(R.color.black));
    		btnMBFilterCurrentService.setShadowLayer(0.0f, 0.0f, 0.0f, getResources().getColor(R.color.white));
    		btnMBFilterCurrentService.setText("Filtrer");
    		btnMBFilterCurrentService.setPadding(sidePadding, topPadding, sidePadding, topPadding);
    		
    		
    		if (this.renrora != null) {
    			// The caption is set only in the unfiltered state. While filtered, tvMBFilter
    			// keeps its previous text.
    			tvMBFilter.setText("Filtrer les " + renrora.getCurrentService().getItemsName() + " uniquement");
    		}
    	}    	
    }
	
    public void postExecuteItemsIndex(RenroraResponse wResponse) {
    	// The parent handler runs first, then the loading UI is undone to match what
    	// onItemsIndexLoading showed for the same page.
    	super.postExecuteItemsIndex(wResponse);
    	Log.i(TAG, "postExecuteItemsIndex");
    	
    	if (this.currentPageItems < 2) {
    		if (rlLoading != null) {
    			rlLoading.setVisibility(View.GONE);
    		}
    	}
    	else {
    		btnLoadMoreItems.setVisibility(View.VISIBLE);
    		pbLoadMoreItems.setVisibility(View.GONE);      		    		
    	}
    	    	
    	// Results skip blocked users when the current user has a block list. An empty page adds
    	// nothing and only shows a toast, while currentPageItems stays advanced.
    	ArrayList<Item> newItems = this.getItems(wResponse); 
    	if (newItems != null && newItems.size() > 0) {    		    		    		    	
            // Append les nouveaux items
            items.addAll(newItems);
            
            updateRenroraTabItems();
    	}
    	else {
    		Toast.makeText(this, "Pas de contributions récupérées.", Toast.LENGTH_LONG).show();
    	}
    	  		      
        if (itemAdapter != null) {
	        itemAdapter.notifyDataSetChanged();
	        registerForContextMenu(itemsListView);
        }
        else {
        	// itemAdapter is null when mIntItemsList was null at onCreate, so the fetched items
        	// are kept but never displayed.
        	Log.e(TAG, "itemAdapter is null !!!!!!");
        	Toast.makeText(this, "Problème lors de la mise à jour des contributions", Toast.LENGTH_LONG).show();	
        }
    }
    
    /**
     * Empty hook, called only after new items have been appended.
     */
    public void updateRenroraTabItems() {
    	
    }
    
    public ArrayList<Item> getItems(RenroraResponse wResponse) {
    	ArrayList<Item> items;
    	
    	// The blocked ids are one comma-separated string, split into an array. For example,
    	// "12,40" becomes {"12","40"}.
    	if (this.renrora != null && this.renrora.getCurrentUser() != null && this.renrora.getCurrentUser().getBlockedIds() != null) {
    		Log.i(TAG, "getItemsWithoutBlockedUsers !!!!");
    		items = wResponse.getItemsWithoutBlockedUsers(this.renrora.getCurrentUser().getBlockedIds().split(","));    					
    	}
    	else {
    		items = wResponse.getItems();
    		Log.i(TAG, "getItems !!!!");
    	}
    	
    	return items;
    }
    
	
    /***************************/
	/**** DM STUFF *************************/
	/*************************/	
    public void postExecuteDmsIndex(RenroraResponse wResponse) {
    	Log.i(TAG, "postExecuteDmsIndex");
    	
    	if (rlLoading != null) {
    		rlLoading.setVisibility(View.GONE);
    	}
        
    	// The inherited isDialogDms flag, when set, leaves the list untouched, and only the
    	// overlay is hidden. Otherwise dmAdapter must exist, so mIntDmsList must have been set.
    	if (!isDialogDms) {	
        	ArrayList<Dm> newDms = wResponse.getDms();	      	
    		if (newDms != null && newDms.size() > 0) {
    			// Append les nouveaux dms
    			dms.addAll(newDms);            			    		    		
    		}
    		else {
    			Toast.makeText(this, "Pas de MP récupérées.", Toast.LENGTH_LONG).show();
    		} 
        	dmAdapter.notifyDataSetChanged();
        	registerForContextMenu(dmsListView);
    	}
    }
    
    
    
    /***************************/
	/**** NOTICE STUFF *************************/
	/*************************/	    
    public void postExecuteNoticesIndex(RenroraResponse wResponse) {
    	Log.i(TAG, "postExecuteNoticesIndex");
    	
    	if (rlLoading != null) {
    		rlLoading.setVisibility(View.GONE);
    	}
		    
        // FILL NOTICE LIST
    	if (!isDialogNotices) {	
	    	ArrayList<Notice> newNotices = wResponse.getNotices();
      	
    		if (newNotices != null && newNotices.size() > 0) {
    			// Append les nouvelles notices
    			notices.addAll(newNotices);            			    		    		
    		}
    		else {
    			Toast.makeText(this, "Pas de notifications récupérées.", Toast.LENGTH_LONG).show();
    		}
          
    		noticeAdapter.notifyDataSetChanged();
        	registerForContextMenu(lvNotices);  
        }	    	
    }
    
    
    
    /***************************/
	/**** USER STUFF *************************/
	/*************************/
    public boolean postExecuteUsersIndex(RenroraResponse wResponse) {
    	// Everything here depends on the parent's result. An empty or missing user list turns the
    	// result to false, and the overlay stays visible when the parent fails.
    	boolean ok = super.postExecuteUsersIndex(wResponse);
    	if (ok) {
    	
	    	Log.i(TAG, "postExecuteUsersIndex");
			if (rlLoading != null) {
				rlLoading.setVisibility(View.GONE);
			}
			ArrayList<User> newUsers = wResponse.getUsers();
			if (newUsers != null && newUsers.size() > 0) {
				// Append les nouveaux utilisateurs
				users.addAll(newUsers);
			}
			else {
				Toast.makeText(this, "Pas d'utilisateurs trouvés.", Toast.LENGTH_LONG).show();
				ok = false;
			}
			userAdapter.notifyDataSetChanged();
			registerForContextMenu(lvUsers);  
    	}
    	
    	return ok;
    }    	    
    
      
    
    /************************/
  	/**** MENTION STUFF *****/
  	/***********************/	        
    public void postExecuteMentionsIndex(RenroraResponse wResponse) {
    	// Unlike the message and notice handlers, this one checks no dialog flag, so
    	// mentionAdapter must exist.
    	super.postExecuteMentionsIndex(wResponse);
    	Log.i(TAG, "postExecuteMentionsIndex");
    	
    	if (rlLoading != null) {
    		rlLoading.setVisibility(View.GONE);
    	}
        
        // FILL MENTION LIST
    	ArrayList<Notice> newNotices = wResponse.getNotices();
    	if (newNotices != null && newNotices.size() > 0) {
    		// Append les nouvelles notices
    		mentions.addAll(newNotices);            			    		    		
    	}
    	else {
    		Toast.makeText(this, "Pas de mentions récupérées.", Toast.LENGTH_LONG).show();
    	}
          
    	mentionAdapter.notifyDataSetChanged();
    	registerForContextMenu(lvMentions);  
    }
    
    /************************/
  	/**** STARS STUFF *****/
  	/***********************/
    public void postExecuteStarsIndex(RenroraResponse wResponse) {
    	ArrayList<Star> newStars = wResponse.getStars();
      	
      	// The stars go into a static field on RenroraTabActivity, where other screens can read
      	// them. displayStars then shows them.
      	RenroraTabActivity.stars = newStars;
		displayStars();
    }	

    
    /************************/
  	/**** PROMOS STUFF *****/
  	/***********************/
	public void postExecutePromosIndex(RenroraResponse wResponse) {
		// Only the first promo is used. With none, the promo header is removed from the item list.
		Promo promo = wResponse.getFirstPromo();
    	
    	if (promo != null) {
	    	TextView tvPromoBarTitle = (TextView) vPromoBar.findViewById(R.id.tvPromoBarTitle);
	    	ImageView ivPromoBarAvatar = (ImageView) vPromoBar.findViewById(R.id.ivPromoBarAvatar);
	    	ImageView ivPromoBarArrow = (ImageView) vPromoBar.findViewById(R.id.ivPromoBarArrow);
	    		    	
	    	// A non-empty link is kept as the promo bar's tag and shows the arrow. Without a link
	    	// the arrow hides.
	    	if (promo.getLink().length() > 0) {
	    		vPromoBar.setTag(promo.getLink());
	    		ivPromoBarArrow.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		ivPromoBarArrow.setVisibility(View.GONE);  		
	    	}
	    		    	
	    	// Titles longer than 15 characters drop to size 14. For example, a 20-character title
	    	// is shrunk, and a 10-character one keeps the layout's size.
	    	if (promo.getTitle().length() > 15) {
	    		tvPromoBarTitle.setTextSize(14);
	    	}
	        tvPromoBarTitle.setText(Html.fromHtml(
	        		  "<b>Admin</b>" + 
	                   " : " + 
	                   "&laquo;<i>" + promo.getTitle() + "</i> &raquo;")
	        );	    		    		    	
	    			    			    			        			        			        	
	    	ivPromoBarAvatar.setVisibility(View.VISIBLE);
	    	String adminAvatarUrl = "http://avatars.example/avatars/admin-medium.png";
	    	// The URL is set as the image view's tag before the image loader is asked to display
	    	// it.
	    	ivPromoBarAvatar.setTag(adminAvatarUrl);
	    	RenroraTabActivity.getImageLoader(getBaseContext()).DisplayImage(adminAvatarUrl, ivPromoBarAvatar);
    	}    	
    	else {
    		// vPromoBar is inflated only for the item list, so this branch assumes that list was
    		// configured.
    		itemsListView.removeHeaderView(vPromoBar);
    	}
	}	    
	
	public void onBtnMRRefreshClicked(View view) {
		refresh();
	}
	
	public void refresh() {
		// Resetting to page 1 makes the loading handlers use the overlay rather than the footer.
		// The list is cleared and redrawn empty before the fetch starts.
		this.currentPageItems = 1;
		this.items.clear();
		
		if (itemAdapter != null) {
			itemAdapter.notifyDataSetChanged();
		}
		
		taskItemsIndex();
	}
}
