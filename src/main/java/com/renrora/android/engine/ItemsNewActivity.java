package com.renrora.android.engine;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.api.ApiHelpers;
import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Item;

import java.util.ArrayList;

/**
 * Form for creating a new item. The visible fields and the required ones depend on the isMagic,
 * isPicture, isQuote and isLink flags. The form can also be opened by an Android share action.
 */
public class ItemsNewActivity extends RenroraActivity {

	public static final String TAG = "ItemNewActivity";
	public Uri uri;
	public String strImageUri = "";

	/*
	 * UI components
	 */
	private TextView tvItemsNewMainTitle;
	private TextView tvItemsNewImageInfo;
	private TextView tvItemsNewTitle;
	private TextView tvItemsNewImage;
	private TextView tvItemsNewUrl;
	private TextView tvItemsNewBody;
	private TextView tvItemsNewCounter;
	private EditText etItemsNewTitle;
	private EditText etItemsNewUrl;
	private EditText etItemsNewBody;
	private EditText etItemsNewTags;
	private Button btnItemsNewImage;
	private Button btnItemsNewSubmit;
	private ProgressBar pbItemsNewLoading;
	private CheckBox cbItemsNewFacebook;

	/**
	 * The layout is chosen here, before onCreate, so it is already set when super.onCreate runs.
	 */
	public ItemsNewActivity(){
		iMainLayout=R.layout.item_new;
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get the UI elements
		tvItemsNewMainTitle=(TextView)this.findViewById(R.id.tvItemsNewMainTitle);
		pbItemsNewLoading=(ProgressBar)findViewById(R.id.pbItemsNewProgress);
		tvItemsNewTitle=(TextView)findViewById(R.id.tvItemsNewTitle);
		etItemsNewTitle=(EditText)findViewById(R.id.etItemsNewTitle);
		tvItemsNewImage=(TextView)findViewById(R.id.tvItemsNewImage);
		btnItemsNewImage=(Button)findViewById(R.id.btnItemsNewImage);
		tvItemsNewImageInfo=(TextView)findViewById(R.id.tvItemsNewImageInfos);
		tvItemsNewUrl=(TextView)findViewById(R.id.tvItemsNewUrl);
		etItemsNewUrl=(EditText)findViewById(R.id.etItemsNewUrl);
		tvItemsNewBody=(TextView)findViewById(R.id.tvItemsNewBody);
		tvItemsNewCounter=(TextView)findViewById(R.id.tvItemsNewCounter);
		etItemsNewBody=(EditText)findViewById(R.id.etItemsNewBody);
		etItemsNewTags=(EditText)findViewById(R.id.etItemsNewTagNames);
		btnItemsNewSubmit=(Button)findViewById(R.id.btnItemsNewSubmit);
		cbItemsNewFacebook=(CheckBox)findViewById(R.id.cbItemsNewFacebook);

		// make sure some ui items are hidden
		pbItemsNewLoading.setVisibility(View.INVISIBLE);
		tvItemsNewCounter.setVisibility(View.GONE);

		// Defaults to true the first time. The checkbox is hidden, but its value is still saved
		// again on submit.
		boolean checkCbFb = ActivityHelper.getBooleanPreference(this ,"settings", "auto_share_fb", true);
		cbItemsNewFacebook.setChecked(checkCbFb);

		cbItemsNewFacebook.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();

		/*
		 * get the parameters passed to this intent.
		 * Normally this intent is called whenever there's a "share" action in
		 * the android system (normally when an image is shared or when a url is shared
		 * e.g. from an android browser).
		 * This intent accepts three parameters :
		 * - android.intent.extra.STREAM (for the URI)
		 * - android.intent.extra.TEXT	 (for the text)
		 * - android.intent.extra.TITLE	 (for the title)
		 */

		Intent intent = getIntent();
		if(intent!=null){

			Bundle b = intent.getExtras();
			if(b!=null){
				uri = (Uri)b.get(Intent.EXTRA_STREAM);
				CharSequence text = b.getCharSequence(Intent.EXTRA_TEXT);
				CharSequence title = b.getCharSequence(Intent.EXTRA_TITLE);

				Log.d(TAG,"URI (stream) ! "+uri);
				Log.d(TAG,"TEXT ! "+text);
				Log.d(TAG,"TITLE ! "+title);

				if(uri!=null){

					// if the user shared an image with android using
					// this app

					System.out.println("URI ==> "+uri.toString());
					try {

						String[] proj = { MediaStore.Images.Media.DATA };
						// Any failure here, such as a null cursor or a missing column, is caught
						// below and leaves strImageUri empty.
						Cursor cursor =  managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						// A null column value becomes "", which the check below treats as no
						// image.
						strImageUri = cursor.isNull(column_index) ? "" : cursor.getString(column_index);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(strImageUri!=null && !strImageUri.equals("")){
						Log.i(TAG, "Image uri !!!: " + strImageUri);
						tvItemsNewImageInfo.setText("image récupérée");
					}else{
						Toast.makeText(this, "Impossible de récupérer l'image partagée.", Toast.LENGTH_LONG).show();
					}

				}else{
					// when the user shared a url with some text (or not) with this app

					if(title!=null){
						if(title.length()>0){
							etItemsNewTitle.setText(title);
							if(isQuote){
								// for quotes also fill in the body
								etItemsNewBody.setText(title);
							}
						}
					}

					// check whether the text contains an url or not
					// in that case, extract the url and the text and
					// fill in the "url" field of this activity
					if(text!=null){
						if(text.length()>0){
							ArrayList<String> textAndUrl = ApiHelpers.extractUrlFromString(text.toString());
							// As used here, index 1 holds the URL found in the text and index 0
							// holds the rest of the text.
							if(textAndUrl.get(1)!=null && textAndUrl.get(1).length()>0){
								etItemsNewUrl.setText(textAndUrl.get(1));

								// for a 'link-like' its better
								// 'auto complete' with the body
								// as link
								if(isLink){
									etItemsNewBody.setText(textAndUrl.get(0));
								}
							}
						}
					}
				}
				// the shared content fills the form once, not again when coming back from the image picker
				intent.replaceExtras((Bundle)null);
			}
		}

		// Runs after the shared content is applied, so the visible fields match the current
		// service type.
		refresh();
	}

	@Override
	public void onBtnItemsNewClicked(View view){
		// override the 'onBtnItemsNewClicked' method from RenroraActivity
		// in order to override default 'redirect' since this activity
		// is the new item activity
		//
		// Do Nothing !
	}

	public void onBtnItemImageClicked(View view){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Request code 1 is the one onActivityResult checks for the picked image.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				uri = data.getData();
				if(uri!=null){

					// resolve the file path depending on the uri scheme
					String scheme = uri.getScheme();
					// A content URI needs a MediaStore query to get a file path; a file URI
					// already carries the path.
					if(scheme.equals("content")){

						// content uri: query the file path
						String [] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor =  managedQuery(uri, proj, null, null, null);

						if (cursor != null && cursor.moveToFirst()){
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							strImageUri = cursor.isNull(column_index) ? "" : cursor.getString(column_index);
							System.out.println("Image uri : " + strImageUri);
						}
					}else if(scheme.equals("file")){
						strImageUri = uri.getPath();
					}

					// For any other scheme, strImageUri keeps its previous value.
					if(!strImageUri.equals("")){

						tvItemsNewImageInfo.setText("image récupérée");
					}
				}
			}

		}
	}

	public void onBtnItemNewSubmitClicked(View view){
		String title = etItemsNewTitle.getText().toString();
		String url = etItemsNewUrl.getText().toString();
		String body = etItemsNewBody.getText().toString();
		String tagNames = etItemsNewTags.getText().toString();
		boolean isCbFbChecked = cbItemsNewFacebook.isChecked();

		// add some preferences
		ActivityHelper.addBooleanPreference(this, "settings", "auto_share_fb", isCbFbChecked);

		if(checkConnexion()){
			// Required fields: a quote needs a body and a link needs a URL. A magic item needs an
			// image or both title and body. Any other type needs an image.
			if(checkSession()){
				// check the user inputs
				if((strImageUri.equals("") && !isQuote && !isLink && (!isMagic || title.equals("") || body.equals(""))) || (isQuote && body.equals("")) || (isLink && url.equals(""))){

					// the user has not filled some required informations
					Toast.makeText(this, "Renseignez d'abord tous les champs obligatoire *.", Toast.LENGTH_LONG).show();
				}else{

					// disable the submit button and display a loading wheel
					// while the request is sent
					btnItemsNewSubmit.setEnabled(false);
					// The button stays disabled until postExecuteItemsCreate, so the item cannot
					// be submitted twice while the request runs.
					btnItemsNewSubmit.setText("Envoi en cours...");
					pbItemsNewLoading.setVisibility(View.VISIBLE);

					// build the renrora params

					Bundle params = new Bundle();

					if(!strImageUri.equals("")){
						params.putString("image",strImageUri);
					}
					if(!title.equals("")){

						// For links the title is sent as link_title; for all other types it is
						// sent as title.
						if(isLink){
							params.putString("link_title",title);
						}else{
							params.putString("title",title);
						}

					}
					if(!url.equals("")){
						params.putString("link_url",url);
					}
					if(!body.equals("")){
						params.putString("body",body);
					}

					if(!tagNames.equals("")){
						params.putString("tag_names", tagNames);
					}
					params.putString("from", renrora.getFrom());
					Http task = new Http("POST", "https://"+renrora.getCurrentService().getHost()+"/api/items.xml",
							params, renrora.getCurrentUser().getAuth());

					new BackgroundTask().execute(ActivityHelper.ITEMS_CREATE, task);
				}
			}
		}

	}


	// textwatcher

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

			// Characters left out of 140. For example, 150 typed characters give -10, shown in
			// red.
			int ret = 140 - s.length();
			if(ret<0){
				tvItemsNewCounter.setTextColor(getResources().getColor(R.color.red));
			}else{
				tvItemsNewCounter.setTextColor(getResources().getColor(R.color.grey));
			}
			tvItemsNewCounter.setText(ActivityHelper.pluralize(ret,"%d caractère restant","%d caractères restant"));
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void refresh(){
		Log.i(TAG,"refresh()");

		tvItemsNewMainTitle.setText("Créer un(e) "+renrora.getCurrentService().getItemName());

		// set the defaults and hide some ui items

		btnItemsNewImage.setVisibility(View.GONE);
		tvItemsNewImage.setVisibility(View.GONE);
		tvItemsNewTitle.setVisibility(View.GONE);
		etItemsNewTitle.setVisibility(View.GONE);
		tvItemsNewUrl.setVisibility(View.GONE);
		etItemsNewUrl.setVisibility(View.GONE);

		if(isMagic){

			tvItemsNewImage.setText("Image");
			tvItemsNewTitle.setText("* Titre");
			tvItemsNewBody.setText("* Localisation");

			btnItemsNewImage.setVisibility(View.VISIBLE);
			tvItemsNewImage.setVisibility(View.VISIBLE);
			tvItemsNewTitle.setVisibility(View.VISIBLE);
			etItemsNewTitle.setVisibility(View.VISIBLE);

		}else if(isPicture){
			btnItemsNewImage.setVisibility(View.VISIBLE);
			tvItemsNewImage.setVisibility(View.VISIBLE);
			tvItemsNewTitle.setVisibility(View.VISIBLE);
			etItemsNewTitle.setVisibility(View.VISIBLE);

		}else if(isQuote){
			String labelRequired = getResources().getString(R.string.label);
			tvItemsNewBody.setText("* "+labelRequired);

			// show the 140 characters body counter
			// for the service with id 28
			if(renrora.getCurrentService().getId()==28){
				tvItemsNewCounter.setVisibility(View.VISIBLE);
				etItemsNewBody.addTextChangedListener(mTextEditorWatcher);
			}

		}else if(isLink){
			tvItemsNewUrl.setVisibility(View.VISIBLE);
			etItemsNewUrl.setVisibility(View.VISIBLE);
			tvItemsNewTitle.setVisibility(View.VISIBLE);
			etItemsNewTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void postExecuteItemsCreate(RenroraResponse renroraResponse) {
		super.postExecuteItemsCreate(renroraResponse);

		// An empty error string means success, and only then is the activity closed.
		String result = renroraResponse.getErrorsMessagesString();

		// reset the UI components
		pbItemsNewLoading.setVisibility(View.INVISIBLE);
		btnItemsNewSubmit.setEnabled(true);
		btnItemsNewSubmit.setText("Envoyer");

		Item i = renroraResponse.getFirstItem();
		if(i!=null){
			Log.d(TAG, i.toString());
		}

		// if there's no error => close this activity
		if(result.equals("")){
			closeActivity();
		}


	}

}
