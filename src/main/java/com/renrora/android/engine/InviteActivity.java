/*
 * Runs a contact screen that lets the user invite phone contacts or Facebook friends, or follow
 * phone contacts who are already members. onCreate turns the "screen1" and "screen2" extras into
 * modes, binds an empty list, and starts loading rows for the current mode: phone contacts through
 * ContactBackgroundTask, or Facebook friends parsed by hand. Results arrive on the main thread
 * through the postExecute* callbacks. In follow mode those callbacks send the contacts' emails to
 * a match request and rebind the list to the returned users. Row toggles set toInvite or toFollow
 * flags, which displayBtnNext and onBtnNextClicked read to act on the selection or on everyone.
 * The activity then either finishes or restarts itself with screen2 as the new screen1.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class InviteActivity extends Activity {

	
	
    /**
     * Task-type codes passed as the first AsyncTask parameter and switched on in postExecuteTask.
     * RETRIEVE_CONTACTS only travels through ContactBackgroundTask, whose callback switches on
     * currentMode rather than on this code.
     */
    public final static int USERS_FRIEND_INVITATIONS = 1;
    public final static int USERS_MATCH = 2;
    public final static int USERS_FOLLOW = 3;
    public final static int USERS_UNFOLLOW = 4;    
    public final static int RETRIEVE_CONTACTS = 10;    
    public static String TAG = "InviteActivity";
    /**
     * Static, so the flag is shared by every instance of this activity. displayLoading shows
     * rlLoading while it is true.
     */
    public static boolean isLoading = false;    
    
    protected ListView lvContacts;
    protected Button btnInviteNext;
    protected TextView tvInviteLabel;
    protected RelativeLayout rlLoading;    
    /**
     * Rebuilt each time contactsList is replaced, because each adapter keeps the list it was
     * constructed with.
     */
    protected ContactUserAdapter contactUserAdapter;
    

    protected Renrora renrora;

    /**
     * Rows shown in the invite modes. ContactBackgroundTask's result replaces this list, while the
     * Facebook parser appends to it in place. Row toggle buttons index into whichever list is
     * current.
     */
    protected ArrayList<ContactUser> contactsList;
    /**
     * Members matched from the contacts' emails in follow mode. postExecuteTask replaces it, and
     * onTbtnUserRowClicked indexes into it by row position.
     */
    protected ArrayList<User> users;    

    /**
     * Id removed from the current user's followings when an unfollow response arrives. Each
     * BackgroundTask restores its own copy here before calling postExecuteTask, so overlapping
     * unfollows each remove their own id.
     */
    protected String strUserUnfollowedId;
      
    
    // Activity mode
	public enum Mode { 
		/**
		 * Extras map "invite", "follow" and "invite_facebook" to these values. Only screen1 can
		 * take INVITE_FACEBOOK_CONTACTS.
		 */
		INVITE_CONTACTS,
		FOLLOW_CONTACTS,
		INVITE_FACEBOOK_CONTACTS,
	}
    // Screen 1 mode
    protected Mode screen1;
    // Screen 2 mode
    protected Mode screen2;
    // Current mode
    protected Mode currentMode  = screen1;    
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pointer le layout
		setContentView(R.layout.invite);
		
		// Exceptions in this setup block are only printed, so the retrieval block below still runs
		// even if a view lookup failed.
		try {
	    	// Récupération des modes d'écran
			//   mode ::= "invite"|"follow"|"invite_facebook"|null
			
			// Intent
			Intent fromIntent = getIntent();
			if (fromIntent != null) {
				// Extras
				Bundle extras = fromIntent.getExtras(); 
	
				 if (extras != null) {
					 
					// Both extras are optional strings. A missing bundle or key leaves the
					// matching mode null.
					String display_mode1 = extras.getString("screen1");
					String display_mode2 = extras.getString("screen2");
					
					// An unknown or missing value leaves screen1, and so currentMode, null. No
					// retrieval branch below then matches, so the loading panel stays visible and
					// the Next button keeps its text.
					if (display_mode1 != null) {
						if (display_mode1.equals("invite")) {
							Log.d(TAG, "screen1 invite");
							screen1 = Mode.INVITE_CONTACTS;
						} else if (display_mode1.equals("follow")) {
							Log.d(TAG, "screen1 follow");
							screen1 = Mode.FOLLOW_CONTACTS;
						} else if (display_mode1.equals("invite_facebook")) {
							Log.d(TAG, "screen1 invite_facebook");
							screen1 = Mode.INVITE_FACEBOOK_CONTACTS;
						}
					}
	
					// A null screen2 means onBtnNextClicked finishes after the first screen
					// instead of starting a second one.
					if (display_mode2 != null) {
						if (display_mode2.equals("invite")) {
							Log.d(TAG, "screen2 invite");									
							screen2 = Mode.INVITE_CONTACTS;							
						} 
						else if (display_mode2.equals("follow")) {
							Log.d(TAG, "screen2 follow");														
							screen2 = Mode.FOLLOW_CONTACTS;	
						}
					}
					
				 }
			}
			
			// Mode par défaut
			currentMode  = screen1;
			
			// Prendre les contrôles
			lvContacts = (ListView) findViewById(R.id.lvInviteContacts);
			btnInviteNext = (Button) findViewById(R.id.btnInviteNext);
			tvInviteLabel = (TextView) findViewById(R.id.tvInviteLabel);
			rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
			
			
			// Initialisation
			contactsList = new ArrayList<ContactUser>();		
			users = new ArrayList<User>();	
			// Source of the session, the current user, the auth for every request and the
			// mFacebook handle used throughout.
			renrora = RenroraTabActivity.getRenrora(getBaseContext());
			
			// Cacher le loading
			if (rlLoading != null) {
				rlLoading.setVisibility(View.GONE);
			}			
			
						
			// Adaptateur
        	contactUserAdapter = new ContactUserAdapter(this, R.layout.contact_user_row, contactsList);
        	// The inflater is set before the adapter is attached to the list view, so rows can be
        	// built as soon as the list asks for them.
        	contactUserAdapter.setInflater((LayoutInflater)getSystemService
  				      (Context.LAYOUT_INFLATER_SERVICE));
        	// List view bound, adapté
        	lvContacts.setAdapter(contactUserAdapter);	
        	
        	// Action ! 
        	contactUserAdapter.notifyDataSetChanged();
			
	    } catch(Exception ex) {
	    	ex.printStackTrace();
		}  			
		
        try {
    
			Log.d(TAG, "retrieveContacts !");
			
			// Afficher le loading
			isLoading = true;								
			// Stays visible until a callback clears isLoading: postExecuteContactTask in invite
			// mode, the match response in follow mode, or postExecuteFacebookAuthorize.
			displayLoading();
			
			//Vider les listes
			contactsList.clear();
	    	
	        // Action ! 
	        contactUserAdapter.notifyDataSetChanged();	        
	        
	        
	    	// ############################################################
	    	//  RECUPERATION DES CONTACTS DU TELEPHONE
	    	// ############################################################	        
	        
	        /** Récupération des contacts du téléphone */								
	        if (currentMode == Mode.INVITE_CONTACTS) {
	        	// Récupération des contacts en asynchrone
	        	new ContactBackgroundTask().execute(RETRIEVE_CONTACTS);
	        	
	        } else if (currentMode == Mode.FOLLOW_CONTACTS) {
	        	// Récupération des contacts en asynchrone
	        	new ContactBackgroundTask().execute(RETRIEVE_CONTACTS);
	        	
	        	// Label
	        	tvInviteLabel.setText("Contacts déjà membres de Renrora");
	        	// Btn text
	        	btnInviteNext.setText("S'abonner a tous");
	        	
        		// The contact task has already been started when this check finishes the activity.
        		// The follow requests later read the current user's auth, which needs a valid
        		// session.
        		if (!renrora.isSessionValid()) {
        			Toast.makeText(getBaseContext(), "Veuillez d'abord vous connecter depuis l'onglet \"Moi\".", Toast.LENGTH_LONG).show();
        			finish();
	        	} 
        		
	        } else if (currentMode == Mode.INVITE_FACEBOOK_CONTACTS) {
	        	// Récupération des amis Facebook
				Log.d(TAG, "onCreate, getFacebookFriends");				
	        	// Fills contactsList synchronously when a Facebook session exists, otherwise
	        	// starts authorization.
	        	getFacebookFriends();
	        }
	        
			// Afficher le bouton
	        displayBtnNext();			
		} catch(Exception ex) {
			ex.printStackTrace();
		}		

	}
	@Override
	public void onStart(){
		super.onStart();
	}
	
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	Log.d(TAG, "requestCode : "+requestCode);
		// Hands the result to the Facebook SDK, which completes its authorization flow. A null
		// result intent is only logged.
		if (data != null) {
			renrora.mFacebook.authorizeCallback(requestCode, resultCode, data);	
		} else {
			Log.d(TAG, "facebook data==null");
		}
		
    }
	/**
	 * Repeats the friend request after authorization, then clears loading. It binds a fresh
	 * adapter because the parser appended friends into contactsList in place. taskType is only
	 * logged.
	 */
	public void postExecuteFacebookAuthorize(int taskType) {
    	Log.d(TAG, "postExecuteFacebookAuthorize " + taskType);
		// Ask F backend
		Log.d(TAG, "getFacebookFriendsRequest()");
		getFacebookFriendsRequest();
		
		// Arreter le loading    
	    isLoading = false;
	    displayLoading();			  		    	
		
	    // Bind les données dans la grid
		contactUserAdapter = new ContactUserAdapter(this, R.layout.contact_user_row, contactsList);
			contactUserAdapter.setInflater((LayoutInflater)getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE));
		// List view bound, adapté
		lvContacts.setAdapter(contactUserAdapter);
		
	    Log.d(TAG, "contactUserAdapter.getCount()"+contactUserAdapter.getCount());
	    contactUserAdapter.notifyDataSetChanged();  
	}
	
	public void getFacebookFriends(){
    	Log.d(TAG, "getFacebookFriends");
    	
    	Log.d(TAG, "must be valid, is valid ? "+renrora.mFacebook.isSessionValid());
    	
    	// Facebook identified, ask backend
    	if (renrora.mFacebook.isSessionValid()) {
					  
			  // Runs the Graph request on the calling thread. In the other branch
			  // ActivityHelper.facebookAuthorize starts authorization with request code 0, and the
			  // list is not filled here.
			  getFacebookFriendsRequest();
			    
    	
    	// NOT Facebook identified, launch auth dialog
    	} else {
    		Log.d(TAG, "START ActivityHelper.facebookAuthorize(renrora, this);");    		
    			ActivityHelper.facebookAuthorize(renrora, this, 0);
    		Log.d(TAG, "END ActivityHelper.facebookAuthorize(renrora, this);");
    	}						
    }
	
	// Récupère les amis Facebook et parse la réponse à la main
    public void getFacebookFriendsRequest(){
    	// Bundle
    	Bundle params = new Bundle();    	
    	
    	// Starts empty so that a failed request reaches the parser with no matches. The loop then
    	// adds nothing, and the zero-friends branch below shows a toast and finishes.
    	String ret = "";
		try {
			
			// Request
			ret = renrora.mFacebook.request("me/friends");
		} catch (Exception e) {
			Toast.makeText(this, "Erreur lors de la recup des amis Facebook : "+e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
		Log.d(TAG, ret);
		
		int posStart, posEnd, posIdStart, posIdEnd;
		// ERROR ? 
		if (ret.indexOf("\"error\":{")>0 && ret.indexOf("OAuthException")>0) {
			Log.d(TAG, "ERROR ! OAuthException");
						
			// AUTHORIZATION
			Log.d(TAG, "Demande d'authorisation");
			ActivityHelper.facebookAuthorize(renrora, this, 0);
			
		// SUCCESS
		} else {
	    	do {    
				// Expects name before id, with no spaces. For {"data":[{"name":"Ann","id":"12"}]}:
				// posStart=10, posEnd=21 (the first "," pattern), name = substring(18,21) = "Ann".
				// Then posIdStart = 21+8 = 29, which skips ","id":", posIdEnd=31, and id = "12".
				posStart = ret.indexOf("\"name\":");
				posEnd = ret.indexOf("\",\"");
				
				System.out.println("posStart = " + posStart);
				System.out.println("posEnd = " + posEnd);
				
				if (posStart > 0 && posEnd > 0) {
					
				   // Name
				   System.out.println("name=" + ret.substring(posStart + 8, posEnd));
				   
				   // ID
				   posIdStart = posEnd+8;
				   posIdEnd = ret.indexOf("\"}", posIdStart);
				   if (posIdStart < ret.length() && posIdEnd > 0){
					   System.out.println("id=" + ret.substring(posIdStart, posIdEnd));
				   }  
				   
				   // Add to friends list
				   contactsList.add(new ContactUser(ActivityHelper.asciiToNative(ret.substring(posStart + 8, posEnd)), ret.substring(posIdStart, posIdEnd)));
				   
				   // Drops everything up to the closing quote of the name just read, so the next
				   // indexOf calls find the next friend. In the example ret becomes ,"id":"12"}]},
				   // which has no further name, so the loop ends.
				   ret = ret.substring(posEnd + 1);
				   
				}           

	    	} while (posStart > 0 && posEnd > 0);
			
	    	// Nombre d'amis récuperés
			Log.d(TAG, "Amis Facebook Récupéré : "+contactsList.size());
			
			// Returning here skips the sort. The activity finishes because there is nothing to
			// choose from.
			if (contactsList.size() == 0) {
				Toast.makeText(this, "Aucun amis récupéré", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			// Sort
			Collections.sort(contactsList);
			
		}
    }
    	
	/** 
	 * Display the "next" buton (text atualized)
	 **/
	public void displayBtnNext(){
		// Only the two phone-contact modes relabel the button. With a selection it reads
		// "Suivant", otherwise it offers to act on everyone. Facebook mode leaves the text
		// unchanged.
		try {
			// SCREEN 1 - INVITE CONTACTS
			if (currentMode == Mode.INVITE_CONTACTS) {
				if (btnInviteNext !=null) {
					if (getContactsInvited().size() > 0) {
						btnInviteNext.setText("Suivant > ");
					} else {
						btnInviteNext.setText("Inviter tous >");
					}
				}			
			} else if (currentMode == Mode.FOLLOW_CONTACTS) {
				
				if (btnInviteNext !=null) {
					// SCREEN 1 - FOLLOW CONTACTS
					if (getContactsFollowed().size() > 0) {
						btnInviteNext.setText("Suivant > ");
					} else {
						btnInviteNext.setText("S'abonner à tous >");
					}
				}			
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Display the "loading" popup if necessary
	 **/
	public void displayLoading() {
		if (isLoading == true) {
			rlLoading.setVisibility(View.VISIBLE);
		} else {
			rlLoading.setVisibility(View.GONE);						
		}
	}

    

	// ############################################################
	//             EVENT HANDLER
	// #############################################################	
	/**
	 * Handler du clic sur un bouton toggle	
	 **/	
	public void onTbtnContactUserRowClicked(View view){
		
		try {
			// The button's tag is read as an Integer index into contactsList.
			ToggleButton btn = (ToggleButton)view;
				
			// Récupération du tag
			Integer position = (Integer)btn.getTag();
	   
			// Récupération de l'élément en question à partir de la liste
			final ContactUser contact = contactsList.get(position.intValue());
			
			// 1px = densité de l'écran => 1dp
			int dpPaddingSides = 10;
			int dpPaddingTop = 2;
			// Both paddings are converted from dp to pixels. They are reapplied after each
			// setBackgroundDrawable, because setting a background replaces the view's padding with
			// the drawable's.
			int paddingSides = ActivityHelper.getDp2Pixels(this.getApplicationContext(), dpPaddingSides);
			int paddingTop = ActivityHelper.getDp2Pixels(this.getApplicationContext(), dpPaddingTop);			
			
			
			if (contact != null) {
				
				if (contact.facebookId != null) {
					Log.d(TAG, "Contact clicked facebookId "+contact.facebookId);				
				}

				// toInvite is what getContactsInvited counts, and so it drives both the button
				// label and which emails onBtnNextClicked sends.
				if (btn.isChecked()) {

					contact.toInvite = true;
					
					// BTN CHECK  
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
					btn.setTextColor(getResources().getColor(R.color.white));
					btn.setShadowLayer(1,0,1, getResources().getColor(R.color.black));

					// Padding
					btn.setPadding(paddingSides, paddingTop, paddingSides, paddingTop);					
					
					
					
				} else {
					
					contact.toInvite = false;
					 
				
					// BTN UN-CHECK
					btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
					btn.setTextColor(getResources().getColor(R.color.black));
					btn.setShadowLayer(0,0,0, getResources().getColor(R.color.white));

					// Padding
					btn.setPadding(paddingSides, paddingTop, paddingSides, paddingTop);
									
				}


				// ############################################################
				//             BEGIN  FACEBOOK POST TO WALL
				// #############################################################	
				
				// SEND POST TO WALL
				if (currentMode == Mode.INVITE_FACEBOOK_CONTACTS && contact.toInvite == true) {
					
					// Posts only in Facebook mode, and only when the row becomes checked.
					// Unchecking sends nothing.
					Log.d(TAG, "SEND POST TO WALL of "+contact.displayName+" id="+contact.facebookId);
					
					// Bundle params
					final Bundle fbParams = new Bundle();
					
					// Params
					fbParams.putString("message", "Message - http://www.renrora.com/");
					fbParams.putString("link", "http://www.renrora.com?link");
					fbParams.putString("picture", "http://renrora-eu-sites-production.s3.amazonaws.com/renrora.com/9/icons-mobile_round_72.png");
					fbParams.putString("name", "Invitation");
					fbParams.putString("description", "Rejoins-moi sur le réseau \"Renrora\" disponible sur Android et sur iPhone ! http://www.renrora.com/");
					
					// START RUNNABLE
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							String ret;
							try {
								
								// This click handler already runs on the main thread, so
								// runOnUiThread executes the runnable immediately. The wall post
								// finishes, or shows an error toast, before the handler continues.
								ret = renrora.mFacebook.request(contact.facebookId + "/feed", fbParams, "POST");															
								
								Log.d(TAG, "POST TO "+contact.displayName+"("+contact.facebookId+") WALL RETURN : "+ret);
							} catch (Exception e) {
								Toast.makeText(InviteActivity.this, "Erreur lors du partage sur Facebook : "+e.getMessage(), Toast.LENGTH_LONG).show();								
								e.printStackTrace();
							}
						}
					});								
				}		
	
				// ############################################################
				//            FIN    FACEBOOK POST TO WALL
				// #############################################################
				
				// Btn up
				displayBtnNext();
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		} 
			
	}
	/**
	 * Handler du clic sur un bouton "follow/unfollow" pour un utilisateur	
	 **/

    public void onTbtnUserRowClicked(View view){
		try {
			Log.d(TAG, "onTbnUserRowClicked");
			   ToggleButton btn = (ToggleButton)view;
			   
				// Récupération du tag
				Integer position = (Integer)btn.getTag();
			   
				// Récupération de l'élément en question à partir de la liste
				final User user = users.get(position.intValue());
				
				// The current user's stored followings, not the toggle state, decide whether this
				// click unfollows or follows.
				boolean isFollowing = renrora.getCurrentUser().isFollowing(user.getId());
					
				  
						Log.d(TAG,"user ! : "+user.toString());				  
					  
			
						// Auth
						if (renrora.isSessionValid()) {
							
							// UnFollow !	
							if (isFollowing) {	
								
								// Api Request
								Http request = new Http();
								// The unfollow is sent as a POST carrying "_method"="delete"
								// rather than as an HTTP DELETE.
								request.setUri("https://www.renrora.com"+renrora.getUriFollow(user.getId()));
								request.setAuth(renrora.getCurrentUser().getAuth());
								request.setMethod("POST");
								
								// Parameters
								Bundle parameters = new Bundle();
								parameters.putString("_method", "delete");				
								request.setParams(parameters);
								
								
								// Var to update session
								strUserUnfollowedId = String.valueOf(user.getId());
								// toFollow changes before the response arrives, so displayBtnNext
								// counts the change immediately. The button colours only change in
								// postExecuteTask once the request succeeds.
								user.toFollow =false;
																												
								// Post-traitement unFollowing (afficher un toast)
								new BackgroundTask().execute(USERS_UNFOLLOW, request, view, strUserUnfollowedId);
								
								
							// Follow ! 
							} else {					
								
								Http request = new Http();
								request.setUri("https://www.renrora.com/api/follows.xml");
								request.setAuth(renrora.getCurrentUser().getAuth());
								request.setMethod("POST");
								
								// Parameters
								Bundle parameters = new Bundle();
								// Follow requests name the target in followed_user_id. Success is
								// confirmed from the first user in the parsed response.
								parameters.putString("followed_user_id", user.getId());				
								request.setParams(parameters);
								
								// Update var to session
								user.toFollow = true;							
								
								
								// Post-traitement following (afficher un toast)
								new BackgroundTask().execute(USERS_FOLLOW, request, view);
								
							}
							
							// Btn up
							displayBtnNext();        	  
						} 
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}					
				
	}  
	   	
    public void onBtnNextClicked(View view){
    	
    	// A null currentMode makes the switch throw a NullPointerException, which is caught below,
    	// so the click does nothing.
    	try {
	
			// SCREEN ACTION
			switch(currentMode) {

		    	// ##################################
		    	//         Contact INVITATION
		    	// ##################################  		        
			  	case INVITE_CONTACTS:
			  		
			    	// Si aucun sélectionné, tous les inviter
			    	ArrayList<ContactUser> contactsInvited = getContactsInvited();
			    	// With no selection the invite goes to every contact. getContactsEmailsString
			    	// returns "" for an empty list.
			    	String emails = "";
			    	
			    	// Si il y a "des sélectionné", les récupérer
			    	if (contactsInvited.size() > 0) {			    			    	
			    		emails = getContactsEmailsString(contactsInvited);
			    		
			    	// Tous les contacts
			    	} else {
			    		emails = getContactsEmailsString(contactsList);;
			    		
			    	}
			    	
					Log.d(TAG, "Emails to send invite => "+emails);
			    	
					/* DEBUT DE L'ENVOI DES MAILS */
					
					// Api Request
					Http request = new Http();
					request.setUri("https://www.renrora.com/api/users/friend_invitations");
					request.setMethod("POST");
					
					// Auth is attached only when a current user exists. The invitation request is
					// sent either way.
					User currentUser = renrora.getCurrentUser();
					if (currentUser != null) {
						request.setAuth(currentUser.getAuth());
					}
					
					// Parameters
					Bundle parameters = new Bundle();
					parameters.putString("emails", emails);
					parameters.putString("from", renrora.getFrom( ));
					request.setParams(parameters);
			
					// Post-traitement
					new BackgroundTask().execute(USERS_FRIEND_INVITATIONS, request);			
			        
			        // On revient à l'éccran 1 (le current) et screen2 = null
			    	if (currentMode == screen1 && screen2 == null) {
			    		// RETOUR / QUIT
			    		finish();  
			    	
			    	
			    	// Screen 2, redémarrage de l'activity
			    	} else {
			    		// Start ACTIVITY WITH EXTRA
						Intent intentNext = new Intent(this, InviteActivity.class);
						// Starts the second screen by passing screen2's mode as the new "screen1",
						// with no "screen2". The new instance therefore finishes after its own
						// step. For example, screen1=invite with screen2=follow restarts with
						// screen1="follow". The data bundle added below is empty.
						Bundle data = new Bundle();
						
						// Type2 screen1 => type2 screen2 (label)
						String type = "";
						if (screen2 == Mode.INVITE_CONTACTS){
							type = "invite";
						} else if (screen2 == Mode.FOLLOW_CONTACTS) {
							type = "follow";
						}
						intentNext.putExtra("screen1", type);
						// Activity
						intentNext.putExtras(data); 
			        	startActivity(intentNext);
			        	
			        	// Quit current
			        	finish();
			    		
			    	}
			    	
				break;
		
		    	// ##################################
		    	//         Contact FOLLOWING
		    	// ##################################
				case FOLLOW_CONTACTS:
					
			    	// Si il y a "des sélectionné"
			    	if (getContactsFollowed().size() > 0) {	
			    		
			    		// Members selected one by one were already followed by their own clicks,
			    		// so Next just closes. With no selection, FollowAllBackgroundTask follows
			    		// every matched user. It keeps running after this finish, and its callback
			    		// finishes again.
			    		finish();
			    		
			    	// Sinon abonner à tous
			    	} else {
						Toast.makeText(this, "Abonnements en cours...", Toast.LENGTH_SHORT).show();	
					
						// Follow ALL
						new FollowAllBackgroundTask().execute(renrora, users);

				
			    		
						// Returns 
						finish();
			    	}

				break;
		     
		  	}
		  	
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}    
	
	// UTILITIES
	 
	/**
	 * Retourne la liste des contacts à inviter
	 **/
	private ArrayList<ContactUser> getContactsInvited() {
		// Builds a new list of the contacts whose toInvite flag is set. On an exception the
		// matches collected so far are returned.
		ArrayList<ContactUser> c = new ArrayList<ContactUser>();
		
		try {
			for (ContactUser contact : contactsList) {
				
				if (contact.toInvite == true) {
					c.add(contact);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return c;
	}
	/**
	 * Retourne la liste des users à follower
	 **/
	private ArrayList<User> getContactsFollowed() {
		// Same filter over users on toFollow. It is empty before the match response has filled
		// users.
		ArrayList<User> c = new ArrayList<User>();
		try {
			for (User user : users) {
				
				if (user.toFollow == true) {
					c.add(user);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}	
	
	
	/**
	 * Retourne la liste des emails séparés par des virgules
	 **/
	private String getContactsEmailsString(ArrayList<ContactUser> cl) {
		// Concatenates each contact's email string and then drops the last character, expecting a
		// trailing separator. For an empty list substring(0,-1) throws, the exception is caught,
		// and "" is returned.
		String emails = "";
		try {
			for (ContactUser contact : cl) {
				emails += contact.getEmailsString();
			}
			
			// Remove la , de fin
			emails = emails.substring(0, emails.length()-1);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return emails;
	}
	
	// ASYNCTASK POST EXECUTE	
	//   
   public void postExecuteTask(int taskType, HttpResponse response, View view) {
		
		String message="";
		
		// A null response means BackgroundTask's execute threw. The method stops after clearing
		// loading and showing a connection error.
		if (response == null) {
			isLoading = false;
			displayLoading();
			Toast.makeText(getBaseContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
			return;
		}
		
	   try {
		   
			// Parse HTTP response
			RenroraResponse renroraResponse = new RenroraResponse(response);

			// for FOLLOW AND UN FOLLOW
			ToggleButton btn = null;
			if (view!=null) {
				// A view is only passed for follow and unfollow tasks. btn stays null for
				// invitations and matching.
				btn = (ToggleButton)view;
			}			
			
			// where are the events data ?
			switch(taskType) {

				// ##################################
				//         FRIENDS INVITATION
				// ##################################
				case USERS_FRIEND_INVITATIONS:
					// Onlyacknowledged with a toast. For a single-screen flow the activity was
					// already finished by onBtnNextClicked, so this finish repeats it.
					Toast.makeText(this, "Demandes d'invitations envoyées", Toast.LENGTH_SHORT).show();										
					
					// FINISH !!! Because screen1 == contact invite  AND screen2 == null
			    	if (currentMode == screen1 && screen2 == null) {
			    		Log.d(TAG, "currentMode == screen1 && screen2 == null ==> FINISH()");
			    		finish();  			    	
			    	}					
					
				break;

				// ##################################
				//      CONTACT MATCHING AFTER POPULATION
				// ##################################
				case USERS_MATCH:
					// Parse
					renroraResponse.parse();
					
					//  Créer la liste à partir du service
					users = renroraResponse.getUsers();
					
					// users is replaced by the parsed response. Loading is cleared only inside
					// this non-null branch, and a null list leaves the panel shown.
					if (users != null) {
						
						if (renrora.isSessionValid()) {

							// Suppression de la liste du contact courant (si contenu dans la liste)
							// Par index sinon CONCURENT EXCEPTION
							for(int i=0;i<users.size();i++) {
								User user = users.get(i);
								
								// Keeps the current user out of the follow list, since a user
								// cannot follow themselves from here.
								if (user.getId().equals(renrora.getCurrentUser().getId())) {									
									Log.d(TAG, "Suppression de l'user courant");
									users.remove(i);									
								}
							}
						}    	  						
						
						
						// Adaptateur
			        	UserAdapter userAdapter = new UserAdapter(this, R.layout.user_row, users, renrora, true);
			        	userAdapter.setInflater((LayoutInflater)getSystemService
		      				      (Context.LAYOUT_INFLATER_SERVICE));

			        	// List view bound, adapté
			        	lvContacts.setAdapter(userAdapter);	
			        	
			        	// Action ! 
			        	userAdapter.notifyDataSetChanged();
			        	

						// Arreter le loading
					    isLoading = false;
					    
					    // Display loading
					    displayLoading();			  		    	
					}
					
				break;

				// ##################################
				//         CONTACT FOLLOWING
				// ##################################
				case USERS_FOLLOW:
					
					// Parse
					renroraResponse.parse();						  			
					
					// Parse error	
					message = renroraResponse.getErrorsMessagesString();
					// An empty error string counts as success. Any errors become the toast text
					// instead.
					if (message.equals("")) {

						// Get follower
						User followed_user = renroraResponse.getFirstUser();

						if (followed_user != null) {
							message = "Abonnement effectué!";
							// The session is saved after updating the followings, so the change
							// persists beyond this activity.
							renrora.getCurrentUser().addFollowing(followed_user.getId());							
							renrora.saveSession(this);

							
							// bouton up
							btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_44));
							btn.setTextColor(getResources().getColor(R.color.white));
							btn.setShadowLayer(1,0,1, getResources().getColor(R.color.black));								
							
						} else { 
							Log.i(TAG, "postExecute  FollowsCreate ERROR  followed_user is null");
						}
					}

					// Message
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();					
					
				break;
				// ##################################
				//        CONTACT UNFOLLOWING
				// ##################################
				case USERS_UNFOLLOW:
					// parse
					renroraResponse.parse();
					
					// Parse error
					message = renroraResponse.getErrorsMessagesString();
					// The id comes from strUserUnfollowedId, which BackgroundTask restored just
					// before this call.
					if (message != null && message.equals("")) {
						message = "Désabonnement effectué!";
						renrora.getCurrentUser().removeFollowing(strUserUnfollowedId);													
						renrora.saveSession(this);																		
						
						Log.i(TAG,"Followings: " + renrora.getCurrentUser().getStrFollowings());					
						 
						// Btn Up! 
						btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_titlebar_submenu));
						btn.setTextColor(getResources().getColor(R.color.black));
						btn.setShadowLayer(0,0,0, getResources().getColor(R.color.white));

					} 
					
					// Message
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();	  					
					
				break;
	
			}
			
	   
	   } catch (Exception ex) {
		   ex.printStackTrace();
	   }
		
	}  
    public void postExecuteContactTask(int taskType, ArrayList<ContactUser> contacts) {

    	try {

    		//  Créer la liste à partir du service
    		if (contacts != null && contacts.size() > 0) {

    			// Replaces the list that the onCreate adapter was bound to, so both modes must
    			// rebind or rematch.
    			contactsList = contacts;

    			switch(this.currentMode) {
    			

	    	    	// ##################################
	    	    	//    INVITE_CONTACTS
	    	    	// ##################################
	    			case INVITE_CONTACTS:
	    				
			    		// Arreter le loading    
		    		    isLoading = false;
		    		    displayLoading();	  				
	    				
	    			    // Bind les données dans la grid
	    		    	contactUserAdapter = new ContactUserAdapter(this, R.layout.contact_user_row, contactsList);
	    		        	contactUserAdapter.setInflater((LayoutInflater)getSystemService
	    			  				      (Context.LAYOUT_INFLATER_SERVICE));
	    		    	// List view bound, adapté
	    		    	lvContacts.setAdapter(contactUserAdapter);
	    		    	
	    			    Log.d(TAG, "contactUserAdapter.getCount()"+contactUserAdapter.getCount());
	    			    contactUserAdapter.notifyDataSetChanged();		    				
	    				
	    		break;    		
	    			
	    	    	// ##################################
	    	    	//    FOLLOW_CONTACTS
	    	    	// ##################################
	    			case FOLLOW_CONTACTS: 	
	    				
	    		    	// String emails à matcher
	    		    	String emails = getContactsEmailsString(contactsList);
	    		    	
	    		    	// Match only if nécessary
	    		    	if (emails.length() > 0) {
		    		    	
		    		    	// Api Request
			    			Http requestMatch = new Http();
			    			// Sends all contact emails in one request without auth. The
			    			// USERS_MATCH response then fills users and swaps in a UserAdapter. If
			    			// the email string is empty, no request is sent and loading stays
			    			// shown.
			    			requestMatch.setUri("https://www.renrora.com/api/users/match.xml");
			    			requestMatch.setMethod("POST");
			    			
			    			// Parameters
			    			Bundle b = new Bundle();
			    			b.putString("emails", emails);
			    			requestMatch.setParams(b);		
			    			
			    			// Post-traitement Matching (afficher la liste des gens à follow)
			    			new BackgroundTask().execute(USERS_MATCH, requestMatch);
	    		    	}
			    		
		    		break;
		    		
	    			}
				} else {

					// A null list, from a failed retrieval, and an empty list both end the
					// activity.
					Log.d(TAG, "Contact List empty ");
					Toast.makeText(this, "Impossible car vous n'avez pas de contacts" , Toast.LENGTH_LONG).show();
					finish();
				}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    }
	
   public void postExecuteFollowAllTask(ArrayList<String> followedUsersIds) {
	   
	   Log.d(TAG, "postExecuteFollowAllTask");

	   try {
		   // Toast
		   Toast.makeText(this, "Abonnements aux contacts terminé", Toast.LENGTH_SHORT).show();
		   
		   // Only ids whose follow request returned 200 or 201 arrive here, and each is added to
		   // the current user's followings.
		   Iterator<String> iterator = followedUsersIds.iterator();
		   while (iterator.hasNext()) {

			  String userId = iterator.next();
			  renrora.getCurrentUser().addFollowing(userId);							
		   }
			  renrora.saveSession(this);			   
		   
		   
	   } catch (Exception ex){
		   ex.printStackTrace();
	   }
	   
	   
		// Outside the try, so the activity finishes even if updating or saving the session threw.
		finish();
   }  
	// ###################################
	// ASYNCTASK
    // ###################################	

    // Génération d'objet(s) METIER à partir de DAO : Contact de téléphone
	protected class ContactBackgroundTask extends AsyncTask<Object, Void, ArrayList<ContactUser>> {
		private int taskType;

		@Override
		protected ArrayList doInBackground(final Object... params) {
			ArrayList<ContactUser> contactsList = null;
			try {
				// taskType is written on the background thread and read in onPostExecute.
				// AsyncTask makes that write visible on the main thread.
				taskType = (Integer) params[0];
				
				contactsList = ActivityHelper.retrieveContacts(InviteActivity.this);
					
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Stays null when retrieval throws. postExecuteContactTask treats that the same as an
			// empty list.
			return contactsList;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactUser> contacts) {
			// ASYNCTASK POST EXECUTION
			postExecuteContactTask(taskType, contacts);
		}
	}
    // Appel de webservices REST 
	protected class BackgroundTask extends AsyncTask<Object, Void, HttpResponse> {
		// Object
		private int taskType;

		// Objects
		private View view = null;
		private String userUnfollowedId = null;
		
		@Override
		protected HttpResponse doInBackground(final Object... params) {
			HttpResponse response=null;
			try {
				// Parameter layout: [0] Integer task code, [1] Http request, optional [2] the
				// toggle View, optional [3] the unfollowed user id.
				taskType = (Integer) params[0];
				Http request = (Http) params[1];

				if (params.length > 2) {
					// Bouton follow/unfollow à mettre à jour
					view = (View)params[2];
				}
				// the member this request unfollows
				if (params.length > 3) userUnfollowedId = (String)params[3];

				// EXECUTION
				//    ---> onPostExecute
				response = request.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return response;
		}

		/**
		 * Runs on the main thread. It restores this task's unfollowed id before postExecuteTask
		 * reads the shared field.
		 */
		@Override
		protected void onPostExecute(HttpResponse response) {
			// ASYNCTASK POST EXECUTION
			if (userUnfollowedId != null) strUserUnfollowedId = userUnfollowedId;
			postExecuteTask(taskType, response, view);
		}
	}	  
    // Appel de webservices REST au fil de l''eau
	protected class FollowAllBackgroundTask extends AsyncTask<Object, Void, ArrayList<String> > {

		@Override
		protected ArrayList<String> doInBackground(final Object... params) {
			// Parameter layout: [0] the client, [1] the matched users. Requests are sent one after
			// another on this background thread.
			Renrora renrora = (Renrora) params[0];
			ArrayList<User> users = (ArrayList<User>) params[1];
			ArrayList<String> followedUsersIds = new ArrayList<String>();
			
			int i = 0;
			// ASYNCHRONEMETN : Followings begin to followers
			Iterator<User> iterator = users.iterator();
			while (iterator.hasNext()) {

				User user = iterator.next();
				
				// Api Request
				Http request = new Http();
				request.setUri("https://www.renrora.com/api/follows.xml");
				request.setAuth(renrora.getCurrentUser().getAuth());
				request.setMethod("POST");
				
				// Parameters
				Bundle b = new Bundle();
				b.putString("followed_user_id", user.getId());
				request.setParams(b);				
				
				
				Log.d(TAG, "HTTP REQUEST : "+request.getUri());
				
				// FOLLOWING !
				HttpResponse response = request.execute();
				if (response != null) {
					StatusLine s = response.getStatusLine();
					// Both 200 and 201 count as followed. With three users where the second gets
					// any other status, the returned list holds two ids.
					if (s.getStatusCode() == 201 || s.getStatusCode() == 200) {
						followedUsersIds.add(user.getId());
						i++;
					} 
							  
				}
				  

			}

			// Holds only the successfully followed ids, in request order, for
			// postExecuteFollowAllTask.
			return followedUsersIds;
		}

		@Override
		protected void onPostExecute(ArrayList<String> followedUsersIds) {
			// ASYNCTASK POST EXECUTION
			postExecuteFollowAllTask(followedUsersIds);
		}
	}	
	
}
