/*
 * Lets the signed-in user edit their profile (gender, birthday, location, login, bio, avatar) and
 * change their password. onCreate takes the current user from the shared Renrora session and fills
 * the form. The date picker writes mYear/mMonth/mDay and then the birthday text, and the image
 * picker stores a file path in mStrImageUri. Submit puts a resource and a params Bundle on the
 * shared renrora object, then UsersUpdate calls renrora.put() off the UI thread and passes
 * postExecute an error string, where empty means success. Password changes go from a dialog to
 * taskUsersUpdatePassword, whose result comes back through postExecuteUsersUpdatePassword.
 */
package com.renrora.android.engine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.User;

import java.util.Calendar;

/*
 * Cette classe gère la mise à jour des données du joueur
 * et hérite de la classe RenroraActivity permettant ainsi d'accéder
 * à renrora, et donc de récupérer l'utilisateur courant. 
 */
public class UserEditActivity extends RenroraActivity {
	public static String TAG = "UserEditActivity";
	private Renrora renrora;
	private User currentUser;
	private TextView tvAvatar, tvFirstName, tvBirthday, tvLocation;
	private EditText etLocation, etLogin, etFirstName, etLastName, etBio;
	private RadioButton rbMale, rbFemale;
	private Button btnSubmit;
	public static final int CODE = 100;
	private int mYear, mMonth, mDay;
	/**
	 * Empty means no avatar was picked; onActivityResult fills it with a file path, and submit
	 * sends "avatar" only when it is non-empty.
	 */
	public String mStrImageUri = "";
	/**
	 * Kept so that postExecuteUsersUpdatePassword can put the typed password on the user returned
	 * after the change.
	 */
	public String mNewPassword = "";
	public Uri mUri;
	/**
	 * Read from the launching intent's extras; after a successful save a non-null screen1 makes
	 * the activity open InviteActivity.
	 */
	protected String screen1;
	protected String screen2;
	/**
	 * Links showDialog in llUserBirthdayClicked to the matching case in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 10;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// m is zero-based as DatePicker gives it; updateDisplay adds 1 when it writes the text.
		public void onDateSet(DatePicker view, int y, int m, int d) {
			mYear = y;
			mMonth = m;
			mDay = d;
			updateDisplay();
		}
	};

	public UserEditActivity() {
		super();
		// Set in the constructor so the value is already in place when super.onCreate runs.
		this.iMainLayout = R.layout.user_edit;// definit le layout de la classe
												// RenroraActivity
	}

	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		renrora = this.getRenrora();

		// May be null with no session, and then displayFromUser leaves the form empty.
		currentUser = renrora.getCurrentUser();

		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				screen1 = b.getString("screen1");
				screen2 = b.getString("screen2");
			}
		}

		tvAvatar = (TextView) findViewById(R.id.tvUserEditAvatar);
		tvBirthday = (TextView) findViewById(R.id.tvUserBirthday);
		etLocation = (EditText) findViewById(R.id.etUserEditLocation);
		etLogin = (EditText) findViewById(R.id.etUserEditLogin);
		etBio = (EditText) findViewById(R.id.etUserEditBio);
		rbMale = (RadioButton) findViewById(R.id.rbUserEditMale);
		rbFemale = (RadioButton) findViewById(R.id.rbUserEditFemale);
		btnSubmit = (Button) findViewById(R.id.btnUserEditSubmit);

		// default date for the picker: January 1st, twenty years ago
		final Calendar c = Calendar.getInstance();
		// Month index 0 is January because Calendar months are zero-based, so the picker opens on
		// the first day of the year twenty years before the current one.
		mYear = c.get(Calendar.YEAR) - 20;
		mMonth = 0;
		mDay = 1;

		displayFromUser();

	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * showDialog makes the activity call onCreateDialog, which builds the picker from the current
	 * mYear/mMonth/mDay.
	 */
	public void llUserBirthdayClicked(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	public void displayFromUser() {
		if (currentUser != null) {
			// When the user is neither male nor female, no radio button is checked, and submit is
			// refused until one is chosen.
			if (currentUser.isMale()) {
				rbMale.setChecked(true);
			} else if (currentUser.isFemale()) {
				rbFemale.setChecked(true);
			}
			tvBirthday.setText(new StringBuilder().append(mMonth + 1)
					.append("-").append(mDay).append("-").append(mYear)
					.append(" "));
			// The stored birthday string is shown as it is, and it is sent back unchanged unless
			// the picker replaces it.
			tvBirthday.setText(currentUser.getBirthday());
			etLocation.setText(currentUser.getLocation());
			etLogin.setText(currentUser.getLogin());
			etBio.setText(currentUser.getBio());
		}
	}

	// updates the date in the TextView
	public void updateDisplay() {
		// Builds year-month-day with zero padding: month index 4 and day 7 give "-05-07" after the
		// year.
		tvBirthday.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-").append((mMonth + 1) < 10 ? "0" : "")
				.append(mMonth + 1).append("-").append((mDay < 10) ? "0" : "")
				.append(mDay));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID is handled; any other id gets null and no dialog.
		switch (id) {
		case DATE_DIALOG_ID:
			// Android calls onCreateDialog once per id for managed dialogs, so reopening the
			// picker reuses this dialog and keeps the last date chosen.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	public void onBtnUserEditPasswordClicked(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflates the layout that holds both password fields; the view is final so the OK
		// listener can read it.
		final View dial = View.inflate(this,
				R.layout.dialog_users_change_password, null);

		builder.setView(dial);
		builder.setTitle("Changement du mot de passe");
		builder.setMessage(
				"Entrez votre ancien mot de passe puis le nouveau et validez.")
				.setNegativeButton("Annuler",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Log.d(TAG,
										"onBtnUsersForgotPasswordNew OK clicked");
								ActivityHelper.closeKeyboard(
										UserEditActivity.this,
										dial);

								EditText oldPassword = (EditText) dial
										.findViewById(R.id.etUsersOldPassword);
								EditText newPassword = (EditText) dial
										.findViewById(R.id.etUsersNewPassword);

								String oldPass = oldPassword.getText()
										.toString();
								String newPass = newPassword.getText()
										.toString();

								// Both fields must be non-empty, otherwise a toast is shown and no
								// request goes out.
								if (oldPass.length() > 0 && newPass.length() > 0) {
									// Stored before the task starts because the result callback
									// reads it.
									mNewPassword = newPass;
									taskUsersUpdatePassword(
											renrora.getCurrentUser(),
											oldPass, newPass);
								} else {
									Toast.makeText(
											UserEditActivity.this,
											"Veuillez renseigner l'ancien et le nouveau mot de"
													+ " passe", Toast.LENGTH_LONG).show();
								}
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public void onBtnSubmitClicked(View view) {
		// on récupère les valeurs saisies
		if (renrora.isSessionValid()) {
			String location = etLocation.getText().toString();
			String login = etLogin.getText().toString();
			String bio = etBio.getText().toString();
			String birthday = tvBirthday.getText().toString();
			String gender = null;
			// gender stays null when neither button is checked, and the check below relies on
			// that.
			if (rbMale.isChecked())
				gender = "m";
			if (rbFemale.isChecked())
				gender = "f";

			// Gender and birthday are required; the birthday is empty only if tvBirthday has no
			// text.
			if (gender == null || birthday.length() == 0) {
				Toast.makeText(this, // context
						"Le Genre (sexe) et la Date de naissance sont obligatoire",
						Toast.LENGTH_LONG).show();// message // toast duration
			} else {
				// on grise le bouton, on lance l'enregistrement
				btnSubmit.setEnabled(false);
				// The button stays disabled to stop double submits until postExecute turns it back
				// on.
				btnSubmit.setText("Envoi en cours...");
				// put() in UsersUpdate reads the resource and params that are set here on the
				// shared renrora object, so both must be in place before execute.
				renrora.setResource(Renrora.getUriUser(renrora.getCurrentUser()
						.getId()));
				Bundle params = new Bundle();
				// Location and bio are always sent, even when empty, while login, birthday and
				// avatar are sent only when non-empty.
				params.putString("location", location);
				if (!login.equals(""))
					params.putString("login", login);
				params.putString("bio", bio);
				if (gender != null)
					params.putString("gender", gender);
				if (!birthday.equals(""))
					params.putString("birthday", birthday);
				if (!mStrImageUri.equals(""))
					params.putString("avatar", mStrImageUri);
				System.out.println("mStrImageUri=" + mStrImageUri);
				renrora.setParams(params);
				// With no connection the button is restored and nothing is sent, but the resource
				// and params stay set on renrora.
				if (ActivityHelper.checkConnexion(this)) {
					new UsersUpdate().execute();
				} else {
					btnSubmit.setEnabled(true);
					btnSubmit.setText("Envoyer");
				}
			}

		} else {
			Toast.makeText(this, // context
					"Connectez-vous d'abord depuis l'onglet Moi",
					Toast.LENGTH_LONG).show();// message // toast duration
		}
	}

	public void btnUserEditAvatarClicked(View v) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled picks are ignored, and the previous mStrImageUri is
		// kept.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mUri = data.getData();
			if (mUri != null) {
				String scheme = mUri.getScheme();
				// A content URI is resolved to a file path through the MediaStore DATA column,
				// while a file URI gives its path directly; other schemes leave mStrImageUri
				// unchanged.
				if (scheme.equals("content")) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(mUri, proj, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// A null column becomes "" so it counts as no image and gets the error
						// text below.
						mStrImageUri = cursor.isNull(column_index) ? "" : cursor.getString(column_index);
						if (mStrImageUri != null && !mStrImageUri.equals("")) {
							tvAvatar.setVisibility(View.VISIBLE);
							tvAvatar.setText("image récupérée, cliquez sur le bouton envoyer.");
						} else {
							tvAvatar.setVisibility(View.VISIBLE);
							tvAvatar.setText("Problème image NON récupérée, veuillez recommencer");
						}
					}
				} else if (scheme.equals("file")) {
					// On this path tvAvatar is not updated, so no message appears.
					mStrImageUri = mUri.getPath();
				}
			}
		}
	}

