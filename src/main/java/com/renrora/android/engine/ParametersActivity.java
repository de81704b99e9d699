/*
 * Drives the account tab: with no valid session it shows a sign-in form, and once signed in it
 * shows the user's profile fields plus sub-tabs for the user's contributions, private messages and
 * notices. Sign-in goes through taskCheckCredentials, which runs CheckCredentials off the UI
 * thread and hands its result string to postExecuteCheckCredentials; that method saves or clears
 * the session and then calls displayIsConnected to switch views. The open sub-tab is held in
 * iSelectedSubTab. displaySelectedSubTab shows the matching list and loads it only when it is
 * empty, while refresh reloads whichever list is open. Lists, loaders, ads and post-execute hooks
 * come from the parent class, which this class configures through constructor fields and
 * overrides.
 */
package com.renrora.android.engine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrora.android.utils.RenroraSession;
import com.renrora.api.Http;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.User;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also listens for keys on the password field, so that pressing Enter there submits the sign-in
 * form.
 */
public class ParametersActivity extends RenroraListActivity implements View.OnKeyListener {

    public final static String TAG = "ParametersActivity";

    /**
     * Credentials of the last check. postExecuteCheckCredentials reads login to tell an empty
     * form, which ends in clearing the session, from a real sign-in.
     */
    private String login;
    private String password;

    /**
     * Non-cancelable progress dialog, shown only during interactive sign-in. It is rebuilt in
     * onResume and dismissed in onPause.
     */
    private ProgressDialog dialog;

    private RelativeLayout rlParametersTab;

    // True when the user signs in from the login form
    private boolean blNewConnection = false;

    /**
     * Id of the open sub-tab's bottom button, which doubles as the sub-tab key. It is compared
     * against btnInfos, btnItems, btnDM and btnNotices and passed to findViewById, so it must be
     * an id present in this layout.
     */
    public int iSelectedSubTab = R.id.btnInfos;

    // LOGGED
    private ListView lvUserShowInfos;
    /**
     * Views inside the header of the Infos list, filled from the current user by
     * displayIsConnected.
     */
    private ImageView ivUserShowInfosImage;
    private TextView tvUserShowInfosLogin;
    private TextView tvUserShowInfosName;
    private TextView tvUserCredits;

    private ListView lvUserShowItems;
    private ListView lvUserShowDms;
    private ListView lvUserShowNotices;
    private ListView lvUserShowMentions;

    // Bottom Buttons
    private Button btnInfos;
    private Button btnItems;
    private Button btnDM;
    private Button btnNotices;

    /**
     * rlLogged is made visible for a valid session and svNotLogged for no session;
     * displayIsConnected and onResume always set them as opposites.
     */
    private LinearLayout rlLogged;
    private ScrollView svNotLogged;
    private ListView lvUserFields;

    // EDIT TEXT
    private EditText etLogin;
    private EditText etPassword;

    /**
     * Two copies of the about page: wvAbout sits in the signed-out form and wvAbout2 in the footer
     * of the profile list. loadAboutUrl picks one by session state.
     */
    private WebView wvAbout;
    private WebView wvAbout2;

    // CHECK BOX
    private CheckBox cbStopPushNotification;

    /**
     * Sets the layout id and list ids the parent class uses to build its lists, and asks it to
     * detect the back button.
     */
    public ParametersActivity() {
        iMainLayout = R.layout.parameters_tab;
        mIntItemsList = R.id.lvUserShowItems;
        mIntDmsList = R.id.lvUserShowDms;
        mIntNoticesList = R.id.lvUserShowNotices;
        mIntMentionsList = R.id.lvUserShowMentions;
        blDetectBackButton = true;
    }

