/*
 * Sends the typed login, password and email as a POST to the users API on a background task. In
 * onPostExecute it shows a connection error, shows the server's error messages, or, when a user
 * comes back without errors, stores that user with the typed password as the current user of the
 * shared Renrora client, saves the session and closes the screen.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.api.Http;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.User;

import org.apache.http.HttpResponse;

/**
 * Creates a Renrora account, then logs it in.
 */
public class SignUpActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "SignUpActivity";
	protected EditText etLogin;
	protected EditText etPassword;
	protected EditText etEmail;
	protected TextView tvResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_tab);

		etLogin = (EditText) findViewById(R.id.etLogin);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvResponse = (TextView) findViewById(R.id.tvResponse);
		((Button) findViewById(R.id.paramButton)).setOnClickListener(this);
	}

	public void onClick(View v) {
		Bundle params = new Bundle();
		// Login and email are trimmed, but the password is sent exactly as typed, so leading or
		// trailing spaces stay part of it.
		params.putString("login", etLogin.getText().toString().trim());
		params.putString("password", etPassword.getText().toString());
		params.putString("email", etEmail.getText().toString().trim());
		tvResponse.setText("Création du compte...");
		new UsersCreate().execute(new Http("POST", "https://www.social-network.example/api/users.xml", params, null));
	}

	private class UsersCreate extends AsyncTask<Http, Void, RenroraResponse> {
		@Override
		protected RenroraResponse doInBackground(Http... https) {
			// A null HttpResponse means no answer was had; it reaches onPostExecute as null, which
			// shows the connection error.
			HttpResponse httpResponse = https[0].execute();
			if (httpResponse == null) return null;
			RenroraResponse response = new RenroraResponse(httpResponse);
			response.parse();
			return response;
		}

		@Override
		protected void onPostExecute(RenroraResponse response) {
			if (response == null) {
				tvResponse.setText("Erreur de connexion");
			}
			else if (!response.getErrorsMessagesString().equals("") || response.getFirstUser() == null) {
				tvResponse.setText(response.getErrorsMessagesString());
			}
			else {
				User user = response.getFirstUser();
				// The password is taken again from the field instead of from the response and kept
				// on the user, so the saved session can authenticate later.
				user.setPassword(etPassword.getText().toString());
				Renrora renrora = RenroraTabActivity.getRenrora(getBaseContext());
				renrora.setCurrentUser(user);
				// Writes the session to storage right away, so the new account stays logged in
				// after a restart.
				renrora.saveSession(SignUpActivity.this);
				Toast.makeText(getBaseContext(), "Bienvenue sur le réseau Renrora " + user.getLogin(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
