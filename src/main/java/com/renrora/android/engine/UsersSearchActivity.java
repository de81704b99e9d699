/*
 * Presents a member search form and turns the chosen criteria into a query string for a user list
 * screen. The age spinner callback and the gender checkbox handler store their criteria in string
 * fields as the user acts, while location and free text are read only at submit.
 * onBtnSubmitClicked first checks the session and the current user's own profile. An incomplete
 * profile opens the profile editor instead of searching; otherwise it builds the parameters and
 * starts UsersIndexListActivity with the host, API resource, parameters and a message.
 */
package com.renrora.android.engine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class UsersSearchActivity extends RenroraActivity implements AdapterView.OnItemSelectedListener {

	/* Champs du formulaire de recherche */
	protected CheckBox cbGenderM;
	protected CheckBox cbGenderF;
	protected EditText etLocation;
	protected EditText etQ;
	protected Spinner spAges;

	/* Variables pour stocker notre recherche */
	protected String gender="";
	/**
	 * An empty string means no filter for that criterion; all of them start empty, so submit adds
	 * nothing for criteria left unset.
	 */
	protected String ageStart="";
	protected String ageEnd="";
	protected String location="";
	protected String q="";

	/**
	 * Stores the layout resource in the inherited iMainLayout field at construction time, before
	 * any lifecycle callback runs.
	 */
	public UsersSearchActivity() {
		super();
		iMainLayout = R.layout.users_search;
	}
	
	@Override
	public void uiMapping(){
		super.uiMapping();
        
        // Spinner AGES
        spAges = (Spinner) findViewById(R.id.spUsersSearchAges);
        // This activity is the spinner's selection listener; the adapter entries come from
        // R.array.ages_choice, and their positions must line up with the cases in onItemSelected.
        spAges.setOnItemSelectedListener(this);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        											R.array.ages_choice, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spAges.setAdapter(adapter);
        
        // CheckBox Gender
        cbGenderM = (CheckBox) findViewById(R.id.cbUsersSearchGenderM);
        cbGenderF = (CheckBox) findViewById(R.id.cbUsersSearchGenderF);
        
        // Localisation
        etLocation = (EditText) findViewById(R.id.etUsersSearchLocation);
        
        // Recherche libre
        etQ = (EditText) findViewById(R.id.etUsersSearchQ);
        
		return;
	}
	
    @Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
	}

    @Override
    public void onStart(){
    	super.onStart();
    }

    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
    	String itemName = (String) parent.getItemAtPosition(pos);
    	// The range is chosen by position, not by label text. Position 0 clears both bounds, and
    	// position 2, for example, sets ageStart "18" and ageEnd "23". A position above 6 matches
    	// no case, so the previous range is kept.
    	switch(pos){
    	case 0: 
    		this.ageStart = "";
    		this.ageEnd = "";
    		break;
    	case 1: 
    		this.ageStart = "13";
    		this.ageEnd = "17";
    		break;
    	case 2: 
    		this.ageStart = "18";
    		this.ageEnd = "23";
    		break;
    	case 3: 
    		this.ageStart = "24";
    		this.ageEnd = "29";
    		break;
    	case 4: 
    		this.ageStart = "30";
    		this.ageEnd = "35";
    		break;
    	case 5: 
    		this.ageStart = "36";
    		this.ageEnd = "50";
    		break;
    	case 6: 
    		this.ageStart = "51";
    		this.ageEnd = "100";
    		break;
    	}
		Log.d("RenroraActivity", "onItemSelected "+itemName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	    // Another interface callback
	}

    public void onCbUsersSearchClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        
        // Check which checkbox was clicked
        if (view.getId() == R.id.cbUsersSearchGenderM) {
            // The two boxes act as an exclusive pair: checking one unchecks the other and sets
            // gender to "m" or "f". Unchecking the clicked box clears gender, so both unchecked
            // means no gender filter.
            if (checked){
            	cbGenderF.setChecked(false);
                gender = "m";
            } else {
            	gender = "";
            }
        } else if (view.getId()  == R.id.cbUsersSearchGenderF) {
            if (checked){
            	cbGenderM.setChecked(false);
                gender = "f";
            } else {
            	gender = "";
            }
        }
    }
    
    public void onBtnCancelClicked(View view) {
		Log.d("RenroraActivity", "onBtnCancelClicked");
	}

    @Override
	public void onBtnServicesClicked(View view) {
		// Overrides the inherited handler so that it only closes this screen.
		this.finish();
	}
	
	public void onBtnSubmitClicked(View view) {
		Log.i("RenroraActivity", "onBtnSubmitClicked");

		// Nothing happens unless checkSession returns true and currentUser is set.
		if (checkSession()) {
			if (currentUser != null){
				
				// On verifie si le profil de l'utilisateur est OK
				boolean userProfilOk = true;
				// All three checks run even after one fails, so the user sees one toast per
				// problem: a negative age, an empty location, or a gender other than "m" or "f".
				if (currentUser.getAge() < 0){
					Toast.makeText(this, "Votre age n'est pas renseigné correctement. Vous devez avoir plus de 12 ans.", Toast.LENGTH_LONG).show();
					userProfilOk = false;
				}
				if (currentUser.getLocation().length() <= 0){
					Toast.makeText(this, "Votre Ville n'est pas renseigné correctement.", Toast.LENGTH_LONG).show();
					userProfilOk = false;
				}
				if (!currentUser.getGender().equals("m") && !currentUser.getGender().equals("f")){
					Toast.makeText(this, "Votre Genre (sexe) n'est pas renseigné correctement.", Toast.LENGTH_LONG).show();
					userProfilOk = false;
				}
				Log.d("RenroraActivity", "currentUser.getAge()" + currentUser.getAge());
				Log.d("RenroraActivity", "currentUser.getLocation()" + currentUser.getLocation());
				Log.d("RenroraActivity", "currentUser.getGender " + currentUser.getGender());
				
				// Si le profil n'est pas correct, on force l'utilisateur à le mettre à jour
				if (!userProfilOk){
					// Lancer l'activité UserEditActivity
					Intent intent = new Intent(this, UserEditActivity.class);
					startActivity(intent);
				// OK, profil OK, on peut faire la recherche
				} else {
					
					// Location and free text are read here, at submit, unlike gender and age,
					// which their listeners keep up to date.
					this.location = etLocation.getText().toString();
					this.q = etQ.getText().toString();
					
					Log.d("RenroraActivity", "gender "+this.gender);
					Log.d("RenroraActivity", "ageStart "+this.ageStart);
					Log.d("RenroraActivity", "ageEnd "+this.ageEnd);
					Log.d("RenroraActivity", "location "+this.location);
					Log.d("RenroraActivity", "q "+this.q);
					
					// Each present criterion is prefixed with & only when params already has
					// content. Age is added only when both bounds are set, and only location and q
					// are URI-encoded. Example: gender "f", position 2 and location "Saint Denis"
					// give gender=f&age_start=18&age_end=23&location=Saint%20Denis.
					String params = "";
					if (this.gender.length() > 0){
						params += (params.length() > 0 ? "&" : "") + "gender=" + this.gender;
					}
					if (this.ageStart.length() > 0 && this.ageEnd.length() > 0){
						params += (params.length() > 0 ? "&" : "") + "age_start=" + this.ageStart + "&age_end=" + this.ageEnd;
					}
					if (this.location.length() > 0){
						params += (params.length() > 0 ? "&" : "") + "location=" + android.net.Uri.encode(this.location);
					}
					if (this.q.length() > 0){
						params += (params.length() > 0 ? "&" : "") + "q=" + android.net.Uri.encode(this.q);
					}
					Log.d("RenroraActivity", params);
					
					Intent intent = new Intent(this, UsersIndexListActivity.class);
					Bundle bundle = new Bundle();
					// The fixed host, the resource path and the query string go as separate
					// extras, together with an HTML-marked message.
					intent.putExtra("host", "www.community.example");
					intent.putExtra("resource", "/api/users.xml");
					intent.putExtra("params", params);
					intent.putExtra("message", "Membres correspondant à <b>vos critères</b> de recherche.");
					intent.putExtras(bundle);
					startActivity(intent);
					
				} // Profil OK
			}
		}
	}
    
}