    /**
     * Looks up views, builds the profile list with its header and footer, fills the intro texts,
     * wires the about page spinner and progress dialog, revalidates a saved session, applies a
     * sub-tab requested by the intent, and syncs the push checkbox.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // noticeAdapter shows the session's notices: the Notices sub-tab fills and clears that list
        notices = RenroraSession.getInstance().mNotices;

        // Format strings, filled below with the host and domain, and with the app name.
        String aboutSpeechIntroFormat = getString(R.string.about_speech_intro);
        String signinSpeechIntroFormat = getString(R.string.signin_speech_intro);

        rlParametersTab = (RelativeLayout) findViewById(R.id.rlParametersTab);

        svNotLogged = (ScrollView) findViewById(R.id.svNotLogged);
        rlLogged = (LinearLayout) findViewById(R.id.rlLogged);

        // Show Infos
        lvUserShowInfos = (ListView) findViewById(R.id.lvUserFields);
        lvUserShowItems = (ListView) findViewById(R.id.lvUserShowItems);
        lvUserShowDms = (ListView) findViewById(R.id.lvUserShowDms);
        lvUserShowNotices = (ListView) findViewById(R.id.lvUserShowNotices);
        lvUserShowMentions = (ListView) findViewById(R.id.lvUserShowMentions);

        // Bottom Buttons
        btnInfos = (Button) findViewById(R.id.btnInfos);
        btnItems = (Button) findViewById(R.id.btnItems);
        btnDM = (Button) findViewById(R.id.btnDM);
        btnNotices = (Button) findViewById(R.id.btnNotices);

        // EDIT TEXT
        etLogin = (EditText) findViewById(R.id.etLogin);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setOnKeyListener(this);

        // Same view as lvUserShowInfos; the header and footer added below make this list the whole
        // Infos sub-tab.
        lvUserFields = (ListView) findViewById(R.id.lvUserFields);

        // The profile header and about footer are inflated on their own and attached to the list,
        // so their child views are found through these roots, not through findViewById.
        View vUserShowInfos = View.inflate(this, R.layout.user_show_infos, null);
        View vAbout = View.inflate(this, R.layout.about, null);
        TextView aboutIntroInAbout = (TextView) vAbout.findViewById(R.id.aboutSpeechIntro);
        wvAbout2 = (WebView) vAbout.findViewById(R.id.wvAbout);

        // About
        lvUserFields.addHeaderView(vUserShowInfos);
        // Header and footer are added here, before displayIsConnected sets an adapter, which older
        // ListView versions require.
        lvUserFields.addFooterView(vAbout);

        ivUserShowInfosImage = (ImageView) vUserShowInfos.findViewById(R.id.userShowInfosImage);
        tvUserShowInfosLogin = (TextView) vUserShowInfos.findViewById(R.id.userShowInfosLogin);
        tvUserShowInfosName = (TextView) vUserShowInfos.findViewById(R.id.userShowInfosName);
        tvUserCredits = (TextView) vUserShowInfos.findViewById(R.id.tvUserCredits);

        Service currentService = renrora.getCurrentService();
        String domain = currentService.getDomain();
        String host = currentService.getHost();
        String appName = getString(R.string.app_name);
        // In mashup mode the intro text points at the main site instead of the current service.
        if (isMashup) {
            host = "www.renrora.com";
            domain = "www.renrora.com";
        }

        // These are the signed-out copies from the activity layout; aboutIntroInAbout is the copy
        // in the list footer, and both get the same text.
        TextView aboutSpeechIntro = (TextView) findViewById(R.id.aboutSpeechIntro);
        TextView signinSpeechIntro = (TextView) findViewById(R.id.signinSpeechIntro);

        String aboutTxt = String.format(aboutSpeechIntroFormat, "http://" + host, domain);
        aboutIntroInAbout.setText(aboutTxt);
        aboutSpeechIntro.setText(aboutTxt);
        signinSpeechIntro.setText(String.format(signinSpeechIntroFormat, appName));

        final ProgressBar pbAbout = (ProgressBar) findViewById(R.id.progressAbout);
        wvAbout = (WebView) findViewById(R.id.wvAbout);

        // Shows the spinner while the signed-out about page loads and hides it once loading is
        // done. wvAbout2 has no such client.
        wvAbout.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbAbout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbAbout.setVisibility(View.VISIBLE);
            }
        });

        dialog = new ProgressDialog(this);
        dialog.setMessage("Chargement...");
        dialog.setCancelable(false);

        if (!isPremium) {
        }

        // A saved session is revalidated silently, without the dialog, so the profile data is
        // refreshed on entry.
        if (renrora.isSessionValid()) {
            refreshInfos();
        }

        // Select the sub tab requested by the intent
        Bundle extras = getIntent().getExtras();
        // An extra "subtab" of "dm" or "notice" opens that sub-tab. Any other non-null value keeps
        // the current one but still redraws it.
        if (extras != null) {
            String subtab = extras.getString("subtab");
            if (subtab != null) {
                if (subtab.equals("dm")) {
                    iSelectedSubTab = R.id.btnDM;
                } else if (subtab.equals("notice")) {
                    iSelectedSubTab = R.id.btnNotices;
                }
                displaySelectedSubTab();
            }
        }

        cbStopPushNotification = (CheckBox) rlLogged.findViewById(R.id.cbStopPushNotification);
        // Notification Switcher
        String settings = "settings";
        // The preference holds 1 when pushes are allowed, which is also the default when unset.
        // The checkbox means "stop", so it is checked only for values other than 1.
        int push_notifications_allowed = ActivityHelper.getIntPreference(this, settings,
                "push_notifications_allowed", 1);
        if (push_notifications_allowed == 1) {
            cbStopPushNotification.setChecked(false);
        } else {
            cbStopPushNotification.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws for the current session state, then marks the open sub-tab's button as selected.
        displayIsConnected();
        findViewById(iSelectedSubTab).setSelected(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the dialog does not outlive the paused window.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh dialog is built on each resume, in place of the one dismissed in onPause.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Chargement...");
        dialog.setCancelable(false);
        if (renrora.isSessionValid()) {
            // A sub-tab requested elsewhere through the static RenroraTabActivity.selectSubtab
            // applies once. It is reset to -1 so later resumes keep the user's choice.
            if (RenroraTabActivity.selectSubtab != -1) {
                iSelectedSubTab = RenroraTabActivity.selectSubtab;
            }
            RenroraTabActivity.selectSubtab = -1;
            displaySelectedSubTab();
        }
        // Runs after displaySelectedSubTab, which hides svNotLogged, so the two containers end in
        // the state that matches the session.
        if (renrora.isSessionValid()) {
            svNotLogged.setVisibility(View.GONE);
            rlLogged.setVisibility(View.VISIBLE);
        } else {
            svNotLogged.setVisibility(View.VISIBLE);
            rlLogged.setVisibility(View.GONE);
        }
        displayIsConnected();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request 5 is the private-message composer started from onBtnItemsNewClicked. On success
        // the DM sub-tab is selected, shown and reloaded to include the new message.
        case 5:
            switch (resultCode) {
            case RESULT_OK:
                // DMs created.
                View v = findViewById(R.id.btnDM);
                setSelected(v);
                iSelectedSubTab = v.getId();
                displaySelectedSubTab();
                refreshDms();
                break;
            default:
                break;
            }
            break;
        case UserEditActivity.CODE:
            break;
        // Credit purchase result from the shop opened by buyCredits. The signed data and signature
        // it returns are sent with the amount that buyCredits stored in credits.
        case 1002:
            debug("REQUEST_CODE_BUY_CREDITS ");
            switch (resultCode) {
            case RESULT_OK:
                debug("RESULT_OK");
                Bundle bundle = data.getExtras();
                this.signedData = bundle.getString("data");
                this.signature = bundle.getString("sig");

                debug("taskUsersAddCredits with data & sig");
                if (credits != null) {
                    taskUsersAddCredits(credits, this.signedData, this.signature);
                } else {
                    debug("credits is null !?!!!!!!!!!!!!");
                }
                break;
            case RESULT_CANCELED:
                debug("RESULT_CANCELED");
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    // ===========================================================
    // Listeners.
    // ===========================================================

    @Override
    public void onBtnItemsNewClicked(View view) {
        // Index 0 opens the message composer under request 5 if the session check passes; index 1
        // starts creating a contribution.
        final CharSequence[] items = { "Ecrire un Message", "Créer une Contribution" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Composer");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index) {
                Log.i(TAG, "Clicked = " + items[index]);
                if (index == 0) {// DM
                    if (checkSession()) {
                        Intent intent = new Intent(ParametersActivity.this, DmsNewActivity.class);
                        startActivityForResult(intent, 5);
                    }
                } else if (index == 1) {// ITEM
                    startItemNewActivity();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the form directly, and a missing field counts as an empty string. If the check then
     * succeeds with an empty login, postExecuteCheckCredentials clears the session.
     */
    public void onBtnSessionCreateClicked(View view) {
        ActivityHelper.closeKeyboard(this, view);
        // try to connect
        EditText etLogin = (EditText) findViewById(R.id.etLogin);
        EditText etPassword = (EditText) findViewById(R.id.etPassword);

        login = (etLogin != null ? etLogin.getText().toString() : "");
        password = (etPassword != null ? etPassword.getText().toString() : "");

        // Marks this attempt as interactive, so the post-login step runs the invite counter
        // instead of the profile completeness check.
        blNewConnection = true;
        taskCheckCredentials(login, password, true);
    }

