/*
 * Screen for writing a private message. It fills the recipient field from the optional
 * "toUserLogin" intent extra, and shows the button table once the body field is touched. On submit
 * it posts the recipient login and body as a POST request run on a background task.
 * postExecuteDmsCreate handles the reply: it closes the screen with RESULT_OK when the error
 * string is empty, and otherwise shows the errors in a long toast.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.Toast;

import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;

public class DmsNewActivity extends RenroraActivity{
	protected EditText etDmNewToUserLogin;
	protected EditText etDmsBody;

	protected TableLayout tlDmsBtns;
	
	public static String TAG = "DmNewActivity";
	
	public DmsNewActivity() {
		iMainLayout = R.layout.dm_new;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        tlDmsBtns = (TableLayout) findViewById(R.id.tlDmsBtns);
        etDmNewToUserLogin =  (EditText) findViewById(R.id.etDmNewToUserLogin);
        etDmsBody = (EditText) findViewById(R.id.etDmsBody);
        etDmsBody.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		// Returning true consumes the touch, so the field's own handler is called first to
        		// keep normal cursor placement and focus.
        		v.onTouchEvent(event);
        		v.requestFocus();
        		tlDmsBtns.setVisibility(View.VISIBLE);
        		return true;
        	}
        });
        
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
        	String strToUserLogin = b.getString("toUserLogin");
        	if (strToUserLogin != null) {
        		etDmNewToUserLogin.setText(strToUserLogin);
        	}
        }
    }
	
	@Override
    public void onStart() {
		super.onStart();
	}
    
    /** UI METHODES ***************************************************************************************/
    public void onBtnSubmitClicked(View b) {
		Log.i(TAG, "onBtnSubmitClicked");
    	
		String strToUserLogin = etDmNewToUserLogin.getText().toString();
		// Only one leading @ is stripped: "@bob" becomes "bob", while "@@bob" becomes "@bob".
		if (strToUserLogin.startsWith("@")) {
			strToUserLogin = strToUserLogin.substring(1);
		}
		
		// On récupère le message pour le poster !
		String strBody = etDmsBody.getText().toString(); 
		// The body was read into strBody above, before closeInput clears the field, so that order
		// must be kept.
		Bundle params = new Bundle();
		params.putString("to_user_login", strToUserLogin);
		params.putString("body", strBody);
		
		// On enlève le clavier
		closeInput(b);
		
		// getCurrentUser() must be non-null here, since its auth is read without a check.
		Http http = new Http("POST", "https://www.app-host.example/api/dms.xml", params, renrora.getCurrentUser().getAuth());
		new BackgroundTask().execute(ActivityHelper.DMS_CREATE, http);
    }
    
    public void onBtnCancelClicked(View b) {
		Log.i(TAG, "onBtnCancelClicked");
    	closeInput(b);
    }
    
    /** UI METHODES ***************************************************************************************/
    
    public void closeInput(View b) {
    	// Cancel also discards the typed body, not just the keyboard.
    	etDmsBody.setText("");
		ActivityHelper.closeKeyboard(this, b);
    }
    
    public void onBtnServicesClicked(View b) {
    	// Outside mashup mode the services button only closes this screen.
    	if (!isMashup) {
    		finish();
    	} else {
    		super.onBtnServicesClicked(b);
    	}
    }
    
    //Callback
    @Override
    public void postExecuteDmsCreate(RenroraResponse response) {
    	String strErrorsMessages = response.getErrorsMessagesString();
    	// Si pas d'erreur
    	if (strErrorsMessages.equals("")) {
    		Toast.makeText(getBaseContext(), "Message envoyé !", Toast.LENGTH_SHORT).show();
    		setResult(RESULT_OK);
                finish();
    	} else {
    		Toast.makeText(getBaseContext(), strErrorsMessages, Toast.LENGTH_LONG).show();
    	}
    }

}
