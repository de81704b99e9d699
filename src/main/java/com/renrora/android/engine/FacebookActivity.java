/*
 * Shows a Facebook login and posts a text message, taken from the starting intent's "message"
 * extra, as a "stream.publish" request. onCreate builds the Facebook client and its async runner
 * from the app id, then asks at once for the "publish_stream" permission. The login result returns
 * through onActivityResult, which hands it to authorizeCallback so the SDK can finish the flow.
 * init registers mSessionListener with SessionEvents, so a successful login is saved through
 * SessionStore and a logout clears it. btnFacebookPostClicked sends the post on the async runner.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookActivity extends Activity {

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private TextView mText;
	private Handler mHandler;

	private LoginButton mLoginButton;
	private Context context;
	private SessionListener mSessionListener = new SessionListener();
	private String mMessage;
	private String[] mPermissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);
		
		Intent i = getIntent();
		Bundle args = i.getExtras();
		// The starting intent must carry extras holding a "message" string. btnFacebookPostClicked
		// later posts this value.
		mMessage = args.getString("message");

		mLoginButton = (LoginButton) findViewById(R.id.login);
		mText = (TextView) findViewById(R.id.txt);
		
		mFacebook = new Facebook(ActivityHelper.getFacebookAppId(this));
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		
		System.out.println("mFacebook.authorize");
		// Each callback of this dialog listener only logs the outcome. It does not call
		// SessionEvents, unlike LoginDialogListener.
		mFacebook.authorize(this, new String[] {"publish_stream"}, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				System.out.println("onComplete");
				
			}

			@Override
			public void onFacebookError(FacebookError e) {
				System.out.println("onFacebookError : " + e.getMessage() );
				
			}

			@Override
			public void onError(DialogError e) {
				System.out.println("onError");
				
			}

			@Override
			public void onCancel() {
				System.out.println("onCancel");
				
			}
		});
	}

	/**
	 * Convenience form that asks for the same single "publish_stream" permission as onCreate.
	 */
	public void init() {
		String[] permissions = new String[] {"publish_stream"};
		init(permissions);
	}
	
	/**
	 * Stores the permissions for later authorize calls (ButtonOnClickListener reuses
	 * mPermissions), registers mSessionListener for both login and logout events, and opens the
	 * login dialog only when the current session is not valid. The listener is added before
	 * authorize, so the SessionEvents calls made by LoginDialogListener reach it.
	 */
	public void init(String[] perms) {

		// client private member
		mPermissions = perms;

		mHandler = new Handler();

		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		if (!mFacebook.isSessionValid()) {
			System.out.println("!mFacebook.isSessionValid(");
			mFacebook.authorize(this, mPermissions, new LoginDialogListener());
		}
	}

	/**
	 * The SDK's login dialog reports its result here. authorizeCallback has to receive it to
	 * complete the pending authorize call and fire its DialogListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Runs on the async runner, so the network call stays off the UI thread. SampleRequestListener
	 * only logs the response.
	 */
	public void btnFacebookPostClicked(View v) throws FileNotFoundException, MalformedURLException, IOException {
		// facebook integration : post status on Facebook wall
		Bundle parameters = new Bundle();
		parameters.putString("method", "stream.publish");
		parameters.putString("message", mMessage);
		System.out.println("MESSAGE A POSTER : " + mMessage);
		mAsyncRunner.request(null, parameters, "POST", new SampleRequestListener(), null);

	}

	/**
	 * 
	 * Login Dialog Listener Class
	 * 
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

		/**
		 * Relays the dialog outcome to SessionEvents, so registered auth listeners hear of it. A
		 * dialog error, a Facebook error and a cancel are all reported as a login error with a
		 * message.
		 */
		public void onComplete(Bundle values) {
			System.out.println("SessionEvents.onLoginSuccess()");
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// A cancel has no error object, so a fixed text is passed as the failure reason.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * 
	 * Button click listener: logs a valid session or asks for authorization
	 * 
	 */
	private final class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// A valid session is only logged. Otherwise the login dialog opens with mPermissions,
			// which only init sets.
			if (mFacebook.isSessionValid()) {
				Log.d("FacebookActivity.ButtonOnClickListener", "session  valide !! ");
			} else {
				mFacebook.authorize(FacebookActivity.this, mPermissions, new LoginDialogListener());
			}

		}
	}

	/**
	 * 
	 * Session Events
	 * 
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			System.out.println("AUTH SUCCEED !!!!!!!!!!!!");
			// Saves the client's session state through SessionStore once login succeeds.
			SessionStore.save(mFacebook, FacebookActivity.this);
		}

		@Override
		public void onAuthFail(String error) {
			System.out.println("AUTH FAIL !!!!");
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			/**
			 * 
			 * clear the session
			 * 
			 */
			SessionStore.clear(FacebookActivity.this);

		}

		
	}

	/**
	 * Example authentication listener, showing the result in the UI.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			// Writes the login result into the txt view found in onCreate.
			mText.setText("You have logged in! ");
		}

		public void onAuthFail(String error) {
			mText.setText("Login Failed: " + error);
		}
	}

	/**
	 * Example logout Listener
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			mText.setText("Logging out...");
		}

		public void onLogoutFinish() {
			mText.setText("You have logged out! ");
		}
	}

	/**
	 * Example request listener
	 */
	public class SampleRequestListener extends BaseRequestListener {
		/**
		 * Only logs the raw response text.
		 */
		public void onComplete(final String response, final Object state) {
			System.out.println("FB  RESPONSE : " + response);
		}
	}

}