    public void onBtnUsersForgotPasswordNew(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog body holds an email field. OK sends its text to taskUsersForgotPassword, and
        // Cancel only closes the dialog.
        final View dial = View.inflate(this, R.layout.dialog_users_forgot_password_new, null);
        builder.setView(dial);
        builder.setMessage("Récupérer mon mot de passe")
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onBtnUsersForgotPasswordNew OK clicked");
                        ActivityHelper.closeKeyboard(ParametersActivity.this, dial);
                        EditText etEmail = (EditText) dial.findViewById(R.id.etUsersForgotPasswordNewEmail);
                        taskUsersForgotPassword(etEmail.getText().toString());
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onBtnSubTabClicked(View imageButton) {
        // Each bottom button's id is its sub-tab key, so the clicked view's id is stored directly.
        iSelectedSubTab = imageButton.getId();
        displaySelectedSubTab();
    }

    public void onBtnUserSearchClicked(View imageButton) {
        Intent intent = new Intent(this, SearchUsersListActivity.class);
        startActivity(intent);
    }

    public void onBtnUsersSearchClicked(View imageButton) {
        Intent intent = new Intent(this, UsersSearchActivity.class);
        startActivity(intent);
    }

    public void onBtnUsersConnectedClicked(View imageButton) {
        // The user list screen receives a host, a resource path and an HTML message, plus optional
        // query params in the handlers below.
        Intent intent = new Intent(this, UsersIndexListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("host", "www.renrora.com");
        intent.putExtra("resource", "/api/users.xml");
        intent.putExtra("message", "Membres du réseau <b>Renrora.com</b> actuellement <b>en ligne</b>.");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Scoped to the current user's resource with get=followings. The followers and blocked
     * handlers below differ only in the get value and the message.
     */
    public void onBtnUsersIndexFollowingsClicked(View imageButton) {
        Intent intent = new Intent(this, UsersIndexListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("host", "www.renrora.com");
        intent.putExtra("resource", renrora.getUriCurrentUser());
        intent.putExtra("params", "get=followings");
        intent.putExtra("message", "<b>Amis</b> auxquels vous êtes abonnés.");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onBtnUsersIndexFollowersClicked(View imageButton) {
        Intent intent = new Intent(this, UsersIndexListActivity.class);
        intent.putExtra("host", "www.renrora.com");
        intent.putExtra("resource", renrora.getUriCurrentUser());
        intent.putExtra("params", "get=followers");
        intent.putExtra("message", "Personnes qui vous suivent : <b>Vos Fans</b>!");
        startActivity(intent);
    }

    public void onBtnUsersIndexUsersBlockedClicked(View imageButton) {
        Intent intent = new Intent(this, UsersIndexListActivity.class);
        intent.putExtra("host", "www.renrora.com");
        intent.putExtra("resource", renrora.getUriCurrentUser());
        intent.putExtra("params", "get=users_blocked");
        intent.putExtra("message", "Membres qui ne peuvent plus vous <b>importuner</b>.");
        startActivity(intent);
    }

    /**
     * Toggles the stored flag between 1 and 0 and sets the box to match, instead of reading the
     * box's own state. Because the default is 1, an unset flag becomes 0 on the first click.
     */
    public void onCbStopPushNotificationClicked(View checkButton) {
        // Notification Switcher
        String settings = "settings";
        int push_notifications_allowed = ActivityHelper.getIntPreference(this, settings,
                "push_notifications_allowed", 1);
        if (push_notifications_allowed == 1) {
            ActivityHelper.addIntPreference(this, settings, "push_notifications_allowed", 0);
            cbStopPushNotification.setChecked(true);
        } else {
            ActivityHelper.addIntPreference(this, settings, "push_notifications_allowed", 1);
            cbStopPushNotification.setChecked(false);
        }
    }

    public void onBtnUsersAddCreditsClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choix des crédits");

        // The chosen index maps to a credit pack passed to buyCredits: 0 to 3 give 100, 200, 500
        // and 1000. Any other index is ignored.
        builder.setItems(R.array.credits_choice, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:// 100 credits
                    debug("100 credits");
                    buyCredits("100");
                    break;
                case 1:// 200 credits
                    debug("200 credits");
                    buyCredits("200");
                    break;
                case 2:// 500 credits
                    debug("500 credits");
                    buyCredits("500");
                    break;
                case 3:// 1000 credits
                    debug("1000 credits");
                    buyCredits("1000");
                    break;
                default:
                    break;
                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears any earlier purchase proof, maps the pack to a store product id and to the amount to
     * credit, bonus included, then opens the shop under request 1002. Example: "500" selects the
     * 500 product and stores "600", sent as payload "credits=600". An unknown pack leaves product
     * null, and nothing starts.
     */
    public void buyCredits(String credits) {
        this.signedData = null;
        this.signature = null;

        // Kept on the activity so onActivityResult can send this amount once the shop returns.
        this.credits = credits;
        String product = null;
        if (credits.equals("100")) {
            product = "renrora_credits_100";
        } else if (credits.equals("200")) {
            product = "renrora_credits_200";
            this.credits = "220";// + 10% de bonus
        } else if (credits.equals("500")) {
            product = "renrora_credits_500";
            this.credits = "600";// + 20% de bonus
        } else if (credits.equals("1000")) {
            product = "renrora_credits_1000";
            this.credits = "1300";// + 30% de bonus
        }

        if (product != null) {

            Intent intent = new Intent(this, ShopActivity.class);
            Bundle bundle = new Bundle();
            boolean isDevEnv = getString(R.string.test_mode).equals("true");
            if (isDevEnv) {
                bundle.putString("product_id", product);
            } else {
                bundle.putString("product_id", product);
            }
            bundle.putString("payload", "credits=" + this.credits);

            intent.putExtras(bundle);
            startActivityForResult(intent, 1002);

        } else {
            debug("Product is null !?!");
        }
    }

    public void onBtnInviteContactsClicked(View imageButton) {
        Intent intent = new Intent(this, InviteActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("screen1", "invite");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onBtnInviteFacebookContactsClicked(View imageButton) {
        Intent intent = new Intent(this, InviteActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("screen1", "invite_facebook");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBtnServicesClicked(View view) {
        Log.i(TAG, "onBtnServicesClicked");
        dialogServices();
    }

    public void onBtnFollowContactsClicked(View imageButton) {
        Intent intent = new Intent(this, InviteActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("screen1", "follow");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void postExecuteUsersDestroy(RenroraResponse response) {
        // After the parent handles account deletion, the local session is dropped too and the view
        // switches to the signed-out form.
        super.postExecuteUsersDestroy(response);
        sessionsDestroy();
        displayIsConnected();
    }

    public void onBtnUsersDestroyClicked(View view) {
        taskUsersDestroy(renrora.getCurrentUser());
    }

    // ===========================================================
    // Callbacks Events.
    // ===========================================================
    @Override
    public void btnUserbarClicked(View view) {

    }

    public void btnSignUpHandler(View v) {
        Intent intent = new Intent(v.getContext(), SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * The result comes back to onActivityResult under UserEditActivity.CODE, where no action is
     * taken.
     */
    public void btnUserEditClicked(View view) {
        Intent intent = new Intent(view.getContext(), UserEditActivity.class);
        startActivityForResult(intent, UserEditActivity.CODE);
    }

    /**
     * Signs out locally only. displayIsConnected then shows the form and unregisters the device
     * from push.
     */
    public void btnSessionDestroy(View view) {
        sessionsDestroy();
        displayIsConnected();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter on key down in the password field submits, so a press submits once. Other
        // keys return false, so the field still handles them.
        boolean handled = false;

        if (v.getId() == R.id.etPassword && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            onBtnSessionCreateClicked(v);
            handled = true;
        }

        return handled;
    }

    // ===========================================
    // Callbacks
    // ===========================================
    @Override
    public void updateRenroraTabItems() {
        // Shares this tab's items list through a static field on RenroraTabActivity.
        RenroraTabActivity.myItems = items;
    }

    /**
     * Loads the about page into the web view that is on screen: wvAbout2 in the profile footer
     * when signed in, wvAbout in the signed-out form otherwise. Test mode swaps in a test page.
     */
    public void loadAboutUrl() {
        String url = "http://www.renrora.com/pages/about";

        // Use test url only if test mode is activated.
        boolean isDevEnv = getString(R.string.test_mode).equals("true");
        if (isDevEnv) {
            url = "http://mobile-dev.example:82/test.html";
        }
        if (renrora.isSessionValid()) {
            wvAbout2.loadUrl(url);
        } else {
            wvAbout.loadUrl(url);
        }
    }

    /**
     * Central view switch, called after sign-in, sign-out, deletion and credit purchase, and on
     * start and resume. Signed in, it fills the header and the field list from the current user
     * and prefills the form with the stored credentials. Signed out, it shows the form and
     * unregisters the device from push. Both paths end by loading the about page.
     */
    public void displayIsConnected() {
        if (renrora.isSessionValid()) {
            svNotLogged.setVisibility(View.GONE);
            rlLogged.setVisibility(View.VISIBLE);

            currentUser = renrora.getCurrentUser();

            // display
            String url = currentUser.getAvatarMediumUrl();

            // Web Image
            ivUserShowInfosImage.setTag(url);
            // An empty avatar url skips the loader and leaves the image as it was.
            if (!url.equals("")) {
                RenroraTabActivity.imageLoader.DisplayImage(url, ivUserShowInfosImage);
            }
            tvUserShowInfosLogin.setText("@" + currentUser.getLogin());
            tvUserShowInfosName.setText(currentUser.getFirstName());
            tvUserCredits.setText("Vous avez " + currentUser.getCredits() + " crédits.");

            // One label/value row per profile attribute, shown through FieldAdapter. Each call
            // sets a new adapter in place of the old one.
            ArrayList<Field> fields = new ArrayList<Field>();

            fields.add(new Field("Pseudo", currentUser.getLogin()));
            fields.add(new Field("Prénom", currentUser.getFirstName()));
            fields.add(new Field("Date de naissance", currentUser.getBirthday()));
            fields.add(new Field("Sexe", currentUser.getGenderInWord()));
            fields.add(new Field("Lieu", currentUser.getLocation()));
            fields.add(new Field("Score", currentUser.getScore()));
            fields.add(new Field("Contributions", currentUser.getItemsCount()));
            fields.add(new Field("Abonnements", currentUser.getFollowingsCount()));
            fields.add(new Field("Abonnés", currentUser.getFollowersCount()));

            FieldAdapter fa = new FieldAdapter(this, R.layout.field_row, fields);
            fa.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            lvUserFields.setAdapter(fa);

            // Prefills the sign-in form with the stored credentials.
            etLogin.setText(renrora.getLogin());
            etPassword.setText(renrora.getPassword());

            // Analytics tracker
            if (RenroraTabActivity.tracker != null) {
                RenroraTabActivity.tracker.trackPageView("/me/profil");
            }
        } else {
            svNotLogged.setVisibility(View.VISIBLE);
            rlLogged.setVisibility(View.GONE);
            // Analytics tracker
            if (RenroraTabActivity.tracker != null) {
                RenroraTabActivity.tracker.trackPageView("/me/not_logged");
            }
            // unregister device
            gcmUnregistering();
        }

        loadAboutUrl();
    }

    @Override
    public void refresh() {
        // Reloads only the open sub-tab. Infos reloads by revalidating credentials, and only when
        // a session is valid.
        if (iSelectedSubTab == R.id.btnInfos) {
            if (renrora.isSessionValid()) {
                refreshInfos();
            }
        } else if (iSelectedSubTab == R.id.btnItems) {
            refreshItems();
        } else if (iSelectedSubTab == R.id.btnDM) {
            refreshDms();
        } else if (iSelectedSubTab == R.id.btnNotices) {
            refreshNotices();
        }
    }

    /**
     * Revalidates the stored user without the dialog. On success postExecuteCheckCredentials saves
     * the session again and redraws the view.
     */
    public void refreshInfos() {
        login = renrora.getCurrentUser().getLogin();
        password = renrora.getCurrentUser().getPassword();
        taskCheckCredentials(login, password, false);
    }

    /**
     * Starts over at page 1. It clears the list, requests the current user's resource with
     * items=true and the configured page size, and shows the loading bar for the parent's result
     * handler.
     */
    public void refreshItems() {
        Log.i(TAG, "refreshItems");
        items.clear();
        currentPageItems = 1;
        Bundle params = new Bundle();
        params.putString("items", "true");
        params.putString("page", String.valueOf(currentPageItems));
        params.putString("per_page", getString(R.string.per_page));
        String url = "http://" + renrora.getCurrentService().getHost() + renrora.getUriCurrentUser();
        Http http = new Http("GET", url, params, null);
        new RenroraActivity.BackgroundTask().execute(Integer.valueOf(ActivityHelper.ITEMS_INDEX), http);
        rlLoading.setVisibility(View.VISIBLE);
        if (RenroraTabActivity.tracker != null) {
            RenroraTabActivity.tracker.trackPageView("/" + appVersion + "/" + appName + "/me/items/"
                    + currentPageItems);
        }
    }

    @Override
    public void addRefreshIfDesired() {
        // Adds the shared refresh header to each list that exists.
        if (itemsListView != null)
            itemsListView.addHeaderView(vRefresh);
        if (dmsListView != null)
            dmsListView.addHeaderView(vRefresh);
        if (lvNotices != null)
            lvNotices.addHeaderView(vRefresh);
    }

    private long timestampNotice = 0;
    private long timestampMentions = 0;
    private long timestampDms = 0;

    @Override
    public void refreshDms() {
        try {
            // Resets the unread message counter to 0 and redraws the title bar before reloading.
            // Errors there are only logged, so the reload still runs.
            RenroraApplication.getInstance().dmsCount = 0;
            titlebarDisplayDmsCpt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "refreshDms");
        Calendar now = Calendar.getInstance();
        long nowMili = now.getTimeInMillis();
        taskDmsIndex();
        // Time of the latest request, recorded right after it is started.
        timestampDms = nowMili;

    }

    public void refreshNotices() {
        Log.i(TAG, "refreshNotices");
        try {
            // Redraws the notice counter in the title bar, then reloads the notices. A failure in
            // the redraw does not stop the reload.
            titlebarDisplayNoticesCpt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        long nowMili = now.getTimeInMillis();
        taskNoticesIndex();
        timestampNotice = nowMili;
    }

    public void refreshMentions() {
        Log.i(TAG, "refreshMentions");
        Calendar now = Calendar.getInstance();
        long nowMili = now.getTimeInMillis();
        taskMentionsIndex();
        // Time of the latest mentions request, recorded right after it is started.
        timestampMentions = nowMili;
    }

    @Override
    public boolean taskDmsIndex() {
        // The list is cleared only when the parent actually started the request, so a refused
        // request keeps the messages already shown.
        boolean ret = super.taskDmsIndex();
        if (ret) {
            dms.clear();
            // Analytics tracker
            if (RenroraTabActivity.tracker != null) {
                RenroraTabActivity.tracker.trackPageView("/" + appVersion + "/" + appName + "/me/dms/"
                        + currentPageDms);
            }
        }
        return ret;
    }

    @Override
    public void taskNoticesIndex() {
        // Does nothing without a connection. Otherwise it clears the shared notice list, so the
        // adapter shows nothing until results arrive, and requests up to 40 notices with the
        // user's auth, from the main site in mashup mode.
        if (checkConnexion()) {
            notices.clear();
            Bundle params = new Bundle();
            params.putString("per_page", "40");
            String url = "http://"
                    + ((isMashup) ? "www.renrora.com" : renrora.getCurrentService().getHost())
                    + "/api/notices.xml";
            Http http = new Http("GET", url, params, renrora.getCurrentUser().getAuth());
            new RenroraActivity.BackgroundTask().execute(Integer.valueOf(ActivityHelper.NOTICES_INDEX), http);

            renrora.getCurrentService();
            // Analytics tracker
            if (RenroraTabActivity.tracker != null) {
                RenroraTabActivity.tracker.trackPageView("/" + appVersion + "/" + appName + "/me/notices");
            }
        }
    }

    public void taskMentionsIndex() {
        // Same endpoint as the notices, with filter=mentions; results land in the mentions list,
        // and the loading bar is shown meanwhile.
        if (checkConnexion()) {
            mentions.clear();
            rlLoading.setVisibility(View.VISIBLE);
            Bundle params = new Bundle();
            params.putString("filter", "mentions");
            String url = "http://"
                    + ((isMashup) ? "www.renrora.com" : renrora.getCurrentService().getHost())
                    + "/api/notices.xml";
            Http http = new Http("GET", url, params, renrora.getCurrentUser().getAuth());
            new RenroraActivity.BackgroundTask().execute(Integer.valueOf(ActivityHelper.MENTIONS_INDEX), http);
            if (RenroraTabActivity.tracker != null) {
                RenroraTabActivity.tracker.trackPageView("/" + appVersion + "/" + appName + "/me/mentions");
            }
        }
    }

    // ===========================================================
    // Methods.
    // ===========================================================

    public void displaySelectedSubTab() {
        // Hides every sub-tab list and the signed-out form, then shows the open sub-tab's list and
        // sets its message bar text.
        lvUserShowInfos.setVisibility(View.GONE);
        svNotLogged.setVisibility(View.GONE);
        lvUserShowItems.setVisibility(View.GONE);
        lvUserShowDms.setVisibility(View.GONE);
        lvUserShowNotices.setVisibility(View.GONE);
        lvUserShowMentions.setVisibility(View.GONE);

        if (iSelectedSubTab == R.id.btnInfos) {
            lvUserShowInfos.setVisibility(View.VISIBLE);
        } else if (iSelectedSubTab == R.id.btnItems) {
            tvMessageBar.setText(Html.fromHtml("<b>Vos</b> dernières contributions."));
            lvUserShowItems.setVisibility(View.VISIBLE);
        } else if (iSelectedSubTab == R.id.btnDM) {
            tvMessageBar.setText(Html.fromHtml("Vos <b>Messages privés</b>."));
            debug("btnDM clicked");
            lvUserShowDms.setVisibility(View.VISIBLE);
        } else if (iSelectedSubTab == R.id.btnNotices) {
            tvMessageBar.setText(Html.fromHtml("Vos <b>Notifications</b>."));
            debug("btnNotice clicked");
            lvUserShowNotices.setVisibility(View.VISIBLE);
        }

        // A load runs only when the button was not already selected, meaning on a tab switch, and
        // only when that list is empty. setSelected then marks the button, so a later call on the
        // same tab does not reload. Example: the first switch to DMs with no messages calls
        // refreshDms, and a repeat call does nothing.
        View view = findViewById(iSelectedSubTab);
        if (view != null) {
            if (!view.isSelected()) {
                int viewId = view.getId();
                if (viewId == R.id.btnInfos) {
                    Log.i(TAG, "btnInfos clicked");
                } else if (viewId == R.id.btnItems) {
                    Log.i(TAG, "btnItems clicked");
                    if (items.size() == 0) {
                        refreshItems();
                    }
                } else if (viewId == R.id.btnDM) {
                    Log.i(TAG, "btnDM clicked");
                    if (dms.size() == 0) {
                        refreshDms();
                    }
                } else if (viewId == R.id.btnNotices) {
                    Log.i(TAG, "btnNotices clicked");
                    if (notices.size() == 0) {
                        refreshNotices();
                    }
                }
            }
        }

        if (view != null) {
            setSelected(view);
        }
    }

    /**
     * Keeps one bottom button highlighted by clearing all four and then selecting the given view.
     */
    public void setSelected(View view) {
        btnInfos.setSelected(false);
        btnItems.setSelected(false);
        btnDM.setSelected(false);
        btnNotices.setSelected(false);
        view.setSelected(true);
    }

    // ===========================================================
    // Tasks.
    // ===========================================================
    public void taskCheckCredentials(String login, String password, boolean withDialog) {
        // Does nothing without a connection, so the dialog is not shown in that case. The password
        // is kept out of the log.
        if (checkConnexion()) {
            Log.d(TAG, "taskCheckCredentials(" + login + ",***)");
            if (withDialog)
                dialog.show();
            new CheckCredentials().execute(new String[] { login, password });
        }
    }

    // ===========================================================
    // Inner Class.
    // ===========================================================
    private class CheckCredentials extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // Runs the network check off the UI thread. An empty string means success, and any
            // other string is the error that postExecuteCheckCredentials shows as a toast on the
            // UI thread.
            boolean ret = renrora.checkCredentials(args[0], args[1]);
            return ret ? "" : "Login ou mot de passe non valide";
        }

        @Override
        protected void onPostExecute(String response) {
            postExecuteCheckCredentials(response);
        }
    }

    @Override
    public void setLayoutAd() {
        // Ads are placed in the signed-in container.
        vgAd = rlLogged;
    }

    @Override
    public int postExecuteUsersAddCredits(RenroraResponse response) {
        // Only when the parent returns 1 is the returned user stored and the view redrawn, showing
        // the new credit count. A null user leads to a toast asking the user to contact an
        // administrator.
        int res = super.postExecuteUsersAddCredits(response);
        if (res == 1) {
            debug("postExecuteUsersAddCredits OK");
            User user = response.getFirstUser();
            renrora.updateCurrentUser(user);
            if (user != null) {
                debug("user is OK.");
                displayIsConnected();
            } else {
                debug("user is null");
                Toast.makeText(this, "Une erreur est survenue. Veuillez contacter un administrateur.",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            debug("postExecuteUsersAddCredits ERROR");
        }
        return res;
    }

    @Override
    public void postExecuteNoticesIndex(RenroraResponse response) {
        // Each list result is handled by the parent first, then an ad is shown; the items and DM
        // handlers below do the same.
        super.postExecuteNoticesIndex(response);
        displayAd();
    }

    @Override
    public void postExecuteItemsIndex(RenroraResponse response) {
        super.postExecuteItemsIndex(response);
        displayAd();
    }

    @Override
    public void postExecuteDmsIndex(RenroraResponse response) {
        super.postExecuteDmsIndex(response);
        displayAd();
    }

    public void postExecuteCheckCredentials(String response) {
        // Three outcomes. A failure shows the error and clears the session, and a success with an
        // empty login clears it too. A success with a login saves the session, sends the device
        // id, then runs the invite counter for an interactive sign-in or the profile check
        // otherwise, and registers for push. All three end in displayIsConnected.
        dialog.hide();
        if (response.equals("")) {
            // success
            // save session
            renrora.saveSession(this);

            // The session is saved first and then cleared when the login is empty, so submitting
            // an empty form signs out.
            if (login.equals("")) {
                // clear
                renrora.clearSession(this);
                RenroraSession.getInstance().clear();

            } else {
                currentUser = renrora.getCurrentUser();
                Toast.makeText(getBaseContext(), "Bienvenue sur le réseau Renrora " + login,
                        Toast.LENGTH_LONG).show();
                Log.d(TAG, "refreshProfil");
                // An otherwise empty User that carries only this device's unique id is sent
                // through taskUsersUpdate.
                User mobileUser = new User();
                String uid = ActivityHelper.getAndroidUniqueId(this);
                mobileUser.setMobileId(uid);
                Log.d(TAG, "uid:" + uid);
                taskUsersUpdate(mobileUser);

                if (blNewConnection) {
                    blNewConnection = false;
                    // Autorun invite stuff
                    String settings = "settings";
                    String autorun_invite_count = "autorun_invite_count";
                    // Counts interactive sign-ins in preferences; every 20th sign-in (20, 40, and
                    // so on) opens the invite screen.
                    int iCount = ActivityHelper.getIntPreference(this, settings, autorun_invite_count);
                    Log.d(TAG, autorun_invite_count + " = " + iCount);
                    iCount++;
                    ActivityHelper.addIntPreference(this, settings, autorun_invite_count, iCount);
                    if (iCount % 20 == 0) {
                        // display invite
                        Intent intent = new Intent(this, InviteActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("screen1", "invite");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (!(currentUser.getGender().equals("m") || currentUser.getGender().equals("f"))
                        || currentUser.getBirthday().length() == 0) {
                    // Gender or birthday missing: ask the user to complete the profile
                    Toast.makeText(this,
                            "Veuillez renseigner votre Genre (Sexe) et votre Date de naissance.",
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(this, UserEditActivity.class);
                    startActivity(intent);
                }
                // register device
                gcmRegistering();
            }

        } else {
            Toast.makeText(getBaseContext(), response, Toast.LENGTH_LONG).show();
            // clear
            renrora.clearSession(this);
            RenroraSession.getInstance().clear();
        }
        displayIsConnected();
    }

    @Override
    public void displayNotice(Context context, Intent intent) {
        // An incoming notice goes to the parent's display unless the Notices sub-tab is open. In
        // that case it is built from the extras, put at the top of the shared notice list, the
        // adapter is redrawn, and its id is recorded in the application as displayed.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String noticeId = extras.getString("notice_id");
            String itemId = extras.getString("item_id");
            String action = extras.getString("action");
            extras.getString("users_ids");
            String createdAt = extras.getString("created_at");
            String body = extras.getString("body");
            extras.getString("message");
            if (iSelectedSubTab != R.id.btnNotices) {
                super.displayNotice(context, intent);
            } else {
                Notice newNotice = new Notice();
                newNotice.setItemId(itemId);
                newNotice.setBody(body);
                newNotice.setAction(action);
                newNotice.setCreatedAt(createdAt);
                notices.add(0, newNotice);
                noticeAdapter.notifyDataSetChanged();

                RenroraApplication waluuapp = (RenroraApplication) (context.getApplicationContext());
                waluuapp.addNoticeDisplayed(noticeId);

            }

        }
    }

}