	/**
	 * Called on the UI thread by UsersUpdate; an empty response means success, and any other text
	 * is shown as the error.
	 */
	public void postExecute(String response) {

		Log.i(this.getClass().getName(), response);

		// on style à nouveau le bouton pour rendre le click possible
		// et on change le texte du bouton
		btnSubmit.setEnabled(true);
		btnSubmit.setText("Envoyer");

		if (response.equals("")) {

			Toast.makeText(this, // context
					"Envoi terminé, Merci !", Toast.LENGTH_SHORT).show();

			// On signale le succès à l'activité appelante
			setResult(RESULT_OK);

			// on sauvegarde les valeurs saisies
			String location = etLocation.getText().toString();
			String login = etLogin.getText().toString();
			String birthday = tvBirthday.getText().toString();

			// Copies the submitted values onto currentUser before saveSession persists the
			// session.
			currentUser.setLocation(location);
			if (!login.equals(""))
				currentUser.setLogin(login);
			if (rbMale.isChecked())
				currentUser.setGender("m");
			if (rbFemale.isChecked())
				currentUser.setGender("f");
			if (!birthday.equals(""))
				currentUser.setBirthday(birthday);

			renrora.saveSession(this);

			Intent intent = new Intent(UserEditActivity.this, InviteActivity.class);
			Bundle bundle = new Bundle();
			// Goes on to InviteActivity only when screen1 was given; if screen2 was given, it is
			// passed on as "follow" whatever its value.
			if (screen1 != null) {
				intent.putExtra("screen1", screen1);
				if (screen2 != null) {
					intent.putExtra("screen2", "follow");
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}

			// Runs on every success, whether or not InviteActivity was started.
			finish(); // close the view
		} else {
			Toast.makeText(this, // context
					response, Toast.LENGTH_LONG).show();// message // toast
														// duration
		}

	}

	/**
	 * Always returns true; success is an empty error string from the response.
	 */
	@Override
	public boolean postExecuteUsersUpdatePassword(
			RenroraResponse response) {
		boolean ret = true;
		String message = "Mot de passe changé !";
		String errorMessage = response.getErrorsMessagesString();
		if ( errorMessage.equals("") ) {

			User user = response.getFirstUser();
			if (user != null) {
				// Puts the typed password on the returned user before that user becomes the
				// current one and the session is saved.
				if (mNewPassword.length() > 0)
					user.setPassword(mNewPassword);
				this.renrora.setCurrentUser(user);
				this.renrora.saveSession(this);
				Log.d(TAG, "User from xml : " + user);
			}
			else {
				Log.e(TAG,
						"postExecuteUsersUpdatePassword user is null");
			}
		}
		else {
			message = errorMessage;
		}
		// Shows the success text or the server's error text.
		Toast.makeText( getBaseContext(), message, Toast.LENGTH_SHORT).show();
		return ret;
	}

	/**
	 * Runs the PUT off the UI thread and returns "" on success or a message to show.
	 */
	private class UsersUpdate extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {

			RenroraResponse response = renrora.put();
			String ret = "";
			if (response != null) {
				// A failed parse gets the same connection message as a null response.
				boolean parseOk = response.parse();
				if (parseOk) {
					User u = response.getFirstUser();
					if (u != null) {
						User cu = renrora.getCurrentUser();
						// Keeps the stored password on the new user object before it replaces the
						// current user.
						u.setPassword(cu.getPassword());
						renrora.setCurrentUser(u);
						renrora.saveSession(UserEditActivity.this);
					} else {
						// The response parsed but held no user, so its error messages become the
						// result.
						ret = response.getErrorsMessagesString();
					}
				} else {
					ret = "Problème de connexion. Veuillez rééssayer plus tard, de préférence "
							+ "connecté en wifi.";
				}
			} else {
				ret = "Problème de connexion. Veuillez rééssayer plus tard, de préférence "
						+ "connecté en wifi.";
			}
			return ret;
		}

		protected void onPostExecute(String response) {
			UserEditActivity.this.postExecute(response);
		}
	}

}
