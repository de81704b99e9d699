package com.renrora.android.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;

import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.User;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chat screen with a single other user, identified by withUserId taken from the launching intent.
 */
public class DmsActivity extends RenroraListActivity{
	protected EditText etDmsBody;
	protected TableLayout tlDmsBtns;
	protected UserbarPartial userbar;
	public static String TAG = "DmsActivity";
	
	protected Dm dmCurrent;
	
	protected Button btnDmsDestroyConv;
	
	protected String withUserId;
	
	/**
	 * Set in the constructor, so these values hold before any lifecycle callback runs.
	 */
	public DmsActivity() {
		iMainLayout = R.layout.dms;
		mIntDmsList = R.id.llDmsListView;
		
		blChatMode = true;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        tlDmsBtns = (TableLayout) findViewById(R.id.tlDmsBtns);
        etDmsBody = (EditText) findViewById(R.id.etDmsBody);
        btnDmsDestroyConv = (Button) vMessageBar.findViewById(R.id.btnMessageBarDmsDestroyConv);
        
        // Lets the field handle the touch itself, then reveals the send and cancel buttons.
        // Returning true consumes the event.
        etDmsBody.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		v.onTouchEvent(event);
        		v.requestFocus();
        		Log.i("setOnTouchListener", "setOnTouchListener");
        		tlDmsBtns.setVisibility(View.VISIBLE);
        		return true;
        	}
        });
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
     
    	// Extras are required here: a launch without any extras fails on this line. "user" may be
    	// missing, in which case a placeholder User is shown until postExecuteDmsIndex takes one
    	// from the first message.
    	displayedUser = (User)	extras.getParcelable("user");

       	withUserId =	extras.getString("user_id");
       	
       	if (displayedUser != null) {
       		userbar = new UserbarPartial(this, displayedUser);
       		updateMessagebar();
       	} else {
       		userbar = new UserbarPartial(this, new User());
       	}
       	
       	userbar.display();
    }
	
	@Override
    public void onStart() {
		super.onStart();
		tlDmsBtns.setVisibility(View.GONE);
		
		// Juste après affichage de l'activité !
		rlLoading.setVisibility(View.VISIBLE);
		// Runs on every start, so returning to this screen reloads the conversation.
		taskDmsIndexWith(withUserId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
    public void displayDialogIfOk(){
    	// Pas de dialogue sur cet écran
    }
    
    public void updateMessagebar() {
    	tvMessageBar.setText(Html.fromHtml("Messages"));
    	btnDmsDestroyConv.setVisibility(View.VISIBLE);
    }
    
    /** UI METHODES ***************************************************************************************/
    public void onBtnDmsDestroyConvClicked(View b) {
    	// Deleting the conversation needs the other user's id. Before displayedUser is known, the
    	// click does nothing.
    	if (displayedUser != null) {
    		taskDmsDestroyConv(displayedUser.getId());
    	}
    }
    
    public void onBtnSubmitClicked(View b) {
		Log.i(TAG, "onBtnSubmitClicked");
    	
		// On récupère le message pour le poster !
		String strBody = etDmsBody.getText().toString(); 
		// The body has to be read before closeInput, which empties the field. The sent message is
		// added to the list only in postExecuteDmsCreate.
		Bundle params = new Bundle();
		params.putString("to_user_id", withUserId);
		params.putString("body", strBody);
		
		// On enlève le clavier
		closeInput(b);
		
		Http http = new Http("POST", "https://www.app-host.example/api/dms.xml", params, renrora.getCurrentUser().getAuth());
		new BackgroundTask().execute(ActivityHelper.DMS_CREATE, http);
		
		Toast t = Toast.makeText(getBaseContext(), "Envoi en cours...!", Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		t.show();
    }
    
    public void onBtnCancelClicked(View b) {
		Log.i(TAG, "onBtnCancelClicked");
    	closeInput(b);
    }
    
    // Destroy
    public void onBtnDmDestroyClicked(View b) {
 		Log.i(TAG, "onBtnDmDestroyClicked");
    	
    	// Kept so that postExecuteDmsDestroy removes this same object once the server confirms.
    	dmCurrent = (Dm) b.getTag();
    	taskDmsDestroy(dmCurrent);
    }

    
    /** UI METHODES ***************************************************************************************/
    
    
    
    
    public void closeInput(View b) {
    	etDmsBody.setText("");
    	dmsListView.requestFocus();
    	
    	tlDmsBtns.setVisibility(View.GONE);
		ActivityHelper.closeKeyboard(this, b);
    }
    
    //Callback
    @Override
    public void postExecuteDmsIndex(RenroraResponse response) {
    	Log.i(TAG, "postExecuteDmsIndex");
    	rlLoading.setVisibility(View.GONE);
    	// The page is reversed in place before use. Page 1 replaces the list, and later pages are
    	// appended after it.
    	ArrayList<Dm> dms = response.getDms();
    	
    	
    	if (dms != null && dms.size() > 0) {
    		// On inverse la liste car c'est une chat lists !!!
    		Collections.reverse(dms);

    		if (currentPageDms == 1) {
    			this.dms.clear();
    		}
    		
    		this.dms.addAll(dms);
    	} else {
    		Toast.makeText(this, "Pas de MP récupérées.", Toast.LENGTH_LONG).show();
    	}
    	
    	dmAdapter.notifyDataSetChanged();
    	registerForContextMenu(dmsListView);
    	
    	if (dms != null) {
    		dmsListView.setSelection(dms.size());
    	}
    	// A first message without a user makes getLogin throw. That exception is only logged, and
    	// the header keeps its previous text.
    	if (displayedUser == null && dms != null && dms.size() > 0) {
    		try {
    			displayedUser = this.dms.get(0).getUser();
    			userbar.setUser(displayedUser);
    			userbar.display();
    			tvMessageBar.setText((Html.fromHtml("Conversation avec <b>"+displayedUser.getLogin()+"</b>")));
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		
    	}
    	
    }
    
    //Callback
    @Override
    public void postExecuteDmsCreate(RenroraResponse response) {
    	// An empty error string is the success signal.
    	String strErrorsMessages = response.getErrorsMessagesString();
    	// Si pas d'erreur
    	if (strErrorsMessages.equals("")) {
    		// On ajoute le dm à la liste
    		Dm dmCreated = response.getFirstDm();
    		if (dmCreated != null) {
    			Log.d(TAG,"DM :"+dmCreated.toString());
    			// Appended at the end, which matches the reversed chat order.
    			dms.add(dmCreated);
    			// On refresh
    			dmAdapter.notifyDataSetChanged();
        		Toast t = Toast.makeText(getBaseContext(), "Message envoyé !", Toast.LENGTH_SHORT);
        		t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        		t.show();

        		dmsListView.setSelection(dms.size());
        		
    		} else {
    			Log.i(TAG, "dmCreated is null !");
        		Toast.makeText(getBaseContext(), "Problème lors de l'envoi du DM", Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		Toast.makeText(getBaseContext(), strErrorsMessages, Toast.LENGTH_LONG).show();
    	}
    }
    
    // Callback après Execution de la requête
	public boolean postExecuteDmsDestroy(RenroraResponse response) {
		// Local removal happens only when the parent reports success and a message was picked.
		boolean blOk = super.postExecuteDmsDestroy(response);
		if (blOk) {
			if (dmCurrent != null) {
				dms.remove(dmCurrent);
				dmAdapter.notifyDataSetChanged();
			}
		}
		
		return blOk;
	}
	
    public boolean postExecuteDmsDestroyConv(RenroraResponse response) {
    	boolean blOk = super.postExecuteDmsDestroyConv(response);
    	if (blOk) {
    		// Once the whole conversation is deleted, this screen has nothing to show and closes.
    		finish();
    	}
    	
    	return blOk;
    }
    
    public boolean postExecuteFollowsCreate(RenroraResponse response) {
    	boolean blOk = super.postExecuteFollowsCreate(response);
    	userbar.postExecuteFollowsCreate(blOk);
    	
    	return blOk;
    }
    
    public boolean postExecuteFollowsDestroy(RenroraResponse response) {
    	boolean blOk = super.postExecuteFollowsDestroy(response);
    	userbar.postExecuteFollowsDestroy(blOk);
    	
    	return blOk;
    }
	
	public boolean postExecuteUsersBlockCreate(RenroraResponse response) {
    	boolean blOk = super.postExecuteUsersBlockCreate(response);
    	userbar.postExecuteUsersBlockCreate(blOk);
    	
    	return blOk;
    }
	
	public boolean postExecuteUsersBlockDestroy(RenroraResponse response) {
    	boolean blOk = super.postExecuteUsersBlockDestroy(response);
    	userbar.postExecuteUsersBlockDestroy(blOk);
    	
    	return blOk;
    }
	
    /**
     * Does nothing until the other user's id is known.
     */
    public void refresh() {
    	if (withUserId != null) {
    		currentPageDms = 1;
        	dms.clear();

        	rlLoading.setVisibility(View.VISIBLE);
        	taskDmsIndexWith(withUserId);
    	}
    }

    @Override
    public void displayDm(final Context context, final Intent intent) {
    	Bundle extras = intent.getExtras();
    	
    	if (extras != null) {
        	String strDmId = extras.getString("dm_id");
        	String strUserId = extras.getString("user_id");
        	String strUserLogin = extras.getString("user_login");
        	String strBody = extras.getString("body");
        	String strUserAvatarMedium = extras.getString("user_avatar_medium");
        	String strCreatedAt = extras.getString("created_at");
        	
        	if (strDmId != null && withUserId != null && withUserId.equals(strUserId)) {
        		Dm newDm =  new Dm();
        		newDm.setUserId(strUserId);
        		newDm.setUserLogin(strUserLogin);
        		newDm.setUserAvatarMediumUrl(strUserAvatarMedium);
        		newDm.setBody(strBody);
        		newDm.setCreatedAt(strCreatedAt);
        		
        		dms.add(newDm);
        		dmAdapter.notifyDataSetChanged();
        		dmsListView.setSelection(dms.size());
        	  	
        		RenroraApplication waluuapp = (RenroraApplication) context.getApplicationContext();
        		
				debug("DmsActivity.displayDm() waluuapp.addDmDisplayed(dmId)");
    	    	String nid = "dms_"+strDmId;
				ActivityHelper.storeTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.DISPLAYED_PUSH_ID_FILE, nid);
				waluuapp.addDmDisplayed(strDmId);
        	} else {
        		debug("User_id not match !");
        		// Ce n'est pas le bon dm, on ne l'intercepte pas
        		super.displayDm(context, intent);
        	}
    		
    	}
    }
}
