/*
 * Shows one item in full with its comments, and lets the user comment, vote, "J'adore", share,
 * flag or delete it. onCreate inflates a header view holding the item's title, teaser, image,
 * counters and tags, and places it above a comment ListView backed by CommentAdapter over
 * alComments. It then finds the item in a shared RenroraTabActivity list by position, or fetches
 * it by id through a BackgroundTask. onResume, or postExecuteItemsShow after a fetch, fills the
 * header through displayItem and requests comments. The postExecute* overrides update counters,
 * the comment list and the userbar, and the J'adore flow can pass through ShopActivity and come
 * back in onActivityResult with signed purchase data.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalor.ads.LorsalorAdListener;
import com.renrora.api.ApiHelpers;
import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Listens for the Enter key in the comment box (onKey), for clicks on the tag buttons it creates
 * (onClick), and for ad events.
 */
public class ItemsShowActivity extends RenroraActivity implements View.OnKeyListener, View.OnClickListener, LorsalorAdListener {

	public static final String TAG = "ItemShowActivity";
	/**
	 * Request code for the ImageFull screen; onActivityResult only handles 1001, so results for
	 * this code go to the superclass alone.
	 */
	private static final int CODE = 2;
	protected EditText etItemsShowCommentBody;
	protected ListView lvItemsShowComments;
	
	protected ImageView ivGenderOS;
	
	protected TextView tvFollowersValue;
	protected TextView tvVoteForValue;
	protected TextView tvVoteAgainstValue;
	protected TextView tvJadoresValue;
	protected TextView tvTagsLabel;
	protected TextView tvItemsShowCommentsCount;
	protected TextView tvItemsValue;
	
	protected LinearLayout llVoteFor;
	protected LinearLayout llJadore;
	protected LinearLayout llTags;  
	
	protected View vItemsShowHeader;
	
	/**
	 * Only stores the layout and options-menu resource ids in inherited fields; no views exist yet
	 * at construction time.
	 */
	public ItemsShowActivity() {
		super();
		this.iMainLayout = R.layout.items_show;
		this.iMenu = R.menu.item_context_menu;
		
	}

	protected TextView tvItemScoreValue;
	
	
	protected LinearLayout llItemsShow;
	
	protected RelativeLayout rlLoading;
	protected Button btnFlagsCreateItem;
	/**
	 * Checked at the start of onStart; when true the activity finishes as soon as it becomes
	 * visible.
	 */
	protected boolean mBlClose = false;

	
	
	private TextView tvItemsShowTitle;
	private TextView tvItemsShowTeaser;
	protected ImageView ivItemsShowImage;
	protected UserbarPartial userbar;
	protected CommentAdapter mAdapter;

	protected Service itemService;
	/**
	 * Stays null until retrieveSelectedItem finds it in a shared list or postExecuteItemsShow
	 * receives it; most handlers below dereference it without a check.
	 */
	private Item item = null;
	/**
	 * One of the shared item lists of RenroraTabActivity, chosen by the class name of the calling
	 * screen.
	 */
	private ArrayList<Item> mALItems;

	/**
	 * The same list instance is handed to CommentAdapter, so it is only changed in place (clear,
	 * addAll, remove) and then followed by notifyDataSetChanged; reassigning it would detach the
	 * adapter.
	 */
	private ArrayList<Comment> alComments = new ArrayList<Comment>();
	
	/**
	 * Views must be found before retrieveSelectedItem runs, because a fetch by id shows rlLoading.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		Log.i(TAG,"onCreate");
		
		

	
		this.rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		// Shown only while an item is being fetched by id; postExecuteItemsShow hides it again.
		this.rlLoading.setVisibility(View.GONE);
		
		
		this.llItemsShow = (LinearLayout) findViewById(R.id.llItemsShow);
		
		
		this.lvItemsShowComments = (ListView) findViewById(R.id.lvItemsShowComments);
		


		// Header
		this.vItemsShowHeader = View.inflate(this, R.layout.items_show_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		lvItemsShowComments.addHeaderView(vItemsShowHeader);

		
		this.tvItemsShowTitle = (TextView)vItemsShowHeader.findViewById(R.id.tvItemsShowTitle);
		
		this.tvItemsShowTeaser = (TextView)vItemsShowHeader.findViewById(R.id.tvItemsShowTeaser);
	

		this.ivItemsShowImage = (ImageView)vItemsShowHeader.findViewById(R.id.ivItemsShowImage);
		this.tvItemsShowCommentsCount = (TextView)vItemsShowHeader.findViewById(R.id.tvItemsShowCommentsCount);
		this.etItemsShowCommentBody = (EditText)vItemsShowHeader.findViewById(R.id.etItemsShowCommentBody);
		this.tvItemsValue = (TextView)vItemsShowHeader.findViewById(R.id.tvItemsValue);
		this.tvFollowersValue = (TextView)vItemsShowHeader.findViewById(R.id.tvFollowersValue);
		this.tvVoteForValue = (TextView)vItemsShowHeader.findViewById(R.id.tvVoteForValue);
		this.tvJadoresValue = (TextView)vItemsShowHeader.findViewById(R.id.tvJadoreValue);
		this.tvTagsLabel = (TextView)vItemsShowHeader.findViewById(R.id.tvTagsLabel);
		
		this.llTags = (LinearLayout)vItemsShowHeader.findViewById(R.id.llTags);
		
		this.ivGenderOS = (ImageView)vItemsShowHeader.findViewById(R.id.ivGenderOS);
		
		this.llVoteFor = (LinearLayout)vItemsShowHeader.findViewById(R.id.llVoteFor);
		this.llJadore = (LinearLayout)vItemsShowHeader.findViewById(R.id.llJadore);
		this.btnFlagsCreateItem = (Button)vItemsShowHeader.findViewById(R.id.btnFlagsCreateItem);
		// Stays hidden until displayItem finds a non-empty body.
		this.tvItemsShowTeaser.setVisibility(View.GONE);
		
		// A fixed 400x500 pixel placeholder size; displayItem replaces it with a screen-width size
		// once the bitmap can be read from the image loader.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(400,500);
		this.ivItemsShowImage.setLayoutParams(layoutParams);
		
		
		
		// Pressing Enter in this box posts the comment through onKey.
		this.etItemsShowCommentBody.setOnKeyListener(this);
		

        // The owner flag is computed from whatever displayedUser holds now, since displayItem only
        // sets it later; postExecuteCommentsIndex recomputes the flag once the item is known.
        this.mAdapter = new CommentAdapter(this, R.layout.comment_row, this.alComments , RenroraTabActivity.imageLoader,renrora,renrora.isOwner(this.displayedUser));
		
        
        
        
        LayoutInflater infl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mAdapter.setInflater(infl);
        
		
		
       
        this.lvItemsShowComments.setAdapter(mAdapter);
     
       
		Bundle extras = getIntent().getExtras();
		
		this.retrieveSelectedItem(extras);
		
		
		// Counts item screens opened across instances; displayAdInter checks it for the values 10
		// and 30.
		RenroraTabActivity.cptItemShow ++;
		
		// A stored value of -1 is treated as "never opened". The J'adore introduction is shown
		// once and 1 is stored. Any other value is incremented and written back, for example 4
		// becomes 5.
		int count =ActivityHelper.getIntPreference(this,"settings","item_show_start_count");
		if (count == -1){
			// First time on this screen: introduce the J'adore button
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Nouveau : Le bouton J'adore !")
			.setMessage("Le bouton \"J'adore\" vous permet de promouvoir une contribution. Elle deviendra dorée et son nombre de J'aime augmentera de 20 !")
			.setNegativeButton("Ok !", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			ActivityHelper.addIntPreference(this,"settings","item_show_start_count",1);
		}
		else{
			count++;
			ActivityHelper.addIntPreference(this,"settings","item_show_start_count",count);
			
		}
		
		
	}
	
	
	/**
	 * finish() only schedules the close; super.onStart() is still called because Android requires
	 * the super call in lifecycle methods.
	 */
	public void onStart(){
		if(this.mBlClose) {
			finish();
		}
		super.onStart();
		
		
		Log.i(TAG,"onStart");
		

	} 
	/**
	 * Runs on every return to the screen, so the header is redrawn and comments are fetched again
	 * each time. When the item is being fetched by id it is still null here, so the title shows
	 * the error text until postExecuteItemsShow redraws the header.
	 */
	public void onResume(){
		super.onResume();
		Log.i(TAG,"onResume");
		
		if(this.item != null){

			if(this.item.getSiteId() != null && this.item.getSiteId().length() > 0){
				// A non-numeric site id throws NumberFormatException here.
				int siteId = Integer.parseInt(this.item.getSiteId());

				this.itemService = Renrora.SERVICES.get(siteId);				
			}

			if(this.itemService != null){			
				// Overwrites the inherited type; displayItem compares it with "quote", so it must
				// not be null there.
				this.type = this.itemService.getType();

				this.ivTitleBarIcon.setImageDrawable(getResources().getDrawable(itemService.getIcon()));
				this.tvTitleBarTitle.setText(ApiHelpers.humanize(itemService.getCode()));

			}
			this.displayItem();
			
			this.taskCommentsIndex(this.item);

		}
		else {
			this.tvItemsShowTitle.setText("Erreur contribution non trouvée.");
		}
		
	}
	public void onPause(){
		super.onPause();
		
		Log.i(TAG,"onPause");
	}
	public void onStop(){
		super.onStop();
		
		Log.i(TAG,"onStop");
	}
	public void onDestroy(){
		super.onDestroy();
		Log.i(TAG,"onDestroy");
		
	}
	
	
	/**
	 * Tells the ad code to place banners inside the main item container.
	 */
	public void setLayoutAd() {
		vgAd = llItemsShow;
		
	}
	/**
	 * The first Back press (repeat count 0) goes through displayAdInterAndFinishIfOk instead of
	 * the default finish and is consumed; held-key repeats fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	       if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	           this.displayAdInterAndFinishIfOk();
	           return true;
	       }
	       return super.onKeyDown(keyCode, event);
	}

	
    /**
     * Shows the interstitial only if it has loaded and either it was never shown, or this is the
     * 10th or 30th item screen with fewer than two displays and no earlier click. Example:
     * displayed once, cptItemShow 10, no click gives a display and count 2; at the 30th screen
     * count 2 blocks it.
     */
    public void displayAdInter(){
    	
 
    	if(RenroraTabActivity.lorsalorInterLoaded){
    		if(RenroraTabActivity.lorsalorInterDisplayedCount == 0 || ((RenroraTabActivity.cptItemShow == 10 || RenroraTabActivity.cptItemShow == 30) && RenroraTabActivity.lorsalorInterDisplayedCount < 2 && !RenroraTabActivity.lorsalorInterclicked)){
	    		RenroraTabActivity.lorsalorInterDisplayedCount++;
	    		RenroraTabActivity.lorsalorInterView.display();
    		}
    	}
    }
	
	
	/**
	 * Fills every header view from this.item. It does nothing when the item is null and can run
	 * several times (onResume and postExecuteItemsShow).
	 */
	public void displayItem(){
		
		if(this.item != null) {

			String siteId = this.item.getSiteId();
			Service s = null;
			if(siteId != null && siteId.length() > 0){
				// Like in onResume, a non-numeric site id throws here.
				s = Renrora.SERVICES.get(new Integer(siteId));
			}
			

			// The service type is only re-derived in mashup mode.
			if(s != null && this.isMashup) {

				this.getServiceType(s);
			}
			
			// The owner checks for the flag button, the adapter and onBtnFlagsCreateItemClicked
			// all compare against this user.
			this.displayedUser = this.item.getUser();
			Log.d(TAG, "tracker trackPageView");
			
			if(RenroraTabActivity.tracker != null){
				
				// Builds the tracked path, e.g. version "2", app "app", mashup service code "x",
				// item id 5 gives "/2/app/x/item_full/5"; without mashup the service segment is
				// left out.
				String page =  "/" + this.appVersion + "/" + this.appName + "/";
				if(ActivityHelper.isMashup(this) && this.renrora != null){
					Service service = this.renrora.getCurrentService();
					if(service.getCode() != null){
						page +=  service.getCode()+"/";
					}
				}
				page +=  "item_full/"	+this.item.getId();
				RenroraTabActivity.tracker.trackPageView(page);
				
			}
			

			
			
			// A new userbar is built on each redraw; the follow/block callbacks below forward
			// results to this instance.
			this.userbar = new UserbarPartial(this, this.displayedUser);
			this.userbar.display();
			
			
			this.displayTags();
			
			
			  
			
			// Quotes hide the image and enlarge the title text.
			if (this.type.equals("quote") || this.item.isQuote()){
				this.ivItemsShowImage.setVisibility(View.GONE);
				
				TableRow.LayoutParams lp = new TableRow.LayoutParams();
				
				this.tvItemsShowTitle.setLayoutParams(lp);
				this.tvItemsShowTitle.setTextSize(20);
			}
			
			

			String itemUrl = this.item.getUrl();
			String itemTitle = this.item.getTitle();
			String itemBody = this.item.getBody();

			// Title and body must be non-null here. An empty title with a non-empty body moves the
			// body into the title so the header is never blank.
			if(itemTitle.length() == 0 && itemBody.length() > 0) {
				itemTitle = itemBody;
				itemBody = "";
			}
			
			if((itemUrl != null) && (itemUrl.length() > 0)){

				// URL and title are HTML-encoded before being put inside the anchor so quotes or
				// angle brackets cannot break the markup. LinkMovementMethod makes the link
				// clickable.
				itemTitle = "<a href=\""+android.text.TextUtils.htmlEncode(itemUrl)+"\" >"+android.text.TextUtils.htmlEncode(itemTitle)+"</a>";
				
				this.tvItemsShowTitle.setText(Html.fromHtml(itemTitle));
				this.tvItemsShowTitle.setMovementMethod(LinkMovementMethod.getInstance());
				// The URL is also shown in the teaser, e.g. url "u" and body "b" give "\nu\nb", so
				// the teaser becomes visible even with an empty body.
				itemBody = "\n"+itemUrl+"\n"+itemBody;

			} else {
				this.tvItemsShowTitle.setText(itemTitle);

			}

			
			
			
			if(itemBody != null && itemBody.length() > 0){
				this.tvItemsShowTeaser.setVisibility(View.VISIBLE);
				this.tvItemsShowTeaser.setText(itemBody);
			}
			
			

			// getImageUrl must be non-null; an empty URL leaves the image view with its
			// placeholder size.
			if(!(this.item.getImageUrl().equals(""))){

				
				
				this.ivItemsShowImage.setTag(this.item.getImageUrl());
				RenroraTabActivity.imageLoader.DisplayImage(this.item.getImageUrl(), this.ivItemsShowImage);

				
				
				Bitmap bmp = null;
				
				// Only when a bitmap is returned here is the view resized; otherwise the 400x500
				// size set in onCreate stays.
				bmp = RenroraTabActivity.imageLoader.getBitmap(this.item.getImageUrl());
				
				if(bmp != null){
				
				    Display display = getWindowManager().getDefaultDisplay(); 
				    int width = display.getWidth(); 

				    Log.d(this.getClass().getName(), "Screen width="+width);

				    // Scales to the full screen width and keeps the aspect ratio, e.g. screen 480
				    // and bitmap 320x240 give factor 1.5 and height 360; the cast truncates any
				    // fraction.
				    double factor = (double)width/(double)bmp.getWidth();
				    
				    double newHeight = factor*bmp.getHeight();
				    
				    
				    int iNewHeight = (int)newHeight;
				    
				    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width ,iNewHeight);
					this.ivItemsShowImage.setLayoutParams(layoutParams);
					
				}
				
				


			}
			this.tvVoteForValue.setText(this.item.getVoteForCount());
			this.tvJadoresValue.setText(this.item.getJadores());
			
			// For the owner this button turns into a delete button; onBtnFlagsCreateItemClicked
			// makes the same check.
			if(this.renrora.isOwner(this.displayedUser)){
				this.btnFlagsCreateItem.setText("X");
			}
			
			
			String strCommentsCount = this.item.getCommentsCount();
			
			// The count arrives as a string: "0" gives "Pas de commentaire.", "1" uses the
			// singular, and any other value the plural, e.g. "12 commentaires".
			if(strCommentsCount.equals("0")){
				this.tvItemsShowCommentsCount.setText("Pas de commentaire.");
			}
			else{
				String commentsWord = "commentaires";
				if(strCommentsCount.equals("1")){
					commentsWord = "commentaire";
				}
				
				this.tvItemsShowCommentsCount.setText(strCommentsCount + " " + commentsWord);	
				
			}
			
			
		} 
		
		
	}
	


	/**
	 * Splits the tag string on single spaces and lays out one button per tag in rows of three.
	 */
	public void displayTags(){
		
		String[] itemTags = this.item.getTagsString().split(" ");
		
		int cpt = 0;
		
	    LinearLayout ll = new LinearLayout(this);
	    
	    ll.setPadding(0, 0, 0, 0);
	    
		// Old rows are cleared because displayItem, and with it this method, runs on every resume.
		this.llTags.removeAllViewsInLayout();

		for (String tag: itemTags) {
			
			// cpt counts every token, including skipped one-character ones, so a row can hold
			// fewer than three buttons.
			cpt++;
			
			// Tokens of one character or fewer, including the empty strings left by double spaces,
			// get no button.
			if (tag.length() > 1){
		        Button b = new Button(this);
		     
		        b.setText("#"+tag);		        
		        b.setTextAppearance(this,R.style.Tag);

		        b.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_tag));
		        b.setTag(tag);
		        
		        b.setOnClickListener(this);
		        
		        
		        ll.addView(b);
			}
	        
	        	        
	        // A row is closed after every third token unless it is the last token. Example: with 4
	        // tags the row of 3 is added here and the row holding the 4th after the loop; with
	        // exactly 3 tags the only row is added after the loop.
	        if(cpt%3 == 0 && cpt < itemTags.length){
	        	this.llTags.addView(ll);
	        	ll = new LinearLayout(this);
	        }
	        
	        
		}

        this.llTags.addView(ll);

		// The label is hidden when the whole tag string is shorter than two characters.
		if(this.item.getTagsString().length() < 2){
			this.tvTagsLabel.setVisibility(View.GONE);
		}
	
	    
		
	}
	
	
	public void onBtnServicesClicked(View v) {

		super.onBtnServicesClicked(v);

	}

	public void onBtnItemsNewClicked(View v) {

		
		this.startItemNewActivity();
	}

	
	


	/**
	 * Does nothing once an item is set. extras must be non-null. Both sources can apply: an item
	 * picked from a shared list by position, and a fetch by item_id whose result replaces it in
	 * postExecuteItemsShow.
	 */
	protected void retrieveSelectedItem(Bundle extras){
		
		if(this.item == null) {

			// Comes from list
			String contextClassName = extras.getString("context_class_name");

			if(contextClassName != null) {

				int position = extras.getInt("item_position");
				Log.d(this.getClass().getName(),"retrieveSelectedItem "+contextClassName+ " pos="+position);

				// The caller is matched by class-name suffix; any other caller leaves mALItems
				// null and the item unset.
				if(contextClassName.endsWith("TopListActivity")) {

					this.mALItems = RenroraTabActivity.topItems;

				} else if(contextClassName.endsWith("FriendsListActivity")){

					this.mALItems = RenroraTabActivity.friendsItems;

				} else if(contextClassName.endsWith("SearchListActivity")){

					this.mALItems = RenroraTabActivity.searchItems;

				} else if(contextClassName.endsWith("UsersShowListActivity")){
					this.mALItems = RenroraTabActivity.userItems;

				} else if(contextClassName.endsWith("ParametersActivity")){
					this.mALItems = RenroraTabActivity.myItems;

				}

				if(this.mALItems != null){

					// An out-of-range position is only logged, so the item stays null and onResume
					// shows the error text.
					if(position < mALItems.size()){
						this.item = mALItems.get(position);
					}
					else {
						Log.e(TAG," Position "+position+" >= mALItems.size() !"+mALItems.size());
					}
				}
			}


			String itemId = extras.getString("item_id");
			if(itemId != null){
				Log.i(TAG,"item id to get "+itemId);

				// Without a connection nothing is fetched, so the item stays null.
				if(this.checkConnexion()){


					// The request state is stored on renrora and also built as a separate Http
					// object with the full URL and empty parameters, which the background task
					// receives.
					this.renrora.setResource(Renrora.getUriItem(itemId));
					

					
					this.renrora.setMethod("GET");

					Bundle params = new Bundle();
	
					this.renrora.setParams(params);
	
					
					Http http = new Http("GET","http://www.service.example" + Renrora.getUriItem(itemId),params,null);
	
	
					new BackgroundTask().execute(ActivityHelper.ITEMS_SHOW, http);
					
					this.rlLoading.setVisibility(View.VISIBLE);
					
					
					
				}
			}		
		}
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);


        // The menu is personalized only when the item and its user are known; otherwise only the
        // superclass menu remains. Returning true still displays it.
        if (this.renrora != null && this.item != null && this.item.getUser() != null) {
        	
        	ActivityHelper.personalizeMenu(menu,this.renrora,this.item.getUser().getId(),ActivityHelper.MENU_ITEM);
        	
        } else {
        	Log.e(TAG, "ERROR : (renrora !=null && item != null && item.getUser() !=null) => FALSE ");
        }
        return true;
    }

 /**
   * Prend en compte le choix effectue dans le menu.
   */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// true for every case handled here; unknown ids defer to the superclass result.
    	boolean res = true;

                switch (item.getItemId()) 
                {
                case R.id.cm_share:
                	ActivityHelper.share(this, this.item);
                	break;
                case R.id.cm_copy:
                	ActivityHelper.copy(this, this.item);
                	break;
                	
        		case R.id.cm_refresh:
        			this.refresh();
        			
        			break;
        		case R.id.cm_votes_create_for:
        			// currentVote is read back in postExecuteVotesCreate to decide which counter
        			// and button to update.
        			this.currentVote = "1";
        			this.taskVotesCreate(this.item);
        			break;

        		case R.id.cm_comments_create:
        			
        			this.dialogCommentsCreate(this.item);
        			
        			break;
        		case R.id.cm_items_destroy:
        			this.taskItemsDestroy(this.item);
        			break;
        			
        			
        			// COM
        		case R.id.cm_follows_create:
        			// The item's user must be non-null for this case and the follow, block and
        			// flag cases below.
        			this.taskFollowsCreate(this.item.getUser().getId());
        			break;
        		case R.id.cm_follows_destroy:
        			this.taskFollowsDestroy(this.item.getUser().getId());
        			break;
        			
        		case R.id.cm_users_block_create:
        			this.taskUsersBlockCreate(this.item.getUser().getId());
        			break;
        		case R.id.cm_users_block_destroy:
        			this.taskUsersBlockDestroy(this.item.getUser().getId());
        			break;

        			// FLAGS
        		case R.id.cm_flags_user_create:
        			this.taskFlagsUserCreate(this.item.getUser().getId());
        			break;
        		case R.id.cm_flags_item_create:
        			this.taskFlagsItemCreate(this.item);
        			break;
        						                                
                default:
                	res = super.onOptionsItemSelected(item);
                	break;
                
                }
    	
    	return res;
    }

    /**
     * Reloads comments through the overload that takes the item id.
     */
    public void refresh(){
    	this.taskCommentsIndex(this.item.getId());
    }
	
	
	/**
	 * The clicked view's tag must hold the Comment to delete; postExecuteCommentsDestroy then
	 * removes commentCurrent from the list.
	 */
	public void onBtnCommentsDestroyClicked(View view){
			
		
		
		Comment comment = (Comment) view.getTag();
		
		
		System.out.println("onBtnCommentsDestroyClicked");
		
		System.out.println("comment.getBody()  =  "+comment.getBody());
		
		
		this.taskCommentsDestroy(comment);

	}
	
	public void onBtnCommentsCreateClicked(View view){
		this.createComment(this.etItemsShowCommentBody);
	}


	/**
	 * view must be an EditText because of the cast. The request is sent only with a valid session
	 * and a loaded item, and the text goes out as typed, even if it is empty.
	 */
	public void createComment(View view){
		if(this.checkSession()){

			if(this.item != null){



				EditText comment = (EditText) view;
				String body = comment.getText().toString();

				// The keyboard is closed before the request starts.
				ActivityHelper.closeKeyboard(this,view); 

				this.taskCommentsCreate(this.item, body);


			}
		}
	}

	/**
	 * Gives ImageFull both the medium and the original URL, started with request code CODE.
	 */
	public void imageFullClicked(View view){
		
		Intent intent = new Intent(view.getContext(), ImageFull.class);
		
		Bundle b = new Bundle();
		b.putString("medium", this.item.getImageMediumUrl());
		b.putString("original", this.item.getImageOriginalUrl());
		intent.putExtras(b);
		
		 this.startActivityForResult(intent,CODE);
	}

	public void onBtnShareClicked(View view){

		Log.d(TAG,"onBtnShareClicked");

		// The order here fixes the indexes used by the switch below: 0 Facebook, 1 Twitter, 2 SMS,
		// 3 Email.
		final CharSequence[] seq = {"Facebook", "Twitter", "SMS", "Email"};
		
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Partager");
		    
		    builder.setItems(seq, new DialogInterface.OnClickListener() {
		    	
		    	public void onClick(DialogInterface dialog, int which){
		    		
		    		// The session is checked only after a choice is made, so an invalid session
		    		// ends the dialog silently.
		    		if (checkSession()) {
		    			
		    		
				    	switch (which) {
				    	// Facebook
				    	
				    	case 0:
				    		authorizeAndPublishOnFacbook(item);
				    		break;
				    	case 1:
				    		ActivityHelper.shareTwitter(ItemsShowActivity.this, item);
				    		break;
				    	case 2:
				    		ActivityHelper.shareSMS(ItemsShowActivity.this, item);
				    		break;
				    	case 3:
				    		ActivityHelper.shareMail(ItemsShowActivity.this, item);
				    		break;				    	
				    	default:
				    		break;
				    	}
		    		}
		    	}
		    });
		    
		    AlertDialog alert = builder.create();
		    alert.show();






	}
	
	
	public void onBtnFlagsCreateItemClicked(View view){
		
		if(this.renrora.isOwner(this.displayedUser)){
			this.taskItemsDestroy(this.item);
		} else {
			this.taskFlagsItemCreate(this.item);
		}
	}
	
	
	
	/**
	 * The vote button stays disabled until postExecuteVotesCreate re-enables it, so a second tap
	 * cannot send a second request meanwhile.
	 */
	public void llVoteForClicked(View view){
	
		this.setEnabledVotesBtn(false);
		ActivityHelper.disableViewWithAnim(this.llVoteFor);

		this.currentVote = "1";
		this.taskVotesCreate(this.item);
	}
	
	
	/**
	 * Re-enabled in postExecuteJadoresCreate whatever the result.
	 */
	public void llJadoreClicked(View view){
		
		this.llJadore.setEnabled(false);
		ActivityHelper.disableViewWithAnim(this.llJadore);

		
		this.taskJadoresCreate(this.item.getId());
	}

	/**
	 * res comes from the superclass. 2 means a purchase is needed: ShopActivity opens with request
	 * 1001. 1 means success: counters are updated. Any other value with signedData set means a
	 * paid attempt failed, and an email report is offered.
	 */
	public int postExecuteJadoresCreate(RenroraResponse wr){

		int res = super.postExecuteJadoresCreate(wr);
		
		ActivityHelper.enableViewWithAnim(this.llJadore);
		this.llJadore.setEnabled(true);
		
		this.debug("res = "+res);
		
		if(res == 2){
	    
			// Purchase data is cleared so a later failure is not reported with stale data.
			this.signedData = null;
			this.signature	= null;	
			
			Intent intent = new Intent(this, ShopActivity.class);
    		
    		Bundle bundle = new Bundle();
    		
    		boolean isDevEnv = this.getString(R.string.test_mode).equals("true") ? true : false;
    		if(isDevEnv){
    			bundle.putString("product_id", "jadore");
    		} else{
    			bundle.putString("product_id", "jadore");
    		}
    		// The item id travels in the payload so the purchase is tied to this item.
    		bundle.putString("payload", "item_id="+this.item.getId());
    		
    		intent.putExtras(bundle); 
    		
    		
    		this.startActivityForResult(intent, 1001);
    		
    		
	    	
	    	
	    	
	    	
		} else if(res == 1){

			this.signedData = null;
			this.signature	= null;	
			
	    	if(this.tvJadoresValue == null){
	    		debug("tvJadoresValue is null !!");
	    	
	    	}
			
			String jadoresCountStr;
			
			// The label must hold a plain integer; a non-numeric value throws here uncaught.
			int jadoresCount = Integer.parseInt(this.tvJadoresValue.getText().toString());
			jadoresCount++;
			jadoresCountStr = String.valueOf(jadoresCount);
			this.tvJadoresValue.setText(jadoresCountStr);
			
			
			try {
				// Any failure in the userbar update is caught, so it cannot stop the counter
				// updates that follow.
				String userJadoreValueStr = (String) this.userbar.tvItemsValue.getText();

				int userjadoreValue = Integer.parseInt(userJadoreValueStr);
				userjadoreValue++;
				this.userbar.tvItemsValue.setText(String.valueOf(userjadoreValue));

			} catch (Exception e1) {
				
				e1.printStackTrace();
			}
			
			
			this.item.setJadores(jadoresCountStr);
			
			// The item stores the final count at once (+20), while the label starts from the old
			// value and counts up. Example: label 7 stores 27, then 20 messages 100 ms apart show
			// 8 through 27 over about two seconds.
			int voteForCount = Integer.parseInt(this.tvVoteForValue.getText().toString());
			voteForCount += 20;
			
			String voteForCountStr = String.valueOf(voteForCount);
			
			this.item.setVoteForCount(voteForCountStr);
			
			final int voteForCountFinal = voteForCount;
			
			
			// The worker thread cannot touch views, so each step is posted to mHandler, which
			// updates the label on the main thread.
			Thread compteurVoteFor = new Thread(new Runnable() {
	        	@Override
	        	public void run() {
		    
	        		for(int shown = voteForCountFinal - 20; shown < voteForCountFinal; shown++){
			          try {
			            //à chaque passage dans cette fonction, le compteur doit augmenter de 1
			            //j'envoie donc un message au "handler" qui va exécuter la fonction updateVoteForCount
			            mHandler.sendMessage(mHandler.obtainMessage());
			           
			            Thread.sleep(100);
			          } catch (Exception e) {
				            e.printStackTrace();
				          }
			        }
	        	}
			});

			compteurVoteFor.start();

			
		// Erreur lors de l'achat
		} else if(this.signedData != null){
			
			
			this.debug("postExecuteJadoresCreate ERROR signedData not null");
			
			// The report email carries the signed data, signature, item id, time and action so the
			// failed purchase can be identified.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Une erreur est survenue. Souhaitez-vous prévenir par Email l'administrateur pour régler le problème ?");
    		builder.setPositiveButton("Oui, prévenir l'administrateur par email", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        
    		        
    		        
    		    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            		emailIntent.setType("text/html");
            		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"admin@service.example"});
            		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Erreur pendant ma transaction financière");
            		
            		
            		
            		SimpleDateFormat dateFormat = new SimpleDateFormat(
        					"yyyy/MM/dd HH:mm:ss");
            		Date date = new Date();
            		
            		
            		
            		
            		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Bonjour, ma transaction financière dont vous trouverez" +
            				" les informations ci-dessous à eu une erreur.\n Pouvez-vous m'aider ?"+
            				"\n\nsignedData: "+signedData+"\nsignature: "+signature+"\nitem_id: "+item.getId()+
            				"\ntime: "+dateFormat.format(date)+"\naction: jadore");
            		
            		startActivity(emailIntent);
    		        
    		        dialog.cancel();
    		    }
    		});
    		builder.setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        dialog.cancel();
    		    }
    		});
    		AlertDialog dialog = builder.create();
    		dialog.show();
			
			
		}		
				
		return res;
		
	}
	
	/**
	 * Handles only request 1001 from ShopActivity. On RESULT_OK, data must be non-null with extras
	 * "data" and "sig". J'adore is then retried with them, and if that fails the signedData check
	 * in postExecuteJadoresCreate shows the email dialog.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		  super.onActivityResult(requestCode, resultCode, data); 
		  
		   switch(requestCode) { 
		     case (1001) : { 
		         if (resultCode == Activity.RESULT_OK) { 
		        	 
		        	 this.debug("RESULT_OK");

		        	 
		        		Bundle params = data.getExtras();
		        		
		        		this.signedData= params.getString("data");
		        		this.signature = params.getString("sig");
		        		
		        		
		        		this.debug("taskJadoresCreate with data & sig");
		        		
		        		
		        		this.taskJadoresCreate(this.item.getId(),this.signedData, this.signature);
		        	 
		    
		        	 
		         } else if (resultCode == Activity.RESULT_CANCELED) { 
		             
		        	 
		        	 this.debug("RESULT_CANCELED");
		        	 
			    	 Toast.makeText(this, "J'adore annulé!", Toast.LENGTH_LONG).show();
		         } 
		         break; 
		     } 
		   } 
		   
	}
	
	public void llVoteAgainstClicked(View view){
	}
	
	
	/**
	 * Only the vote-for control is affected.
	 */
	public void setEnabledVotesBtn(boolean bl){

			this.llVoteFor.setEnabled(bl);
	}

	
	

	
	/**
	 * The screen closes only when the error string is non-null and empty, that is when the delete
	 * succeeded.
	 */
	public void postExecuteItemsDestroy(RenroraResponse wr){
		super.postExecuteItemsDestroy(wr);
		
		String errorMessage 	= wr.getErrorsMessagesString();
		if(errorMessage != null && errorMessage.equals("")) {
			
			//Si ok on retourne a l'activité précédente
			this.finish();
			
		}
		
	}
	

	
	/**
	 * These four callbacks pass the superclass result to the userbar built in displayItem, which
	 * must already exist.
	 */
	public boolean postExecuteFollowsCreate(RenroraResponse wr){
		boolean success = super.postExecuteFollowsCreate(wr);
		this.userbar.postExecuteFollowsCreate(success);
		return success;
	}

	public boolean postExecuteFollowsDestroy(RenroraResponse wr){
		boolean success = super.postExecuteFollowsDestroy(wr);
		this.userbar.postExecuteFollowsDestroy(success);
		return success;
		
	}
	
	public boolean postExecuteUsersBlockCreate(RenroraResponse wr){
		boolean success = super.postExecuteUsersBlockCreate(wr);
		this.userbar.postExecuteUsersBlockCreate(success);
		return success;
	}

	public boolean postExecuteUsersBlockDestroy(RenroraResponse wr){
		boolean success = super.postExecuteUsersBlockDestroy(wr);
		this.userbar.postExecuteUsersBlockDestroy(success);
		return success;
	}
	
	
	
	
	/**
	 * Any failure closes the screen. Success with no item in the response leaves the error text
	 * shown by onResume.
	 */
	@Override
	public boolean postExecuteItemsShow(RenroraResponse wr){

		boolean ok = super.postExecuteItemsShow(wr);
		
		this.rlLoading.setVisibility(View.GONE);
		if(ok){
 
			this.item = wr.getFirstItem();
			if(this.item != null){

				this.displayItem();
				
		    	this.taskCommentsIndex(this.item);
		    	
				
			
				
			}
		} else {
			this.finish();
		}
		
		return ok;
		
	}

	
	/**
	 * Only a non-empty result replaces the list, so an empty response leaves the old rows shown.
	 * The ad is refreshed after every load either way.
	 */
	@Override
	public void postExecuteCommentsIndex(RenroraResponse wr){

		ArrayList<Comment> comments = wr.getComments();

		if (comments != null && comments.size() > 0) {	
			
			this.alComments.clear();
			
			this.alComments.addAll(comments);
			
			Log.i(this.getClass().getName(), "postExecuteCommentsIndex Notifi ! comments"+alComments.size());
			
			// The owner flag is refreshed here because displayedUser is only known after
			// displayItem.
			mAdapter.setIsItemOwner(this.renrora.isOwner(this.displayedUser));
			
			this.mAdapter.notifyDataSetChanged();
			
			
		}

		this.displayAd();
		 
		
	}
	
	
	
	/**
	 * The comment box is cleared only on success, and getErrorsMessagesString must be non-null
	 * here. Comments are reloaded in every case so the list matches the server.
	 */
	public void postExecuteCommentsCreate(RenroraResponse wr){
		super.postExecuteCommentsCreate(wr);

		String errorMessage 	= wr.getErrorsMessagesString();
		if(errorMessage.equals("")) {
			
			EditText etItemsShowCommentBody = (EditText)this.findViewById(R.id.etItemsShowCommentBody);
			if(etItemsShowCommentBody != null){
				etItemsShowCommentBody.setText("");                                                                           
			}
		}
		
		this.taskCommentsIndex(this.item);
		
	}
	
	
	/**
	 * On success the deleted comment is removed locally, matched by equals, instead of reloading
	 * the list.
	 */
	public void postExecuteCommentsDestroy(RenroraResponse wr){
		
		super.postExecuteCommentsDestroy(wr);
		
		String errorMessage 	= wr.getErrorsMessagesString();
		if(errorMessage != null && errorMessage.equals("")) {
			
			if(this.commentCurrent != null) {
				this.alComments.remove(this.commentCurrent);
			}			
			
			this.mAdapter.notifyDataSetChanged();
		}
		
		
		
	}



	/**
	 * A la fin de la tache d'ajout du vote
	 */
	
	public boolean postExecuteVotesCreate(RenroraResponse wr){
		// Starts as true and becomes false only when the error message is empty, so a true return
		// means failure. The button is re-enabled before the result is checked.
		boolean error = true;

		super.postExecuteVotesCreate(wr);

		int points;
		String errorMessage 	= wr.getErrorsMessagesString();

		this.setEnabledVotesBtn(true);

		if(this.currentVote.equals("1")) {
			ActivityHelper.enableViewWithAnim(this.llVoteFor);
		}
		Log.d(TAG, "errorMessage "+errorMessage);
		if(errorMessage.equals("")) {
			error = false;

			try {

				// For a vote of "1" the label goes up by one, e.g. 7 becomes 8; a non-numeric
				// label is caught and logged.
				points = Integer.valueOf(this.tvVoteForValue.getText().toString());
				if(this.currentVote.equals("1")){
					points++;

					this.tvVoteForValue.setText(String.valueOf(points));

					
					
				} else {
					points--;
					
				}



			} catch (Exception e) {
				Log.e(this.getClass().getName(),"error in postExecuteVotesCreate");
				e.printStackTrace();
			}





		}



		return error;
	}

	
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update
	 * views; each message adds one to the vote counter.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateVoteForCount();
        }
    };
	
	/**
	 * Reads the current label and writes it back plus one; the label must hold an integer.
	 */
	private void updateVoteForCount(){
		
		String strCompteur = this.tvVoteForValue.getText().toString();
	    int intCompteur = Integer.parseInt(strCompteur);

	    
	    String strCompteurUpdated = String.valueOf(intCompteur + 1);
	    this.tvVoteForValue.setText(strCompteurUpdated);

	}
	
	
	/**
	 * Only the Enter key-down posts the comment and is consumed so no newline is inserted; every
	 * other key goes on to the EditText.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		boolean res = false;
		
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			this.createComment(v);
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Handles the tag buttons from displayTags. The tag holds the word without "#" and is sent as
	 * SearchManager.QUERY to SearchListActivity; views with an empty or missing tag do nothing.
	 */
	public void onClick(View view) {

		String searchedTerm = (String)view.getTag();
		
		if(searchedTerm != null && !searchedTerm.equals("")) {

			System.out.println(view.getTag()+" clicked !" );
			
			Intent intent = new Intent(this,SearchListActivity.class);
	
			
			Bundle b = new Bundle();
	
			b.putString(SearchManager.QUERY, searchedTerm);
			intent.putExtras(b);
	
			this.startActivity(intent);
			
		}
		
	}

	
	
}
