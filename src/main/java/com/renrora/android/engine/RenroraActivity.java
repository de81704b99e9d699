/*
 * Base activity for the app's screens. On creation it sets up the shared Renrora API client,
 * restores the current service from preferences, and builds the side-menu dialog and the DM and
 * notice dialogs, registering for GCM when a user is logged in. Server actions are wrapped in Http
 * objects and run by BackgroundTask, whose onPostExecute passes an integer task code and the
 * parsed RenroraResponse to postExecuteTask, which calls an overridable postExecuteXxx hook.
 * Banners try SAS first, then Lorsalor when SAS fails, then Admob when Lorsalor reports an error.
 * The client, image loader, item lists and unread counters live in static fields of
 * RenroraTabActivity and in the RenroraSession singleton, so every activity built on this class
 * sees the same state.
 */
package com.renrora.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.dalbefen.common.CommonActivityHelper;
import com.dalbefen.common.CommonHelper;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.lorsalor.ads.LorsalorAdListener;
import com.lorsalor.ads.LorsalorAdView;
import com.renrora.android.utils.InterstitialHandler;
import com.renrora.android.utils.RenroraSession;
import com.renrora.api.ApiHelpers;
import com.renrora.api.Constant;
import com.renrora.api.Http;
import com.renrora.api.Methods;
import com.renrora.api.Renrora;
import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.Service;
import com.renrora.api.pojo.Star;
import com.renrora.api.pojo.User;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.HttpResponse;

/**
 * Subclasses set iMainLayout (and may set iMenu, vgAd or blDetectBackButton) before onCreate runs,
 * and override the empty hooks such as refresh, setLayoutAd, getRequest and the postExecuteXxx
 * methods to react to server results.
 */
public class RenroraActivity extends Activity implements LorsalorAdListener, View.OnClickListener, AdListener {

    public static final String TAG = "RenroraActivity";
    /**
     * Minimum number of seconds between two refreshes, checked by checkRefreshTimeLaps through
     * isTimeLapsOk, which compares whole seconds.
     */
    public static final long REFRESH_TIME_LAPS = 20;
    public static final String ADMOB_INTER = "YOUR_ADMOB_INTERSTITIAL_ID";
    protected String appVersion;
    protected String appName;
    protected Renrora renrora;
    /**
     * Overwritten by getServiceType in onCreate with the current service's type; the four flags
     * below are derived from it and at most one is true.
     */
    protected String type = "picture";
    protected boolean isQuote = false;
    protected boolean isMagic = false;
    protected boolean isLink = false;
    protected boolean isPicture = false;
    /**
     * When true, a first back press asks for confirmation before leaving; when false, back goes
     * straight to the interstitial-or-finish path in onKeyDown.
     */
    protected boolean blDetectBackButton = false;
    /**
     * Id of the service this screen was last built for. onResume compares it with the client's
     * current service to detect a change made from another activity; a value of 0 disables that
     * check.
     */
    protected int lastServiceId = 0;
    /**
     * Sent as the vote parameter by taskVotesCreate; postExecuteVotesCreate adds a share hint to
     * its toast only when the value is "1".
     */
    protected String currentVote = "1";
    /**
     * Snapshot of the client's user taken in onCreate; follow and block toggles read its following
     * and blocked lists to choose between create and destroy.
     */
    protected User currentUser;
    /**
     * User whose profile the screen is showing. Follow, options and DM handlers dereference it, so
     * it must be set before those buttons can be pressed.
     */
    protected User displayedUser;
    /**
     * Layout resource passed to setContentView in onCreate; it must hold a valid id before
     * super.onCreate of this class runs, and the layout must contain titleBarIcon and
     * titleBarTitle because onStart uses them unchecked.
     */
    protected int iMainLayout;
    /**
     * Stored by taskCommentsDestroy before its confirmation dialog, so the dialog's click handler
     * can read the comment after the method has returned.
     */
    protected Comment commentCurrent;
    /**
     * Stored by taskItemsDestroy; postExecuteItemsDestroy later removes this same object from the
     * three static item lists.
     */
    protected Item itemCurrent;
    /**
     * Stored by taskDmsDestroy so the confirmation handler builds the delete URI from it.
     */
    protected Dm dmCurrent;
    protected View vMainLayout;
    /**
     * Container for banner ads. Every ad method does nothing while it is null; subclasses are
     * expected to fill it in setLayoutAd.
     */
    protected ViewGroup vgAd;
    // Custom Top Bar
    protected View mVwTitlebar;
    /**
     * Titlebar views found by uiMapping; onStart, onResume and changeService set their icon and
     * humanized service code.
     */
    protected ImageView ivTitleBarIcon;
    protected TextView tvTitleBarTitle;
    protected WebView wvRenroraAd;
    /**
     * Guards the Admob fallback in onAdError so it runs once per displayAd cycle; displayAd resets
     * it to false.
     */
    protected boolean displayAdmob = false;
    // SAS
    protected SASBannerView mSASBannerView;
    // LORSALOR ADS
    protected LorsalorAdView lorsalorAdView;
    protected ImageView ivBottomArrow;
    /**
     * Set from the test_mode string resource; it forces startCount to 30 and makes Lorsalor use a
     * fixed test slot.
     */
    protected boolean isTestMode = false;
    /**
     * Set from the log_level resource; debug() writes to the log only when this is true.
     */
    protected boolean isLogDebug = false;
    public boolean isMashup = false;
    protected boolean isPremium = false;
    /**
     * With startCount below 12, this suppresses banners in displayAd and exit interstitials in
     * displayExitInterstitial and displayExitInterstitialIfOk; it also hides the download entry in
     * the menu and changes the "plus" menu target.
     */
    protected boolean isOrangeMarket = false;
    /**
     * Read in onCreate from the "start_count" preference and clamped to at least 0; only compared
     * against 12 by the ad gates shown here.
     */
    protected int startCount = 0;
    /**
     * Options-menu resource inflated by onCreateOptionsMenu; the constructor sets it to menu_tab,
     * and a subclass constructor may replace it after super().
     */
    protected int iMenu;
    /**
     * Side menu built once in onCreate, shown by dialogServices and cancelled by every menu action
     * handler.
     */
    protected Dialog dialogMenu;
    /**
     * Request code used when the stars purchase screen is launched; onActivityResult only logs its
     * outcome.
     */
    protected static final int REQUEST_CODE_BUY = 1001;
    protected static final int REQUEST_CODE_BUY_CREDITS = 1002;
    /**
     * Request code for the new-item screen; a RESULT_OK coming back under it triggers refresh().
     */
    protected static final int CODE = 1000;
    protected TextView popupBody;
    /**
     * Purchase data included in the error email that postExecuteStarsCreate offers. The success
     * and credits-insufficient branches of that method reset it to null, so the email is offered
     * only when it is still set.
     */
    protected String signedData;
    protected String signature;
    /**
     * Id recorded by taskFollowsDestroy so that postExecuteFollowsDestroy removes the right id
     * from the local following list once the server answers.
     */
    protected String strUserUnfollowedId;
    /**
     * DM and notice dialogs and their adapters, built by createDialogDms and createDialogNotices;
     * the broadcast receiver for data updates dismisses or refreshes them.
     */
    public Dialog dialogDms;
    public Dialog dialogNotices;
    public DmAdapter dialogDmAdapter;
    public NoticeAdapter dialogNoticeAdapter;
    public ListView listViewDms;
    public ListView listViewNotices;
    protected boolean isDialogDms = false;
    protected boolean isDialogNotices = false;
    protected ArrayList<Dm> dms;
    protected ArrayList<Notice> notices;
    /**
     * Titlebar unread badges; titlebarDisplayDmsCpt and titlebarDisplayNoticesCpt swap the icon
     * and toggle the text from RenroraSession's counts.
     */
    protected ImageView ivTitleBarDmsCpt;
    protected ImageView ivTitleBarNoticesCpt;
    public TextView tvTitleBarDmsCpt;
    public TextView tvTitleBarNoticesCpt;
    /**
     * Reset to null together with signedData and signature once a star purchase result is handled.
     */
    protected String credits;
    // Popup
    protected RelativeLayout popup;
    protected Button hideButton;
    // Animation
    protected Animation animHide;
    /**
     * Loaded in onCreate. The hide button's listener and displayDm and displayNotice play them on
     * the push popup.
     */
    protected Animation animShow;
    // Close
    protected boolean mBlClose;
    // Admob
    protected InterstitialAd admobInterstitial;

    /**
     * Sets defaults that onCreate relies on before any subclass code runs; popup and hideButton
     * start null and are replaced by uiMapping when the layout contains them.
     */
    public RenroraActivity() {
        super();

        dms = new ArrayList<Dm>();
        notices = new ArrayList<Notice>();
        credits = null;
        iMenu = R.menu.menu_tab;
        popup = null;
        hideButton = null;
        mBlClose = false;
    }

    /**
     * Returns the client shared through the static RenroraTabActivity.renrora. The first caller
     * creates it from getBaseContext() and stores it, and every later activity reuses that
     * instance with its session and current service.
     */
    public Renrora getRenrora() {
        Renrora renrora = null;
        
        if (RenroraTabActivity.renrora != null) {
            renrora = RenroraTabActivity.renrora;
        }
        else {
            renrora = new Renrora(getBaseContext());
            
            RenroraTabActivity.renrora = renrora;
        }
        
        return renrora;
    }

    /**
     * Same lazy sharing as getRenrora, for the image loader stored in
     * RenroraTabActivity.imageLoader.
     */
    public ImageLoader getImageLoader() {
        ImageLoader imageLoader;

        if (RenroraTabActivity.imageLoader != null) {
            imageLoader = RenroraTabActivity.imageLoader;
        }
        else {
            imageLoader = new ImageLoader(getBaseContext());
            
            RenroraTabActivity.imageLoader = imageLoader;
        }
        
        return imageLoader;
    }

    /** GoogleAnalytics */
    public GoogleAnalyticsTracker getTracker() {

        // No tracker here; callers must accept null unless a subclass overrides this.
        return null;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order. The client comes first because nearly everything reads its
        // current service. The layout must be inflated before uiMapping can find views. The
        // service must be chosen before lastServiceId and the type flags are read. RenroraSession
        // must be built before the DM and notice dialogs, whose adapters are given its lists.
        super.onCreate(savedInstanceState);

        // Allow network access on the main thread
        int currentapiVersion = Build.VERSION.SDK_INT;
        // permitAll is applied only from API 11 up; it is what lets publishOnFacebook run its feed
        // request inside a Runnable on the UI thread.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The field is assigned here; the other methods use it rather than calling getRenrora
        // again.
        renrora = getRenrora();

        currentUser = renrora.getCurrentUser();

        // Must precede uiMapping, since findViewById returns null until the layout is inflated.
        setContentView(iMainLayout);

        uiMapping();

        isMashup = ActivityHelper.isMashup(this);

        isPremium = ActivityHelper.isPremium(this);

        isOrangeMarket = ActivityHelper.isOrangeMarket(this);

        // On récupère le nombre de fois que l'activité a été lancée

        startCount = ActivityHelper.getIntPreference(this, ActivityHelper.PREF_NAMESPACE, "start_count");

        // A negative stored value is treated as no previous starts, so the ad thresholds below
        // always compare against a non-negative count.
        if (startCount < 0) {
            startCount = 0;
        }

        // Test builds jump to 30 starts, above the threshold of 12, so ads and exit interstitials
        // are shown even when isOrangeMarket is set.
        if (getString(R.string.test_mode).equals("true")) {

            isTestMode = true;

            startCount = 30;
        }

        if (getString(R.string.log_level).equals("debug")) {
            isLogDebug = true;
        }
        // Si on est en mode mashup on va prendre dans les préférences le service
        // Courant
        String strId = ActivityHelper.getPreference(this, ActivityHelper.PREF_NAMESPACE, "current_service_id");

        // Only mashup builds restore a stored service. The stored value must be a numeric id,
        // because parseInt throws on anything else; other builds keep the client's default
        // service.
        if (isMashup && strId != null && !strId.equals("")) {

            renrora.setServiceById(Integer.parseInt(strId));
        }
        else {
            Log.w(TAG, "no service select default used");
        }

        // Recorded after the service is settled, so onResume only refreshes when the service
        // changes later.
        lastServiceId = renrora.getCurrentService().getId();

        // Récupération de la période choisi
        String since = ActivityHelper.getPreference(this, ActivityHelper.PREF_NAMESPACE, "since");

        // The default period of the current service is written only when no period is stored, so a
        // period the user picked survives restarts.
        if (since == null || since.equals("")) {

            ActivityHelper.addPreference(this, ActivityHelper.PREF_NAMESPACE, "since", renrora.getCurrentService().getDefaultSince());
        }

        // on récupère la version de l'application
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // A null PackageInfo gives an empty name, which the next check turns into "X".
            appVersion = info != null ? info.versionName : "";
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        if (appVersion.length() == 0) {
            appVersion = "X";
        }
        appName = getString(R.string.app_name);

        // Derives type and the isQuote, isMagic, isLink and isPicture flags from the current
        // service.
        getServiceType();

        // Creation du menu de Service
        ArrayList<Field> fields = new ArrayList<Field>();

        // The keys are enumerated only inside the mashup branch below, to build the full service
        // list.
        Enumeration<Integer> keys = Renrora.SERVICES.keys();

        // Action entries carry ActivityHelper action ids; onBtnMenuItemClicked sends ids of 1000
        // and above to its action switch and smaller non-zero ids to changeService.
        fields.add(new Field(R.drawable.icon_me_shadow_64, "Mon profil", ActivityHelper.ACTION_USERS_ME));
        fields.add(new Field(R.drawable.icon_friends_shadow_64, "Amis", ActivityHelper.ACTION_FRIENDS));
        fields.add(new Field(R.drawable.icon_dm_shadow_64, "Messages", ActivityHelper.ACTION_DMS));
        fields.add(new Field(R.drawable.icon_notice_shadow_64, "Notifications", ActivityHelper.ACTION_NOTICES));
        fields.add(new Field(R.drawable.icon_connected_shadow_64, "Membres connectés", ActivityHelper.ACTION_USERS_CONNECTED));
        fields.add(new Field(R.drawable.icon_search_shadow_64, "Rechercher des Membres", ActivityHelper.ACTION_USERS_SEARCH));

        // The download entry appears only in non-mashup builds that are not isOrangeMarket.
        if (!isMashup && !isOrangeMarket) {
            fields.add(new Field(R.drawable.icon_renrora_shadow_64, "Télécharger Renrora", ActivityHelper.ACTION_DL_RENRORA_APP));
        }

        if (isMashup) {

            fields.add(new Field("Populaire"));

            // These four ids are looked up directly and dereferenced, so each must exist in
            // Renrora.SERVICES.
            Service pop1 = Renrora.SERVICES.get(28),
            pop2 = Renrora.SERVICES.get(6),
            pop3 = Renrora.SERVICES.get(27),
            pop4 = Renrora.SERVICES.get(31);

            fields.add(new Field(pop1.getIcon(), ApiHelpers.humanize(pop1.getItemsName()), pop1.getId(), ApiHelpers
                    .humanize(pop1.getCode())));
            fields.add(new Field(pop2.getIcon(), ApiHelpers.humanize(pop2.getItemsName()), pop2.getId(), ApiHelpers
                    .humanize(pop2.getCode())));
            fields.add(new Field(pop3.getIcon(), ApiHelpers.humanize(pop3.getItemsName()), pop3.getId(), ApiHelpers
                    .humanize(pop3.getCode())));
            fields.add(new Field(pop4.getIcon(), ApiHelpers.humanize(pop4.getItemsName()), pop4.getId(), ApiHelpers
                    .humanize(pop4.getCode())));

            fields.add(new Field("Tous"));

            ArrayList<Field> fieldsAll = new ArrayList<Field>();

            while (keys.hasMoreElements()) {
                Integer integer = keys.nextElement();

                Service s = Renrora.SERVICES.get(integer);

                // Service 52 is left out of the full list; every other service becomes an entry
                // keyed by its id.
                if (s.getId() != 52)
                    fieldsAll.add(new Field(s.getIcon(), ApiHelpers.humanize(s.getItemsName()), s.getId(), ApiHelpers
                            .humanize(s.getCode())));
            }

            // Sorted by Field's natural ordering and appended after the "Tous" header, so the
            // popular entries keep their fixed order above it.
            Collections.sort(fieldsAll);

            fields.addAll(fieldsAll);

        }

        MenuItemAdapter mia = new MenuItemAdapter(this, R.layout.menu_item, fields);

        mia.setInflater((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // on initialise la boite de dialog

        dialogMenu = new Dialog(this);

        // The menu dialog has no title bar; its content is the dialog_menu layout, whose list
        // shows the adapter built above.
        dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.dialog_menu, null, false);

        dialogMenu.setContentView(v);

        ((ListView) dialogMenu.findViewById(R.id.lvMenuItems)).setAdapter(mia);

        // Runs only when a user session is valid; see gcmRegistering.
        gcmRegistering();

        // POPUP
        if (popup != null) {
            // The push popup stays hidden until displayDm or displayNotice makes it visible.
            popup.setVisibility(View.GONE);
        }

        animShow = AnimationUtils.loadAnimation(RenroraActivity.this, R.anim.popup_show);
        animHide = AnimationUtils.loadAnimation(RenroraActivity.this, R.anim.popup_hide);

        // The hide button plays the hide animation, hides the popup and disables itself. displayDm
        // and displayNotice enable it again when the next push arrives.
        if (hideButton != null) {
            hideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    popup.startAnimation(animHide);
                    hideButton.setEnabled(false);
                    popup.setVisibility(View.GONE);
                }
            });
        }
        // The session is built with the shared client before createDialogDms and
        // createDialogNotices, because their adapters are given RenroraSession's mDms and mNotices
        // lists.
        RenroraSession.getInstance().build(this.getRenrora(),this);
        createDialogDms();
        createDialogNotices();

        // The badges show whatever counts the session holds now; onResume recomputes them from the
        // loaded lists.
        titlebarDisplayDmsCpt();
        titlebarDisplayNoticesCpt();

        // Load requests go through RenroraSession; the DM adapter is notified so its list redraws
        // if data is already present.
        RenroraSession.getInstance().loadDms();
        if (this.dialogDmAdapter != null) this.dialogDmAdapter.notifyDataSetChanged();
        
        RenroraSession.getInstance().loadNotices();

      
    }

    /**
     * Fields whose ids are missing from the current layout stay null. The popup code checks for
     * null and the badge methods catch the resulting exceptions, but titleBarIcon and
     * titleBarTitle are used unchecked in onStart.
     */
    public void uiMapping() {
        // Custom Top Bar
        ivTitleBarIcon = (ImageView) findViewById(R.id.titleBarIcon);
        tvTitleBarTitle = (TextView) findViewById(R.id.titleBarTitle);
        ivTitleBarDmsCpt = (ImageView) findViewById(R.id.ivTitlebarDmsCpt);
        tvTitleBarDmsCpt = (TextView) findViewById(R.id.tvTitlebarDmsCpt);
        ivTitleBarNoticesCpt = (ImageView) findViewById(R.id.ivTitlebarNoticesCpt);
        tvTitleBarNoticesCpt = (TextView) findViewById(R.id.tvTitlebarNoticesCpt);
        tvTitleBarTitle = (TextView) findViewById(R.id.titleBarTitle);
        ivBottomArrow = (ImageView) findViewById(R.id.ivBottomArrow);
        popup = (RelativeLayout) findViewById(R.id.popup_window);
        hideButton = (Button) findViewById(R.id.hide_popup_button);
        popupBody = (TextView) findViewById(R.id.popup_body);
    }

    /**
     * closeIfAsked runs before super.onStart, so an activity flagged by an earlier interstitial
     * finishes as soon as it becomes visible again. The titlebar is then refreshed from the
     * current service and connectivity is checked, which shows a toast when offline.
     */
    @Override
    public void onStart() {

        closeIfAsked();

        super.onStart();

        overridePendingTransition(R.anim.activity_show, 0);

        debug("RenroraActivity.onStart");
        // Custom Top Bar
        ivTitleBarIcon.setImageDrawable(getResources().getDrawable(renrora.getCurrentService().getIcon()));
        // The title is the humanized service code, as in onResume and changeService.
        tvTitleBarTitle.setText(ApiHelpers.humanize(renrora.getCurrentService().getCode()));
        checkConnexion();
        
    }

    /**
     * Each resume registers both receivers, refreshes the titlebar if another screen changed the
     * service, reloads interstitials, DMs and notices, recomputes the unread badges and may reopen
     * the DM dialog.
     */
    @Override
    public void onResume() {
        
        closeIfAsked();
        
        super.onResume();

        // The push receiver is registered with the C2D_MESSAGE permission, so only senders holding
        // it can deliver DISPLAY_MESSAGE_ACTION. Both registrations here are paired with the
        // unregister calls in onPause.
        debug("RenroraActivity.onResume");
        
        // register mHandleMessageReceiver to receive messages.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(ActivityHelper.DISPLAY_MESSAGE_ACTION), Manifest.permission.C2D_MESSAGE, null);
        registerReceiver(mHandleDataUpdatedReceiver, new IntentFilter(ActivityHelper.UPDATE_LIST));

        debug("InternalCounter.getInstance().get(back);"+InternalCounter.getInstance().get("back"));

        // LORSALOR AD VIEW
        if (lorsalorAdView != null) {
            lorsalorAdView.resume();
        }

        // TITLEBAR
        Log.i(TAG, "onResume !");
        Log.i(TAG, "setting : topListActivityDisplayed = true");
        
        Log.d(TAG, "lastServiceId " + lastServiceId);
        Log.d(TAG, "renrora.getCurrentService().getId() " + renrora.getCurrentService().getId());

        // changeService updates lastServiceId only on the activity that made the change, so other
        // activities see the mismatch here and rebuild through onServiceChanged. Example:
        // lastServiceId 6 and current service 28 gives a new icon and title, lastServiceId 28,
        // then refresh().
        if (lastServiceId > 0 && lastServiceId != renrora.getCurrentService().getId()) {
            lastServiceId = renrora.getCurrentService().getId();
            // Change the icon
            ivTitleBarIcon.setImageDrawable(getResources().getDrawable(renrora.getCurrentService().getIcon()));
            // Change the text
            tvTitleBarTitle.setText(ApiHelpers.humanize(renrora.getCurrentService().getCode()));

            onServiceChanged();
        }
        
        
        // Interstitials are built and loaded on every resume, so displayIfOk and display have an
        // ad ready when the user leaves.
        InterstitialHandler.getInstance().build(this,renrora,false).loadAll();
        RenroraSession.getInstance().loadDms();
        RenroraSession.getInstance().loadNotices();
        
        // Counts are computed after the load calls and before the badges are redrawn, so the
        // badges reflect the session's current lists.
        RenroraSession.getInstance().computeUnreadNotices();
        RenroraSession.getInstance().computeUnreadDms();
       
        titlebarDisplayDmsCpt();
        titlebarDisplayNoticesCpt();

        displayDialogIfOk();
    }
    
    
    
         /**
          * Reopens the DM dialog after a resume when RenroraSession's flag is set.
          * displayDialogDms sets that flag when it shows the dialog; a back press inside the
          * dialog and displayDialogNotices clear it.
          */
         public void displayDialogIfOk() {
        
        
        if (RenroraSession.getInstance().mBlShowDialogDmsOnResume) {
            displayDialogDms();
        }
         
    }

    /**
     * Undoes the registrations made in onResume. unregisterReceiver throws for a receiver that is
     * not registered, so the two methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);

        // LORSALOR AD VIEW
        if (lorsalorAdView != null) {
            lorsalorAdView.pause();
        }

        if (mHandleMessageReceiver != null) {
            Log.d(TAG, "unregisterReceiver(mHandleMessageReceiver);");
            unregisterReceiver(mHandleMessageReceiver);
        }
        unregisterReceiver(mHandleDataUpdatedReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // cancel mregistertask
        if (mRegisterTask != null) {
            // A pending server registration is cancelled so it does not run on after the activity
            // is gone; onPostExecute of that task sets the field back to null.
            mRegisterTask.cancel(true);
        }

        // GCMRegistrar.onDestroy is called with this context before super.onDestroy; the ad views
        // are torn down afterwards.
        GCMRegistrar.onDestroy(this);

        super.onDestroy();

        // LORSALOR AD VIEW
        if (lorsalorAdView != null) {
            lorsalorAdView.destroy();
        }
        // sas ad
        if (mSASBannerView != null) {
            mSASBannerView.onDestroy();
        }
    }
    
    /**
     * mBlClose is set when an interstitial was shown in place of finishing; this method, called at
     * the start of onStart and onResume, finishes the activity once the user returns from the ad.
     */
    public void closeIfAsked() {
        
        if (mBlClose) finish();
        
        
    }

    /**
     * Hook for subclasses to point vgAd at their ad container; here it leaves vgAd unchanged.
     */
    public void setLayoutAd() {

    }

    /**
     * Starts the ad chain. For isOrangeMarket builds it returns early while startCount is below
     * 12: a count of 5 shows nothing, a count of 12 goes on. Otherwise it clears the Admob guard,
     * lets the subclass set vgAd, and tries SAS first.
     */
    public void displayAd() {
        Log.d(TAG, "displayAd()");

        if ((isOrangeMarket && startCount < 12)) {
            Log.d(TAG, "Dont display ads for orange market");
            return;
        }

        displayAdmob = false;

        setLayoutAd();

        if (vgAd != null) {
            // On cache tout d'abord les vieux roulements
            ActivityHelper.removeAd(vgAd);

            // SAS is the first link of the chain; its failure callback falls through to Lorsalor,
            // and Lorsalor's error callback falls through to Admob.
            displayAdSAS();
        }
    }

    /**
     * Builds a fresh 50 dp SAS banner in vgAd from the current service's SAS id. The id must have
     * three slash-separated parts with numeric first and third parts: "123/home/456" gives site
     * 123, page "home" and format 456. Any other shape throws here.
     */
    public void displayAdSAS() {
        debug("displayAdSAS");

        if (vgAd != null) {
            // On cache tout d'abord les vieux roulements

            ActivityHelper.removeAd(vgAd);

            // Converts 50 dp to pixels for this screen, so the banner keeps the same physical
            // height on every density.
            int dpHeight = ActivityHelper.getDp(this, 50);

            mSASBannerView = new SASBannerView(this);

            mSASBannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dpHeight));

            // add the SASBannerView to the interface
            if (mSASBannerView.getParent() == null) {
                vgAd.addView(mSASBannerView);

                String id = renrora.getCurrentService().getPubSASBanner();

                debug("domain = " + renrora.getCurrentService().getDomain());

                String parts[] = id.split("/");

                int siteId = Integer.parseInt(parts[0]);
                String pageId = parts[1];
                int formatId = Integer.parseInt(parts[2]);

                debug("siteId/pageId/formatId = " + siteId + "/" + pageId + "/" + formatId);

                // The failure callback posts displayAdLorsalor through runOnUiThread, so vgAd is
                // changed on the UI thread whichever thread reports the failure.
                mSASBannerView.loadAd(siteId, pageId, formatId, true, "", new SASAdView.AdResponseHandler() {
                    public void adLoadingCompleted(SASAdElement adElement) {
                        debug("mSASBannerView.adLoadingCompleted");
                    }

                    public void adLoadingFailed(java.lang.Exception e) {

                        debug("mSASBannerView.adLoadingFailed " + e.getMessage());

                        // Fall back to a Lorsalor ad
                        runOnUiThread(new Runnable() {

                            public void run() {
                                displayAdLorsalor();
                            }
                        });

                    }
                });
            }
        }

    }

    /**
     * Replaces whatever is in vgAd with a Lorsalor banner. The slot is the fixed test slot in test
     * mode, the lorsalor_slot_id resource in mashup builds, and otherwise the current service's
     * slot. This activity is the listener, so an error leads to onAdError and the Admob fallback.
     */
    public void displayAdLorsalor() {
        debug("displayAdLorsalor");

        if (vgAd != null) {
            // On cache tout d'abord les vieux roulements
            ActivityHelper.removeAd(vgAd);

            // Lorsalor ads
            String slot;

            if (isTestMode) {
                slot = "fixed-320x50-test";
            }
            else {
                if (isMashup) {
                    slot = getResources().getString(R.string.lorsalor_slot_id);
                }
                else {
                    slot = renrora.getCurrentService().getPubLorsalorSlotId();
                }
            }

            Log.d(TAG, "SLOT: " + slot);

            lorsalorAdView = new LorsalorAdView(this, slot);
            lorsalorAdView.setAdListener(this);

            if (lorsalorAdView.getParent() == null) {
                vgAd.addView(lorsalorAdView);
            }
        }
    }
    
    /**
     * Adds an Admob banner only when the current service has a non-empty Admob id; otherwise vgAd
     * is left as the earlier links left it.
     */
    public void displayAdAdmob() {
        
        if (vgAd != null) {

            String admobId = renrora.getCurrentService().getAdmobId();

            if (admobId != null && admobId.length() > 0) {
                ActivityHelper.addAdmob(this, vgAd, ViewGroup.LayoutParams.FILL_PARENT, admobId);
            }
        }
    }

    // SAS AD VIEW
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The SAS banner sees each key-up, but the result still comes from super.onKeyUp, so the
        // banner never consumes the key.
        if (mSASBannerView != null) {
            mSASBannerView.handleKeyUpEvent(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Routes results by request code. The Facebook code must reach authorizeCallback to finish the
     * login started in authorizeAndPublishOnFacbook; a null Intent skips it. A RESULT_OK under
     * CODE, sent back by the new-item screen, refreshes the list. The other codes only log.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        debug(TAG, "onActivityResult requestCode : " + requestCode);

        switch (requestCode) {
            case Facebook.DEFAULT_AUTH_ACTIVITY_CODE : // 32665
                debug("requestCode ==  Facebook." + "DEFAULT_AUTH_ACTIVITY_CODE");
                
                if (data != null) {
                    debug("process authorizeCallback");
                    renrora.mFacebook.authorizeCallback(requestCode, resultCode, data);
                }
                else {
                    Log.d(TAG, "facebook data==null");
                }
                break;
            case CODE:

                switch (resultCode) {
                    case Activity.RESULT_OK :
                        refresh();
                        break;
                }
                break;
            case 5 :

                switch (resultCode) {

                    case Activity.RESULT_OK :
                        debug("onActivityResult wa");
                        break;
                }
                break;

            case REQUEST_CODE_BUY :

                debug("REQUEST_CODE_BUY ");

                switch (resultCode) {
                    case Activity.RESULT_OK :
                        debug("RESULT_OK ");
                        break;

                    case Activity.RESULT_CANCELED :
                        debug("RESULT_CANCELED");
                        break;
                }
                break;
            case REQUEST_CODE_BUY_CREDITS :

                debug("REQUEST_CODE_BUY_CREDITS ");

                switch (resultCode) {
                    case Activity.RESULT_OK :
                        debug("RESULT_OK ");
                        break;

                    case Activity.RESULT_CANCELED :
                        debug("RESULT_CANCELED");
                        break;
                }
                break;
        }
    }

    /**
     * ********************************** Click Listeners 
     * *********************************
     */
    public void onBtnServicesClicked(View view) {
        
        // The services button counts a "back" press and then either shows an interstitial or
        // finishes at once.
        displayAdInterAndFinishIfOk();
        
    }

    
    
    /**
     * If the handler shows an interstitial, finishing is deferred: mBlClose makes closeIfAsked
     * finish the activity when it comes back to the front. If no interstitial is shown, the
     * activity finishes now.
     */
    public void displayAdInterAndFinish() {
        
       if (InterstitialHandler.getInstance().display()) {
           mBlClose = true;
       } else {
           finish();
       }
        
    }
    
    /**
     * Same deferral as displayAdInterAndFinish, but the shared "back" counter is incremented
     * first, and displayIfOk decides whether an interstitial is due.
     */
    public void displayAdInterAndFinishIfOk() {
        
        debug("back = "+InternalCounter.getInstance().get("back"));
        InternalCounter.getInstance().inc("back");
        debug("back = "+InternalCounter.getInstance().get("back"));

        
        if (InterstitialHandler.getInstance().displayIfOk()) {
            debug("Inter displayed !");
            mBlClose = true;
        } else {
            finish();
        }
        

       
    }

    /**
     * Opens the DM thread with the displayed user, passing both the parcelled user and its id;
     * CLEAR_TOP brings an existing DmsActivity to the front instead of stacking another one.
     */
    public void onBtnUserDmsNewClicked(View view) {
        Log.d(TAG, "onBtnUserDmsNewClicked");

        if (displayedUser != null) {
            Intent intent = new Intent(view.getContext(), DmsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            bundle.putParcelable("user", displayedUser);
            bundle.putString("user_id", displayedUser.getId());

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Toggles following from the local list: an id already followed sends a destroy, any other id
     * sends a create. displayedUser must be set.
     */
    public void onBtnUserFollowClicked(View view) {

        Log.d(TAG, "onBtnUserFollowClicked");

        if (checkSession()) {
            if (currentUser.isFollowing(displayedUser.getId())) {
                taskFollowsDestroy(displayedUser.getId());
            }
            else {
                taskFollowsCreate(displayedUser.getId());
            }
        }
    }

    public void onBtnUserOptionsClicked(View view) {
        Log.d(TAG, "onBtnUserOptionsClicked");

        displayDialogUserOptions();
    }

    /**
     * Each side-menu handler below cancels dialogMenu after starting its action.
     */
    public void onBtnUsersConnectedClicked() {
        Log.d(TAG, "onBtnUsersConnectedClicked");

        startActivityUsersConnected();

        dialogMenu.cancel();
    }

    public void onBtnUsersSearchClicked() {
        Log.d(TAG, "onBtnUsersSearchClicked");

        startActivityUsersSearch();

        dialogMenu.cancel();
    }

    public void onBtnUsersMeClicked() {
        Log.d(TAG, "onBtnUsersMeClicked");

        // selectSubtab tells the parameters tab which sub-tab to open. If tab 2 is already shown,
        // no tab switch happens, so this activity is cast to ParametersActivity and told directly;
        // the cast fails and is caught when it is another type.
        RenroraTabActivity.selectSubtab = R.id.btnInfos;

        if (RenroraTabActivity.tabs.getCurrentTab() != 2) RenroraTabActivity.tabs.setCurrentTab(2);
        else {
            try {
                ParametersActivity pa = (ParametersActivity) this;
                pa.iSelectedSubTab = R.id.btnInfos;
                pa.displaySelectedSubTab();
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        dialogMenu.cancel();
    }

    /**
     * Needs a session; CLEAR_TOP reuses a NoticesIndexListActivity already in the task.
     */
    public void onBtnNoticesIndexClicked(View view) {
        Log.d(TAG, "onBtnNoticesIndexClicked");

        if (checkSession()) {
            Intent intent = new Intent(view.getContext(), NoticesIndexListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }
    }

   
            
    /**
     * Opens the notices dialog when online and logged in. It first zeroes the badge and stores the
     * check time in the session params, then asks for a load and clears the DM reopen flag. The
     * dialog is shown when a load is running or the list is non-empty; otherwise a toast says
     * there are none.
     */
    public void displayDialogNotices() {

        if (checkConnexion()) {
            if (checkSession()) {

                // Zero is an absolute value rather than one of the two sentinels, so the badge is
                // cleared.
                titlebarSetAndDisplayNoticesCpt(0);
                
                try {
                    // The check time is saved as a session param and persisted; a failure to store
                    // it is logged and the dialog still opens.
                    CommonActivityHelper.setSessionParam(this, "notices_last_checked_at", String.valueOf(CommonHelper.time()));
                    CommonActivityHelper.storeSession(this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                
                RenroraSession.getInstance().loadNotices();
                
                this.isDialogNotices = true;
                if (this.dialogNotices != null) {
                    
                    
                    // A load still in progress counts as content, so the dialog opens showing its
                    // loading view; the data-updated receiver dismisses it later if the count
                    // turns out to be 0.
                    if (RenroraSession.getInstance().mBlNoticesLoading || RenroraSession.getInstance().mNotices.size() > 0) {
                        
                        dialogNoticeAdapter.notifyDataSetChanged();
                        this.dialogNotices.show();
                        RenroraSession.getInstance().mBlShowDialogDmsOnResume = false;
                    }
                    else {
                        Toast.makeText(this, "Vous n'avez pas de notifications", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The value -2000 adds one, -1000 subtracts one, and any other value replaces the count.
     * Example: count 3 with TITLEBAR_CPT_INC gives 4, then DEC gives 3, then 0 gives 0. The badge
     * is then redrawn, and any exception is only logged.
     */
    public void titlebarSetAndDisplayDmsCpt(int cpt) {
        try {

            if (cpt == TITLEBAR_CPT_INC) {
                RenroraSession.getInstance().mIDmsUnreadCount++;
            }
            else if (cpt == TITLEBAR_CPT_DEC) {
                RenroraSession.getInstance().mIDmsUnreadCount--;
            }
            else {
                RenroraSession.getInstance().mIDmsUnreadCount = cpt;
            }

            titlebarDisplayDmsCpt();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void titlebarSetAndDisplayNoticesCpt(int cpt) {
        try {
            
            if (cpt == TITLEBAR_CPT_INC) {
                RenroraSession.getInstance().mINoticesUnreadCount++;
            }
            else if (cpt == TITLEBAR_CPT_DEC) {
                RenroraSession.getInstance().mINoticesUnreadCount--;
            }
            else {
                RenroraSession.getInstance().mINoticesUnreadCount = cpt;
            }

            titlebarDisplayNoticesCpt();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Negative sentinels for the counter setters, chosen so that no real unread count collides
     * with them; the two values themselves can never be set as counts.
     */
    protected final static int TITLEBAR_CPT_INC = -2000;
    protected final static int TITLEBAR_CPT_DEC = -1000;

    /**
     * A count of 0 hides the number and shows the gray icon; any other count shows the number
     * beside the colored icon. The text is set in both cases. Missing badge views throw inside the
     * try and are only logged.
     */
    public void titlebarDisplayDmsCpt() {

        try {

            int cpt = RenroraSession.getInstance().mIDmsUnreadCount;
            if (cpt == 0) {
                tvTitleBarDmsCpt.setVisibility(View.INVISIBLE);
                ivTitleBarDmsCpt.setImageDrawable(getResources().getDrawable(R.drawable.ico_dm_gray));
            }
            else {
                tvTitleBarDmsCpt.setVisibility(View.VISIBLE);
                ivTitleBarDmsCpt.setImageDrawable(getResources().getDrawable(R.drawable.ico_dm));
            }
            tvTitleBarDmsCpt.setText(String.valueOf(cpt));
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Same display rule as titlebarDisplayDmsCpt, applied to the notice badge and icons.
     */
    public void titlebarDisplayNoticesCpt() {
        try {
            int cpt = RenroraSession.getInstance().mINoticesUnreadCount;
            if (cpt == 0) {
                tvTitleBarNoticesCpt.setVisibility(View.INVISIBLE);
                ivTitleBarNoticesCpt.setImageDrawable(getResources().getDrawable(R.drawable.ico_notice_gray));
            }
            else {
                tvTitleBarNoticesCpt.setVisibility(View.VISIBLE);
                ivTitleBarNoticesCpt.setImageDrawable(getResources().getDrawable(R.drawable.ico_notice));
            }
            tvTitleBarNoticesCpt.setText(String.valueOf(cpt));
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    
    /**
     * Built once per activity in onCreate. The list gets a loading view as its empty view, a
     * message bar and a refresh row as headers, and an adapter over RenroraSession's mDms, so
     * later loads only need notifyDataSetChanged.
     */
    public void createDialogDms() {
        
        View vMessageBar = View.inflate(this, R.layout.message_bar, null);
        TextView tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
        tvMessageBar.setText(Html.fromHtml("Vos <b>Messages privés</b>."));

        // on initialise la boite de dialog

        dialogDms = new Dialog(this);

        dialogDms.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.dialog_dms, null, false);

        dialogDms.setContentView(v);

        // On a back press while the dialog is showing, the reopen-on-resume flag is cleared.
        // Returning false lets the dialog still handle back and dismiss itself.
        this.dialogDms.setOnKeyListener(new Dialog.OnKeyListener() {

            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    // Back pressed while the dialog is shown: don't reopen it on resume
                    if (RenroraActivity.this.dialogDms.isShowing()) {
                        RenroraSession.getInstance().mBlShowDialogDmsOnResume = false;
                    }

                }

                return false;
            }

        });

        listViewDms = (ListView) dialogDms.findViewById(R.id.lvDms);

        View loading = li.inflate(R.layout.loading, null, false);

        ViewGroup parent = (ViewGroup) listViewDms.getParent();

        // The loading view is added to the list's parent because setEmptyView only toggles
        // visibility; the view must already sit in the hierarchy to be seen while the list has no
        // rows.
        parent.addView(loading);

        listViewDms.setEmptyView(loading);

        // Headers are added before setAdapter, which older ListView versions require. Their order
        // puts the message bar above the refresh row.
        listViewDms.addHeaderView(vMessageBar);

        View vRefresh = View.inflate(this, R.layout.refresh, null);

        listViewDms.addHeaderView(vRefresh);

        Button btnRefresh = (Button) vRefresh.findViewById(R.id.btnMBRefresh);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
              
                // Passing true asks RenroraSession for a fresh load rather than reusing what it
                // holds; the adapter is notified so the list redraws.
                RenroraSession.getInstance().loadDms(true);
                if (dialogDmAdapter != null) dialogDmAdapter.notifyDataSetChanged();
                

            }
        });

        // The adapter is bound to the session's list itself, not a copy, so later loads and
        // notifyDataSetChanged keep the dialog current.
        dialogDmAdapter = new DmAdapter(this, R.layout.dm_row, RenroraSession.getInstance().mDms, renrora,false, this);
        dialogDmAdapter.setInflater((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        listViewDms.setAdapter(dialogDmAdapter);
        
       
    }

    
        /**
         * Mirror of createDialogDms for notices: same loading view, headers and refresh row, over
         * RenroraSession's mNotices, but with no back-key listener.
         */
        public void createDialogNotices() {

        View vMessageBar = View.inflate(this, R.layout.message_bar, null);
        TextView tvMessageBar = (TextView) vMessageBar.findViewById(R.id.tvMessageBar);
        tvMessageBar.setText(Html.fromHtml("Vos <b>Notifications</b>."));

        // on initialise la boite de dialog 
        dialogNotices = new Dialog(this);

        dialogNotices.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.dialog_notices, null, false);

        dialogNotices.setContentView(v);

        listViewNotices = ((ListView) dialogNotices.findViewById(R.id.lvNotices));

        View loading = li.inflate(R.layout.loading,null,false);
        
        ViewGroup parent = (ViewGroup) listViewNotices.getParent();
        
        parent.addView(loading);
        
        listViewNotices.setEmptyView(loading);

        listViewNotices.addHeaderView(vMessageBar);
        
        View vRefresh = View.inflate(this, R.layout.refresh, null);

        listViewNotices.addHeaderView(vRefresh);

        Button btnRefresh = (Button) vRefresh.findViewById(R.id.btnMBRefresh);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                RenroraSession.getInstance().loadNotices(true);
                if (dialogNoticeAdapter != null) dialogNoticeAdapter.notifyDataSetChanged();

            }
        });

        // Bound to the session's notices list, which the refresh row and the data-updated receiver
        // refresh through notifyDataSetChanged.
        dialogNoticeAdapter = new NoticeAdapter(this, R.layout.notice_row, RenroraSession.getInstance().mNotices, renrora,this);

        dialogNoticeAdapter.setInflater((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        listViewNotices.setAdapter(dialogNoticeAdapter);
        
    }
        
    

    /**
     * Needs a session; CLEAR_TOP reuses a DmsIndexListActivity already in the task.
     */
    public void onBtnDmsIndexClicked(View view) {
        Log.d(TAG, "onBtnDmsIndexClicked");

        if (checkSession()) {
            Intent intent = new Intent(view.getContext(), DmsIndexListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }
    }

    /**
     * Mirror of displayDialogNotices for DMs. It zeroes the DM badge, stores the check time, loads
     * and notifies, then shows the dialog if a load is running or DMs exist. It also sets the flag
     * that makes displayDialogIfOk reopen the dialog after the next resume.
     */
    public void displayDialogDms() {

        if (checkConnexion()) {
            if (checkSession()) {
                
                    //on met le compteur à 0
                    
                    titlebarSetAndDisplayDmsCpt(0);

                    try {
                        CommonActivityHelper.setSessionParam(this, "dms_last_checked_at", String.valueOf(CommonHelper.time()));
                        CommonActivityHelper.storeSession(this);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The load is requested after the badge is reset, so recomputed counts start
                    // from the check time just stored.
                    RenroraSession.getInstance().loadDms();
                

                
                if (this.dialogDmAdapter != null) {
                    this.dialogDmAdapter.notifyDataSetChanged();
                }

                this.isDialogDms = true;
                
                if (this.dialogDms != null) {
                    
                   
                    
                    if (RenroraSession.getInstance().mBlDmsLoading || RenroraSession.getInstance().mDms.size() > 0) {
                        
                        
                        // The flag is set only on the path that actually shows the dialog; the
                        // empty case shows a toast and leaves the flag as it was.
                        RenroraSession.getInstance().mBlShowDialogDmsOnResume = true;
                        this.dialogDms.show();
                       debug(" listViewDms.getCount()  = "+listViewDms.getCount());
                       debug(" listViewDms.getChildCount()  = "+listViewDms.getChildCount());
                       debug(" listViewDms.getChildCount()  = "+listViewDms.getHeight());
                       debug(" RenroraSession.getInstance().mDms.size()  = "+RenroraSession.getInstance().mDms.size());
                       Log.d(TAG, "dialogDmAdapter.getCount() " + dialogDmAdapter.getCount());
                    }
                    else {
                        Toast.makeText(this, "Vous n'avez pas de Messages Privés", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    

    public void onBtnMRRefreshClicked(View view) {

        refreshDms();
    }

    /**
     * Forced reload of the DMs followed by a redraw of the dialog list, shared by the refresh
     * button in the message bar.
     */
    public void refreshDms() {
        RenroraSession.getInstance().loadDms(true);
        if (this.dialogDmAdapter != null) {
            this.dialogDmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the store listing in a new task; a device with no app able to handle the store link
     * only logs, and the menu is closed either way.
     */
    public void onBtnDlRenroraAppClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.renrora.android.renrora9"));
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Log.e(TAG, "no market app", e);
        }
        dialogMenu.cancel();
    }

    public void onBtnFriendsClicked() {
        Log.d(TAG, "onBtnFriendsClicked");

        // Same tab-switch-or-cast pattern as onBtnUsersMeClicked, with tab 1 and
        // FriendsListActivity; a failed cast is caught and logged.
        RenroraTabActivity.selectSubtab = R.id.btnFriends;

        if (RenroraTabActivity.tabs.getCurrentTab() != 1) RenroraTabActivity.tabs.setCurrentTab(1);
        else {

            try {
                FriendsListActivity fa = (FriendsListActivity) this;
                fa.onSubTabClicked(fa.btnFriends);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        dialogMenu.cancel();
    }

    /**
     * Three options for the displayed user: block or unblock, report, and delete the DM
     * conversation. The first label reads "Débloquer" only when a session is valid and the local
     * user has already blocked this id. The click handler re-checks the session before acting, and
     * each action asks for its own confirmation.
     */
    public void displayDialogUserOptions() {

        CharSequence[] items = {"Bloquer", "Signaler ce membre", "Supprimer la conversation (MPs) avec ce membre"};
        if (renrora.isSessionValid()) {
            if (currentUser.hasBlocked(displayedUser.getId())) {
                items[0] = "Débloquer";
            }
            else {
                items[0] = "Bloquer";
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Options");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (checkSession()) {
                    // Item positions map to the labels above: 0 toggles the block from the local
                    // blocked list, 1 flags the user, 2 deletes the conversation.
                    switch (item) {
                        // Bloquer
                        case 0:
                            if (checkSession()) {
                                if (currentUser.hasBlocked(displayedUser.getId())) {
                                    taskUsersBlockDestroy(displayedUser.getId());
                                }
                                else {
                                    taskUsersBlockCreate(displayedUser.getId());
                                }
                            }
                            break;
                        // Signaler
                        case 1:
                            taskFlagsUserCreate(displayedUser.getId());
                            break;

                        // Supprimer MP conv
                        case 2:
                            taskDmsDestroyConv(displayedUser.getId());
                            break;
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the displayed user's profile; nothing happens while displayedUser is null. The empty
     * Bundle adds no extras.
     */
    public void btnUserbarClicked(View view) {
        if (displayedUser != null) {
            Intent intent = new Intent(this, com.renrora.android.engine.UsersShowListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();

            intent.putExtra("user", (Parcelable) displayedUser);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Only the first back press is handled (repeat count 0). With blDetectBackButton set, a
     * confirmation dialog is shown and the key is consumed; "Oui" leads to
     * displayExitInterstitial. Otherwise the interstitial-or-finish path runs and the key still
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        debug("onKeyDown keyCode = " + keyCode + " event = " + event);
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (blDetectBackButton) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Etes-vous sûr de vouloir quitter l'application ?");
                alert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        
                        displayExitInterstitial();

                    }
                });
                alert.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
                handled = true;
            }
            else {
                displayExitInterstitialIfOk();
                
                
                handled = super.onKeyDown(keyCode, event);
            }
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Exit path after the confirmation dialog. isOrangeMarket builds with fewer than 12 starts
     * only log; every other build goes to displayAdInterAndFinish, which finishes immediately or
     * after the interstitial.
     */
    public void displayExitInterstitial() {

        if (isOrangeMarket && startCount < 12) {
            debug("pas d'inter");
        }
        else {

            debug("InterstitialHandler.getInstance().display()");
            
            displayAdInterAndFinish();
        }
    }
    
    /**
     * Exit path without confirmation. The same isOrangeMarket gate applies, otherwise
     * displayAdInterAndFinishIfOk counts the press and may show an interstitial.
     */
    public void displayExitInterstitialIfOk() {
        
        if (isOrangeMarket && startCount < 12) {
            debug("pas d'inter");
        }
        else {

            debug("InterstitialHandler.getInstance().display()");
            
            displayAdInterAndFinishIfOk();
            
        }
    }

    

    public void onBtnItemsNewClicked(View view) {
        startItemNewActivity();
    }

    // FACEBOOK AUTHORIZE
    public void authorizeAndPublishOnFacbook(Item item) {
        // Overload that keeps the activity open after publishing.
        authorizeAndPublishOnFacbook(item, false);
    }

    /**
     * Publishes at once when the Facebook session is valid. Otherwise it first asks for
     * publish_stream; the answer comes back through onActivityResult and authorizeCallback. On
     * success the Facebook session and the app session are both saved before publishing. Errors
     * and cancel only print, so nothing is posted in those cases.
     */
    public void authorizeAndPublishOnFacbook(final Item item, final boolean closeWhenFinish) {

        Toast.makeText(this, "Partage sur Facebook en cours...", Toast.LENGTH_SHORT).show();

        if (!renrora.mFacebook.isSessionValid()) {

            System.out.println("SESSION FACEBOOK INVALID, Autorisation en cours...");

            renrora.mFacebook.authorize(this, new String[] {"publish_stream"}, new Facebook.DialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    System.out.println("onComplete");
                    SessionStore.save(renrora.mFacebook, RenroraActivity.this);
                    renrora.saveSession(RenroraActivity.this);
                    publishOnFacebook(item, closeWhenFinish);

                }

                public void onFacebookError(FacebookError e) {
                    System.out.println("onFacebookError " + e.getMessage());
                }

                public void onError(DialogError e) {
                    System.out.println("onError");
                }

                public void onCancel() {
                    System.out.println("onCancel");
                }
            });
        }
        else {
            publishOnFacebook(item, closeWhenFinish);
        }
    }

    // FACEBOOK PUBLISH
    public void publishOnFacebook(Item item) {
        // Overload that keeps the activity open after publishing.
        publishOnFacebook(item, false);
    }

    /**
     * Builds the feed post: a message with the item title and id, a short link carrying tracking
     * parameters, a picture, the service's item name with the author's login, and a fixed
     * invitation text. It then posts to me/feed. With closeWhenFinish set, a successful post ends
     * the activity with RESULT_OK.
     */
    public void publishOnFacebook(final Item item, final boolean closeWhenFinish) {

        Log.i("Facebook", "Publish On Facebook Start START");
        
        final Bundle fbParams = new Bundle();

        // Tracking query appended to the link; for a short app name "abc" the source part reads
        // utm_source=android_official_abc.
        String utms = "utm_source=android_official_" + renrora.getCurrentService().getShortAppName() + "&utm_medium=facebook&utm_campaign=item_full_facebook_btn";
        fbParams.putString("message", item.getTitle() + " - http://social-network.example/" + item.getId());
        String lk = item.getPermalink() + "?" + utms;
        String lk2 = "http://short-link.example/" + item.getId() + "?" + utms;
        Log.d(TAG, "LINK =  " + lk);
        Log.d(TAG, "LINK =  " + lk2);
        // The short form built from the item id is the one sent as the link; lk only appears in
        // the log.
        fbParams.putString("link", lk2);

        String domain = renrora.getCurrentService().getDomain().toLowerCase();
        String serviceId = getResources().getString(R.string.service_id);

        String picture = item.getImageMediumUrl();

        // Items without a medium image fall back to the service's round mobile icon, whose path is
        // built from the lower-cased domain and the service_id resource.
        if (picture == null || picture.equals("")) {
            picture = "http://site-assets.example/" + domain + "/" + serviceId + "/" + "icons-mobile_round_72.png";
        }

        fbParams.putString("picture", picture);
        fbParams.putString("name", renrora.getCurrentService().getItemName() + " de " + item.getUser().getLogin());

        String appName = getResources().getString(R.string.app_name);
        String packageName = ApiHelpers.getPackageName(this.getClass().getName());

        fbParams.putString("description", "Rejoins-moi sur le réseau " + "\"Renrora\" disponible sur Android et sur iPhone !" + " "
                + "http://www.social-network.example/");


        Log.i("Facebook", "Publish On Facebook END");

        // When called on the UI thread, runOnUiThread runs the Runnable immediately, so the
        // blocking request finishes before the final toast below. The StrictMode policy set in
        // onCreate is what allows this network call on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String ret = renrora.mFacebook.request("me/feed", fbParams, "POST");
                    Log.d(TAG, ret);

                    // Only a request that did not throw reaches this; a failure shows a toast with
                    // the exception message instead.
                    if (closeWhenFinish) closeActivity();

                }
                catch (Exception e) {
                    Toast.makeText(RenroraActivity.this, "Erreur lors du partage sur Facebook : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        Toast.makeText(this, "Partage sur Facebook terminé", Toast.LENGTH_SHORT).show();

    }

    /**
     * RESULT_OK lets a caller that started this screen with CODE refresh its list.
     */
    public void closeActivity() {
        setResult(RESULT_OK);

        finish();
    }

    /*
     * Cheat method for refreshing list when service changed
     */
    public void onServiceChanged() {
        // Type flags are recomputed before refresh so the subclass rebuilds its list with the new
        // service's type.
        getServiceType();
        refresh();
    }

    /**
     * Hook called right after an items-index task is queued; empty here.
     */
    public void onItemsIndexLoading() {
    }

    /**
     * Inflates whatever iMenu points at, so subclasses can swap the menu by changing that field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(iMenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every recognized item reports itself as handled; unknown ids go to the superclass.
        boolean handled = true;

        int itemId = item.getItemId();

        if (itemId == R.id.new_item) {
            startItemNewActivity();
        }
        else if (itemId == R.id.search) {
            Intent intent = new Intent(this, com.renrora.android.engine.SearchListActivity.class);
            startActivity(intent);
        }
        else if (itemId == R.id.plus) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // isOrangeMarket builds open the site in a browser; other builds search the store. A
            // device with no app for the link only logs.
            if (isOrangeMarket) {
                intent.setData(Uri.parse("http://www.social-network.example"));
            }
            else {
                intent.setData(Uri.parse("market://search?q=Renrora"));
            }

            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Log.e(TAG, "no market app", e);
            }
        }
        else if (itemId == R.id.refresh) {
            refresh();
        }
        else if (itemId == R.id.create_shortcut) {
            boolean res = ActivityHelper.createShortcut(this);

            if (res) {
                Toast.makeText(getBaseContext(), "Raccourci créé !", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getBaseContext(), "Erreur à la création du raccourci.", Toast.LENGTH_LONG).show();
            }
        }
        else if (itemId == R.id.remove_cache) {
            Log.d(TAG, "START BackgroundTaskWork WORK_REMOVE_CACHE_DIR");

            // Clearing the cache runs off the UI thread; postExecuteTaskWork shows the "Cache
            // vidé" toast when it is done.
            new BackgroundTaskWork().execute(BackgroundTaskWork.WORK_REMOVE_CACHE_DIR);
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /*
     * Must be overriden by subclasses if needed
     */
    public void refresh() {

    }

    /**
     * Sets exactly one flag when the type is "quote", "magic", "link" or "picture", and none for
     * any other type; a null type throws.
     */
    public void getServiceType() {
        type = renrora.getCurrentService().getType();
        isQuote = type.equals("quote");
        isMagic = type.equals("magic");
        isLink = type.equals("link");
        isPicture = type.equals("picture");
    }

    /**
     * Same derivation from a given service, without changing the client's current service.
     */
    public void getServiceType(Service service) {
        type = service.getType();
        isQuote = type.equals("quote");
        isMagic = type.equals("magic");
        isLink = type.equals("link");
        isPicture = type.equals("picture");
    }

    /**
     * Logout sequence. The current auth is copied to RenroraTabActivity.lastCurrentUserAuth before
     * the client session is cleared, since clearing discards it. The shared RenroraSession is then
     * emptied and the device is unregistered from GCM.
     */
    public void sessionsDestroy() {

        if (renrora.isSessionValid()) {
            RenroraTabActivity.lastCurrentUserAuth = renrora.getCurrentUser().getAuth();
        }

        // Clear User Session after fetching it into a variable

        renrora.clearSession(this);
        
        RenroraSession.getInstance().clear();
        
        gcmUnregistering();
    }
    
   

    /**
     * Always ends by showing the menu dialog built in onCreate; the mashup branch only sizes an
     * item array and a builder.
     */
    public void dialogServices() {

        // Service choice dialog
        if (isMashup) {

            Renrora.SERVICES.keys();

            CharSequence items[] = new CharSequence[Renrora.SERVICES.size() - 1];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choix du service (" + items.length + ")");

        }
        dialogMenu.show();
    }

    protected void startActivityUsersConnected() {
        Intent intent = new Intent(this, com.renrora.android.engine.UsersIndexListActivity.class);
        Bundle bundle = new Bundle();

        // The users screen is told which host, resource and header message to use through extras;
        // the empty Bundle adds nothing.
        intent.putExtra("host", "www.social-network.example");
        intent.putExtra("resource", "/api/users.xml");
        intent.putExtra("message", "Membres du réseau <b>social-network.example</b> actuellement <b>connectés</b>.");
        intent.putExtras(bundle);
        startActivity(intent);

    }

    protected void startActivityUsersSearch() {
        Intent intent = new Intent(this, com.renrora.android.engine.UsersSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Switches service from a menu pick. The id is saved under the same preference that onCreate
     * restores in mashup builds, and the titlebar, client and lastServiceId are updated before
     * onServiceChanged.
     */
    protected void changeService(Service s) {
        // Sauvegarde de l'id du service courant
        ActivityHelper.addPreference(this, ActivityHelper.PREF_NAMESPACE, "current_service_id", String.valueOf(s.getId()));
        // Change the icon
        ivTitleBarIcon.setImageDrawable(getResources().getDrawable(s.getIcon()));
        // Change the text
        tvTitleBarTitle.setText(ApiHelpers.humanize(s.getCode()));
        // MAJ du service courant
        renrora.setServiceById(s.getId());
        // Mise a jour pour eviter de refresh une couche inutilement
        lastServiceId = s.getId();
        // lastServiceId was set just before this call, so this activity's next onResume does not
        // refresh a second time.
        onServiceChanged();
    }

    /**
     * Asks for a comment in a bare EditText; the body is trimmed before sending, and an empty body
     * is still submitted.
     */
    protected void dialogCommentsCreate(final Item item) {

        if (checkSession()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String body = input.getText().toString().trim();
                    taskCommentsCreate(item, body);
                }
            });

            alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }

    /**
     * ******************************** BACKGROUND TASKS
     * *************************************
     */

    public Http getRequest() {

        // Hook returning the Http for the items index. Here it is null, which makes BackgroundTask
        // return a null response and postExecuteTask show the connection error toast.
        return null;
    }
    
   

    // ITEMS TASKS
    protected void taskItemsIndex() {
        // Queues the index request and then calls onItemsIndexLoading so subclasses can show a
        // loading state.
        if (checkConnexion()) {
            Http http = getRequest();

            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.ITEMS_INDEX), http);

            onItemsIndexLoading();
        }
    }

    protected void taskItemsDestroy(final Item item) {
        // Stored before the checks and the confirmation, so the dialog's handler and
        // postExecuteItemsDestroy both read this item.
        itemCurrent = item;
        if (checkConnexion() && checkSession()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous la suppression ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(getBaseContext(), "Suppression...", Toast.LENGTH_SHORT).show();

                            Bundle params = new Bundle();
                            // Deletes are sent as POST with a _method=delete field, a pattern the
                            // other delete and update tasks below repeat with delete or put.
                            params.putString("_method", "delete");

                            Http http = new Http("POST", "http://www.social-network.example" + Renrora.getUriItem(itemCurrent.getId()), params,
                                    renrora.getCurrentUser().getAuth());

                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.ITEMS_DESTROY), http);

                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    // FOLLOWS TASKS
    protected void taskFollowsCreate(String userId) {
        // Each task below follows one pattern: check connectivity (and usually the session), build
        // an Http with the current user's auth, and queue BackgroundTask with an ActivityHelper
        // code that postExecuteTask uses to pick the matching result handler.
        if (checkConnexion() && checkSession()) {
            Log.i(TAG, "taskFollowsCreate");

            Bundle params = new Bundle();
            params.putString("followed_user_id", userId);

            Http http = new Http("POST", "http://www.social-network.example/api/follows.xml", params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.FOLLOWS_CREATE), http);
            Toast.makeText(this, "Abonnement en cours...", Toast.LENGTH_SHORT).show();
        }
    }

    // FLAGS TASKS
    protected void taskFlagsUserCreate(final String userId) {
        // A null id does nothing; otherwise a confirmation precedes the report, which always uses
        // the reason code "reason1".
        if (checkConnexion() && checkSession() && userId != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous le signalement de l'utilisateur ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Log.i(TAG, "taskFlagsUserCreate");

                            Bundle params = new Bundle();
                            params.putString("flag", "reason1");
                            params.putString("user_id", userId);

                            Http http = new Http("POST", "http://www.social-network.example/api/flags.xml", params, renrora.getCurrentUser().getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.FLAGS_USER_CREATE), http);
                            Toast.makeText(RenroraActivity.this, "Signalement de l'utilisateur en cours...", Toast.LENGTH_SHORT).show();

                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    // USERS TASKS
    protected void taskUsersUpdate(User updatedUserInfos) {
        // Only the mobile id is sent, and only when it is non-empty; with no mobile id the request
        // carries just the put override.
        if (checkConnexion() && checkSession() && updatedUserInfos != null) {

            Log.d(TAG, "taskUsersUpdate");

            Bundle params = new Bundle();

            if (updatedUserInfos.getMobileId() != null && updatedUserInfos.getMobileId().length() > 0)
                params.putString("mobile_id", updatedUserInfos.getMobileId());
            params.putString("_method", "put");
            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriCurrentUser(), params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_UPDATE), http);
        }
    }

    protected void taskUsersUpdatePassword(User updatedUserInfos, String oldPass, String newPass) {
        if (checkConnexion() && checkSession() && updatedUserInfos != null) {

            Log.d(TAG, "taskUsersUpdatePassword");

            Bundle params = new Bundle();

            params.putString("old_password", oldPass);
            params.putString("password", newPass);

            params.putString("_method", "put");

            // The password change is the one user update here that goes over https.
            Http http = new Http("POST", "https://www.social-network.example" + renrora.getUriCurrentUser(), params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_UPDATE_PASSWORD), http);
        }
    }

    protected void taskUsersBlockCreate(final String userId) {
        // Confirmation first; the request sends the target id as user_ids to the current user's
        // block resource.
        if (checkConnexion() && checkSession() && userId != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous le blocage de ce membre ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Log.i(TAG, "taskUsersBlockCreate");

                            Bundle params = new Bundle();
                            params.putString("user_ids", userId);

                            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriCurrentUserBlock(), params, renrora
                                    .getCurrentUser().getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_BLOCK_CREATE), http);
                            Toast.makeText(RenroraActivity.this, "Blocage de l'utilisateur en cours...", Toast.LENGTH_SHORT).show();

                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    protected void taskUsersBlockDestroy(final String userId) {
        // Same request as blocking, plus remove=true, after setting the client's resource to the
        // block URI.
        if (checkConnexion() && checkSession() && userId != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous le déblocage de ce membre ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Log.i(TAG, "taskUsersBlockDestroy");

                            Bundle params = new Bundle();
                            renrora.setResource(renrora.getUriCurrentUserBlock());
                            params.putString("user_ids", userId);
                            params.putString("remove", "true");

                            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriCurrentUserBlock(), params, renrora
                                    .getCurrentUser().getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_BLOCK_DESTROY), http);
                            Toast.makeText(RenroraActivity.this, "Déblocage de l'utilisateur en cours...", Toast.LENGTH_SHORT).show();

                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Two confirmations guard account deletion. adConfirm is shown first; its Ok opens adSure,
     * whose "Supprimer mon compte" button sends the delete. postExecuteUsersDestroy clears the
     * session when the server answers 200.
     */
    protected void taskUsersDestroy(User user) {

        AlertDialog.Builder adbSure = new AlertDialog.Builder(this);

        adbSure.setTitle("Etes-vous vraiment sûr ?");
        adbSure.setMessage("Si vous supprimez votre compte : \n" + "- Votre login sera disponible pour un autre membre. \n"
                + "- Vous perdrez tous vos amis et abonnés Renrora. \n"
                + "- Toutes vos contributions, commentaires et votes seront définitivement supprimés.");

        adbSure.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        adbSure.setPositiveButton("Supprimer mon compte", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Log.d(TAG, "taskUsersDestroy !");

                Bundle params = new Bundle();
                renrora.setResource(renrora.getUriCurrentUser());
                params.putString("_method", "delete");

                Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriCurrentUser(), params, renrora.getCurrentUser().getAuth());
                new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_DESTROY), http);

            }
        });

        // Created before the first dialog so its Ok handler can show it; final is needed to
        // capture it in the listener.
        final AlertDialog adSure = adbSure.create();

        AlertDialog.Builder adbConfirm = new AlertDialog.Builder(this);
        adbConfirm.setTitle("Supprimer mon compte");
        adbConfirm.setMessage("Confirmez-vous la suppression total de votre compte ?").setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "onBtnUsersDestroyClicked OK clicked");
                adSure.show();

            }
        });

        AlertDialog adConfirm = adbConfirm.create();
        adConfirm.show();

    }

    protected void taskUsersForgotPassword(String email) {
        // Needs a non-empty email but no session, and sends no auth.
        if (checkConnexion() && email != null && email.length() > 0) {

            Bundle params = new Bundle();
            params.putString("email", email);

            Http http = new Http("POST", "http://www.social-network.example/api/users/forgot_password_clear.xml", params, null);
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.USERS_FORGOT_PASSWORD), http);
            Toast.makeText(this, "Envoi en cours...", Toast.LENGTH_SHORT).show();
        }
    }

    // FLAGS ITEMS TASK
    protected void taskFlagsItemCreate(final Item item) {
        // Mirror of taskFlagsUserCreate for an item, after a confirmation.
        if (checkConnexion() && checkSession() && item != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous le signalement de la contribution ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Log.i(TAG, "taskFlagsUserCreate");

                            Bundle params = new Bundle();
                            params.putString("flag", "reason1");
                            params.putString("item_id", item.getId());

                            Http http = new Http("POST", "http://www.social-network.example/api/flags.xml", params, renrora.getCurrentUser().getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.FLAGS_ITEM_CREATE), http);
                            Toast.makeText(RenroraActivity.this, "Signalement de la contribution en cours...", Toast.LENGTH_SHORT).show();

                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    protected void taskVotesCreate(Item i) {
        // Sends the vote held in currentVote for the given item.
        if (checkConnexion() && checkSession()) {
            Log.i(getClass().getName(), "Process Vote Task!!");
            Bundle params = new Bundle();
            params.putString("item_id", i.getId());
            params.putString("vote", currentVote);

            Http http = new Http("POST", "http://www.social-network.example/api/votes.xml", params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.VOTES_CREATE), http);
        }

    }

    protected void taskJadoresCreate(String item_id) {
        // Overload without purchase data.
        taskJadoresCreate(item_id, null, null);

    }

    /**
     * After confirmation, posts the item id, adding data and sig only when they are non-null. The
     * task code passed is the literal 25.
     */
    protected void taskJadoresCreate(final String item_id, final String data, final String sig) {

        if (checkConnexion() && checkSession()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous le j'adore ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(getClass().getName(), "Process Jadore Task!!");
                            Bundle params = new Bundle();
                            params.putString("item_id", item_id);

                            if (data != null) {
                                params.putString("data", data);
                            }

                            if (sig != null) {
                                params.putString("sig", sig);
                            }

                            Http http = new Http("POST", "http://www.social-network.example/api/jadores.xml", params, renrora.getCurrentUser().getAuth());

                            new BackgroundTask().execute(Integer.valueOf(25), http);
                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    protected void taskStarsCreate() {
        // Overload without purchase data.
        taskStarsCreate(null, null);
    }

    /**
     * After confirmation, posts a request with a placeholder field "empty" set to "data", plus
     * data and sig when non-null. The task code passed is the literal 101.
     */
    protected void taskStarsCreate(final String data, final String sig) {

        if (checkConnexion() && checkSession()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous cette action ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(getClass().getName(), "Process Stars#create Task!!");
                            Bundle params = new Bundle();
                            params.putString("empty", "data");

                            if (data != null) {
                                params.putString("data", data);
                            }

                            if (sig != null) {
                                params.putString("sig", sig);
                            }

                            Http http = new Http("POST", "http://www.social-network.example/api/stars.xml", params, renrora.getCurrentUser().getAuth());

                            new BackgroundTask().execute(Integer.valueOf(101), http);
                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Posts the credit amount with optional data and sig, without a confirmation dialog. The task
     * code passed is the literal 77.
     */
    protected void taskUsersAddCredits(final String credits, final String data, final String sig) {

        if (checkConnexion() && checkSession()) {

            debug("Process taskUsersAddCredits");
            Bundle params = new Bundle();
            params.putString("credits", credits);

            if (data != null) {
                params.putString("data", data);
            }

            if (sig != null) {
                params.putString("sig", sig);
            }

            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriCurrentUserAddCredits(), params, renrora.getCurrentUser().getAuth());

            new BackgroundTask().execute(Integer.valueOf(77), http);
        }

    }

    /**
     * ********* GCM registrations **************
     */

    protected void taskRegistrationsCreate(String registrationId) {
        
        // Uses isSessionValid directly instead of checkSession, so a logged-out user gets no toast
        // for this background registration.
        if (checkConnexion() && renrora.isSessionValid()) {
            debug("Process taskRegistrationsCreate");
            Bundle params = new Bundle();
            params.putString("registration_id", registrationId);

            Http http = new Http("POST", "http://www.social-network.example/api/registrations.xml", params, renrora.getCurrentUser().getAuth());

            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.REGISTRATIONS_CREATE), http);
        }

    }

    protected void taskRegistrationsDestroy(String registrationId) {
        
        // Unlike the create task, this one goes through checkSession and so shows the login toast
        // when no session exists.
        if (checkConnexion() && checkSession()) {
            debug("Process taskRegistrationsDestroy");
            Bundle params = new Bundle();
            params.putString("registration_id", registrationId);

            Http http = new Http("POST", "http://www.social-network.example/api/registrations/destroy_by_registration_id.xml", params, renrora.getCurrentUser().getAuth());

            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.REGISTRATIONS_DESTROY), http);
        }

    }

    // COMMENTS TASKS
    protected void taskCommentsCreate(Item item, String body) {
        // The toast is shown through the application context before the request is queued.
        if (checkConnexion() && checkSession()) {

            Toast.makeText(getApplicationContext(), "Envoi en cours...", Toast.LENGTH_SHORT).show();

            Log.i(TAG, "taskCommentsCreate");
            Bundle params = new Bundle();
            params.putString("item_id", item.getId());
            params.putString("body", body);

            Http http = new Http("POST", "http://www.social-network.example/api/comments.xml", params, renrora.getCurrentUser().getAuth());

            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.COMMENTS_CREATE), http);
        }
    }

    protected void taskCommentsDestroy(Comment comment) {
        // Stored before the checks; the confirmation handler builds the delete URI from this
        // field.
        commentCurrent = comment;
        if (checkConnexion() && checkSession()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous la suppression ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(getBaseContext(), "Suppression...", Toast.LENGTH_SHORT).show();

                            Bundle params = new Bundle();
                            params.putString("_method", "delete");

                            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriComment(commentCurrent.getId()), params, renrora
                                    .getCurrentUser().getAuth());

                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.COMMENTS_DESTROY), http);
                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void taskCommentsIndex(Item item) {
        // Convenience overload that uses the item's id.
        taskCommentsIndex(item.getId());
    }

    public void taskCommentsIndex(String itemId) {

        if (checkConnexion()) {

            Bundle params = new Bundle();
            params.putString("item_id", itemId);
            // Comments are asked for oldest first and fetched without auth.
            params.putString("sort", "date_asc");
            Http http = new Http("GET", "http://www.social-network.example/api/comments.xml", params, null);
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.COMMENTS_INDEX), http);

        }

    }

    protected void taskFollowsDestroy(String userId) {

        if (checkConnexion() && checkSession()) {
            // Recorded for postExecuteFollowsDestroy, which removes this id from the local
            // following list on success.
            strUserUnfollowedId = userId;

            Log.i(TAG, "taskFollowsDestroy");

            Bundle params = new Bundle();
            params.putString("_method", "delete");
            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriFollow(userId), params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.FOLLOWS_DESTROY), http);
            Toast.makeText(this, "Désabonnement en cours...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for 40 notices, from the main host in mashup builds and from the service's host
     * otherwise. It skips the connectivity and session checks, so a current user must exist
     * because its auth is read here.
     */
    public void taskNoticesIndex() {
        Bundle params = new Bundle();
        params.putString("per_page", "40");

        Http http = new Http("GET", "http://" + (isMashup ? "www.social-network.example" : renrora.getCurrentService().getHost()) + "/api/notices.xml",
                params, renrora.getCurrentUser().getAuth());
        new BackgroundTask().execute(Integer.valueOf(ActivityHelper.NOTICES_INDEX), http);
    }

    /**
     * Returns false without queuing anything when offline or logged out; each failed check shows
     * its own toast.
     */
    public boolean taskDmsIndex() {
        boolean success = true;
        if (checkConnexion() && checkSession()) {
             
            Bundle params = new Bundle();

            Http http = new Http("GET", "http://www.social-network.example/api/dms.xml", params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.DMS_INDEX), http);

        }
        else {
            success = false;
        }

        return success;
    }

    public void taskDmsIndexWith(String withUserId) {
        if (checkConnexion() && checkSession() && withUserId != null) {

            Bundle params = new Bundle();
            params.putString("with", withUserId);
            params.putString("sort", "desc");
            // The same parameters are stored on the client as well as passed to Http; the
            // conversation is asked for with sort=desc.
            renrora.setParams(params);
            Http http = new Http("GET", "http://www.social-network.example/api/dms.xml", params, renrora.getCurrentUser().getAuth());
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.DMS_INDEX), http);

        }
    }

    public void taskStarsIndex() {

        if (checkConnexion()) {

            Http http = new Http();
            // Built through init with no params and no auth.
            http.init("GET", "http://www.social-network.example/api/stars.xml", null, null);
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.STARS_INDEX), http);
        }

    }

    public void taskPromosIndex() {

        if (checkConnexion()) {

            Bundle params = new Bundle();
            // Asks only for promos that target android devices.
            params.putString("target_devices", "android");

            Http http = new Http("GET", "http://www.social-network.example/api/promos.xml", params, null);
            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.PROMOS_INDEX), http);
        }

    }

    protected void taskDmsDestroy(Dm dm) {
        // Stored before the checks, like the other delete tasks, so the confirmation handler can
        // read it.
        dmCurrent = dm;
        if (checkConnexion() && checkSession() && dm != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Validez-vous la suppression ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(getBaseContext(), "Suppression...", Toast.LENGTH_SHORT).show();

                            Bundle params = new Bundle();
                            params.putString("_method", "delete");

                            Http http = new Http("POST", "http://www.social-network.example" + renrora.getUriDm(dmCurrent.getId()), params, renrora
                                    .getCurrentUser().getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.DMS_DESTROY), http);
                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    protected void taskDmsDestroyConv(final String with) {

        if (checkConnexion() && checkSession() && with != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Validez-vous la suppression de toute la conversation (et donc de tous les messages privés) échangés avec ce membre  ?")
                    .setPositiveButton("Valider", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(getBaseContext(), "Suppression...", Toast.LENGTH_SHORT).show();

                            Bundle params = new Bundle();
                            params.putString("_method", "delete");
                            // Deletes every DM exchanged with the given user;
                            // postExecuteDmsDestroyConv marks the session's DMs for resync on
                            // success.
                            params.putString("with", with);

                            Http http = new Http("POST", "http://www.social-network.example/api/dms/destroy_conv.xml", params, renrora.getCurrentUser()
                                    .getAuth());
                            new BackgroundTask().execute(Integer.valueOf(ActivityHelper.DMS_DESTROY_CONV), http);
                        }
                    }).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * ***************** POST EXECUTE TASK *******************************
     */

    public Pub postExecuteTaskPub(String response) {
        // Turns the fetched ad text into a Pub. An empty or null response leaves it empty, and an
        // empty Pub in vgAd falls back to a Lorsalor banner chosen with the same slot rule as
        // displayAdLorsalor. The Pub is returned whether or not vgAd exists.
        Log.d(TAG, "postExecuteTaskPub");

        Pub pub = new Pub();

        if (response != null && response.length() > 0) {

            pub.parse(response);
        }
        else {
            Log.d(TAG, "Pub RennoMex : Probleme à la récupération du XML");
        }

        if (vgAd != null) {

            // Old ad views are removed first, so exactly one ad source ends up in the container.
            ActivityHelper.removeAd(vgAd);

            if (!pub.isEmpty()) {
                // La pub EGS existe !

                ActivityHelper.addPub(this, vgAd, ViewGroup.LayoutParams.FILL_PARENT, pub);
            }
            else {
                Log.d(TAG, "Pas de pub EGS Media");
                // Lorsalor Ads
                String slot;

                if (isTestMode) {
                    slot = "fixed-320x50-test";
                }
                else {
                    if (isMashup) {
                        slot = getResources().getString(R.string.lorsalor_slot_id);
                    }
                    else {
                        slot = renrora.getCurrentService().getPubLorsalorSlotId();
                    }
                }

                Log.d(TAG, "Lorsalor Slot id = " + slot);

                lorsalorAdView = new LorsalorAdView(this, slot);
                lorsalorAdView.setAdListener(this);

                if (lorsalorAdView.getParent() == null) {
                    vgAd.addView(lorsalorAdView);
                }
            }
        }
        else {
            Log.d(TAG, "ERROR :  vgAd == null ! ...");
        }

        return pub;
    }

    /**
     * Runs on the UI thread after BackgroundTaskWork; only cache removal shows feedback.
     */
    public void postExecuteTaskWork(int taskType, String response) {

        switch (taskType) {

            case BackgroundTaskWork.WORK_CHECK_CACHE_DIR :

                break;

            case BackgroundTaskWork.WORK_REMOVE_CACHE_DIR :
                Toast.makeText(this, "Cache vidé", Toast.LENGTH_SHORT).show();
                break;

            default :
                break;
        }
        Log.d(TAG, "postExecuteTaskWork");
    }

    /**
     * Single dispatch point for BackgroundTask results. A null response, from a null Http or a
     * failed execute, produces one "Erreur de connexion" toast and no handler. Otherwise the task
     * code selects the postExecuteXxx hook, and codes with no case are logged.
     */
    public void postExecuteTask(int taskType, RenroraResponse response) {

        if (response != null) {

            switch (taskType) {

                case ActivityHelper.ITEMS_INDEX :
                    postExecuteItemsIndex(response);
                    break;
                case ActivityHelper.USERS_INDEX :
                    postExecuteUsersIndex(response);
                    break;

                case ActivityHelper.USERS_UPDATE :
                    postExecuteUsersUpdate(response);
                    break;

                case ActivityHelper.USERS_UPDATE_PASSWORD :
                    postExecuteUsersUpdatePassword(response);
                    break;

                case ActivityHelper.USERS_FORGOT_PASSWORD :
                    postExecuteUsersForgotPassword(response);
                    break;

                case ActivityHelper.ITEMS_SHOW :
                    postExecuteItemsShow(response);
                    break;

                case ActivityHelper.ITEMS_DESTROY :
                    postExecuteItemsDestroy(response);
                    break;

                case ActivityHelper.ITEMS_CREATE :
                    postExecuteItemsCreate(response);
                    break;

                case ActivityHelper.COMMENTS_INDEX :
                    postExecuteCommentsIndex(response);
                    break;
                case ActivityHelper.COMMENTS_CREATE :
                    postExecuteCommentsCreate(response);
                    break;

                case ActivityHelper.DMS_INDEX :
                    postExecuteDmsIndex(response);
                    break;

                case ActivityHelper.DMS_CREATE :
                    postExecuteDmsCreate(response);
                    break;

                case ActivityHelper.NOTICES_INDEX :
                    postExecuteNoticesIndex(response);
                    break;

                case ActivityHelper.MENTIONS_INDEX :
                    postExecuteMentionsIndex(response);
                    break;

                case ActivityHelper.COMMENTS_DESTROY :
                    postExecuteCommentsDestroy(response);
                    break;

                case ActivityHelper.FOLLOWS_CREATE :
                    postExecuteFollowsCreate(response);
                    break;

                case ActivityHelper.FOLLOWS_DESTROY :
                    postExecuteFollowsDestroy(response);
                    break;
                case ActivityHelper.VOTES_CREATE :
                    postExecuteVotesCreate(response);
                    break;

                case ActivityHelper.JADORES_CREATE :
                    postExecuteJadoresCreate(response);
                    break;

                case ActivityHelper.USERS_BLOCK_CREATE :
                    postExecuteUsersBlockCreate(response);
                    break;

                case ActivityHelper.USERS_BLOCK_DESTROY :
                    postExecuteUsersBlockDestroy(response);
                    break;

                case ActivityHelper.FLAGS_USER_CREATE :
                    postExecuteFlagsUserCreate(response);
                    break;

                case ActivityHelper.FLAGS_ITEM_CREATE :
                    postExecuteFlagsItemCreate(response);
                    break;

                case ActivityHelper.DMS_DESTROY :
                    postExecuteDmsDestroy(response);
                    break;

                case ActivityHelper.USERS_DESTROY :
                    postExecuteUsersDestroy(response);
                    break;

                case ActivityHelper.DMS_DESTROY_CONV :
                    postExecuteDmsDestroyConv(response);
                    break;

                case ActivityHelper.STARS_INDEX :
                    postExecuteStarsIndex(response);
                    break;

                case ActivityHelper.STARS_CREATE :
                    postExecuteStarsCreate(response);
                    break;

                case ActivityHelper.PROMOS_INDEX :
                    postExecutePromosIndex(response);
                    break;

                case ActivityHelper.USERS_ADD_CREDITS :
                    postExecuteUsersAddCredits(response);
                    break;
                // GCM registrations
                case ActivityHelper.REGISTRATIONS_CREATE :
                    postExecuteRegistrationsCreate(response);
                    break;

                case ActivityHelper.REGISTRATIONS_DESTROY :
                    postExecuteRegistrationsDestroy(response);
                    break;

                default :
                    Log.i("RenroraActivity.backgroundTaskPostExecute", "Task " + taskType + " unknowed");
                    break;
            }
        }
        else {
            Toast.makeText(getBaseContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hook for subclasses that show items; empty here.
     */
    public void postExecuteItemsIndex(RenroraResponse response) {

    }

    /**
     * Hook that reports success unconditionally here.
     */
    public boolean postExecuteUsersIndex(RenroraResponse response) {
        
        return true;
        
    }

    /**
     * Success needs status "200" and an empty error string. A 404 shows a fixed "not found" toast;
     * any other failure shows the server's errors.
     */
    public boolean postExecuteItemsShow(RenroraResponse response) {

        boolean success = true;

        String status = response.getStatus();
        String errorMessage = response.getErrorsMessagesString();
        Log.i(TAG, errorMessage);

        if (!status.equals("200") || !errorMessage.equals("")) {

            if (status.equals("404")) Toast.makeText(this, "Contribution non trouvée ou supprimée", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }

            success = false;
        }

        return success;
    }

    public void postExecuteItemsDestroy(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        // Only an empty error string counts as success; the deleted item is then removed from the
        // three static item lists, which relies on those lists holding the same Item or one equal
        // to it.
        if (errorMessage != null && errorMessage.equals("")) {

            RenroraTabActivity.topItems.remove(itemCurrent);
            RenroraTabActivity.friendsItems.remove(itemCurrent);
            RenroraTabActivity.searchItems.remove(itemCurrent);

            errorMessage = "Supprimé!";
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * An empty error string means success; otherwise the server's errors are shown for longer.
     */
    public void postExecuteItemsCreate(RenroraResponse response) {

        String errorMessage = response.getErrorsMessagesString();
        Log.i(TAG, errorMessage);
        if (errorMessage.equals("")) {

            Toast.makeText(this, "Envoi terminé, Merci !", Toast.LENGTH_SHORT).show();

        }
        else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void postExecuteDmsIndex(RenroraResponse response) {

    }

    public void postExecuteDmsCreate(RenroraResponse response) {

    }

    /**
     * Reports deletion with a toast and returns false on server errors; the DM lists are not
     * changed here.
     */
    public boolean postExecuteDmsDestroy(RenroraResponse response) {
        boolean success = true;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            Toast.makeText(getBaseContext(), "MP supprimé !", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;
    }

    public boolean postExecuteDmsDestroyConv(RenroraResponse response) {
        boolean success = true;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            
            // Clearing the sync flag makes the next DM load treat the session's list as stale.
            RenroraSession.getInstance().mBlDmsSync = false;
            
            Toast.makeText(getBaseContext(), "Conversation supprimée !", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;
    }

    public void postExecuteNoticesIndex(RenroraResponse response) {

    }

    public void postExecuteMentionsIndex(RenroraResponse response) {

    }

    public void postExecuteStarsIndex(RenroraResponse response) {

    }

    public void postExecutePromosIndex(RenroraResponse response) {

    }

    /**
     * Success is silent apart from the debug log; server errors are shown as a toast.
     */
    public void postExecuteRegistrationsCreate(RenroraResponse response) {

        String errorMessage = response.getErrorsMessagesString();

        if (errorMessage.equals("")) {
            debug("postExecuteRegistrationsCreate registration OK");

        }
        else {

            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void postExecuteRegistrationsDestroy(RenroraResponse response) {

        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            debug("postExecuteRegistrationsDestroy destroy registration OK");
        }
        else {
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    public void postExecuteCommentsIndex(RenroraResponse response) {

    }

    /**
     * Toast only; subclasses reload the comments if they need to.
     */
    public void postExecuteCommentsCreate(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            Toast.makeText(getBaseContext(), "Commentaire envoyé, Merci !", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Success needs an empty error string and a user in the response. The followed id is then
     * added to the local user and the session is saved, so the follow button's next toggle sends a
     * destroy.
     */
    public boolean postExecuteFollowsCreate(RenroraResponse response) {
        

        boolean success = false;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            User followed_user = response.getFirstUser();
            if (followed_user != null) {
                errorMessage = "Abonnement effectué!";

                renrora.getCurrentUser().addFollowing(followed_user.getId());
                renrora.saveSession(this);
                System.out.println("Followings: " + renrora.getCurrentUser());
                success = true;
            }
            else {
                Log.i(TAG, "postExecuteFollowsCreate followed_user is null");
            }
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

        return success;
    }

    /**
     * Only logs the returned user; the local user object is not updated here.
     */
    public void postExecuteUsersUpdate(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            User user = response.getFirstUser();
            if (user != null) {

                Log.d(TAG, "User from xml : " + user);

            }
            else {
                Log.e(TAG, "postExecuteUsersUpdate user is null");
            }
        }
    }

    /**
     * Decided by status alone: "200" clears the client session and the shared RenroraSession, any
     * other status shows the deletion error.
     */
    public void postExecuteUsersDestroy(RenroraResponse response) {
        String errorMessage = "Compte supprimé !";
        if (response.getStatus().equals("200")) {
            
            renrora.clearSession(this);
            RenroraSession.getInstance().clear();
        }
        else {
            errorMessage = "Erreur pendant la suppression";
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * The local blocked list is replaced by the one the server returns rather than edited by one
     * id, and the session is saved so the options dialog reads the new state.
     */
    public boolean postExecuteUsersBlockCreate(RenroraResponse response) {

        boolean success = false;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            User user = response.getFirstUser();
            if (user != null) {
                errorMessage = "Blocage effectué!";

                renrora.getCurrentUser().setBlockedIds(user.getBlockedIds());
                renrora.saveSession(this);

                Log.i(TAG, "Blockage: " + renrora.getCurrentUser());
                success = true;
            }
            else {
                Log.i(TAG, "postExecuteUsersBlockCreate user is null");
            }
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

        return success;
    }

    /**
     * Same replacement of the blocked list as postExecuteUsersBlockCreate, for an unblock.
     */
    public boolean postExecuteUsersBlockDestroy(RenroraResponse response) {

        boolean success = false;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            User user = response.getFirstUser();
            if (user != null) {
                errorMessage = "Déblocage effectué!";

                renrora.getCurrentUser().setBlockedIds(user.getBlockedIds());
                renrora.saveSession(this);

                success = true;
                Log.i(TAG, "Blockage: " + renrora.getCurrentUser());
            }
            else {
                Log.i(TAG, "postExecuteUsersBlockDestroy user is null");
            }
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

        return success;
    }

    /**
     * Hook that reports failure unless a subclass overrides it.
     */
    public boolean postExecuteUsersUpdatePassword(RenroraResponse response) {

        return false;
    }

    /**
     * On success, a dialog reminds the user to look in spam folders, in addition to the toast.
     */
    public boolean postExecuteUsersForgotPassword(RenroraResponse response) {
        boolean success = false;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            errorMessage = "Email envoyé !";
            success = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    "Email Envoyé ! Attention, pensez à vérifier que votre messagerie n'a pas déplacée le mail dans le dossier \"Indésirables\", \"Spam\" ou encore dans la \"corbeille\".")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

        return success;
    }

    /**
     * An empty error string becomes a thank-you message; otherwise the server's errors are shown.
     */
    public void postExecuteFlagsUserCreate(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage.equals("")) {
            errorMessage = "Signalement envoyé, merci.";
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    public void postExecuteFlagsItemCreate(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        Log.d(TAG, response.toString());
        if (errorMessage.equals("")) {

            errorMessage = "Signalement envoyé, merci.";
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the id saved by taskFollowsDestroy from the local following list and saves the
     * session. A second unfollow started before this answer arrives would overwrite that id.
     */
    public boolean postExecuteFollowsDestroy(RenroraResponse response) {

        boolean success = false;
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage != null && errorMessage.equals("")) {
            errorMessage = "Désabonnement effectué!";

            renrora.getCurrentUser().removeFollowing(strUserUnfollowedId);
            renrora.saveSession(this);
            Log.i(TAG, "Followings: " + renrora.getCurrentUser().getStrFollowings());
            success = true;
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();

        return success;
    }

    public void postExecuteCommentsDestroy(RenroraResponse response) {
        String errorMessage = response.getErrorsMessagesString();
        if (errorMessage != null && errorMessage.equals("")) {
            errorMessage = "Supprimé!";
        }

        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-empty error string fails the vote. A leading "User " is stripped before display, so
     * "User already voted" shows as "already voted". A successful vote of "1" also suggests
     * sharing.
     */
    public boolean postExecuteVotesCreate(RenroraResponse response) {
        boolean success = true;
        String errorMessage = response.getErrorsMessagesString();

        String mess = "Vous avez voté !";
        if (errorMessage != null && errorMessage.equals("")) {

            if (currentVote.equals("1")) mess = "Vous avez voté ! Pensez a partager sur Facebook !";

            Toast.makeText(getBaseContext(), mess, Toast.LENGTH_SHORT).show();

        }
        else {

            // substring(5) drops exactly the five characters of "User ".
            if (errorMessage.startsWith("User ")) {
                mess = errorMessage.substring(5);
            }
            else {
                mess = errorMessage;
            }

            Toast.makeText(getBaseContext(), mess, Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    /**
     * Returns 2 as soon as any error code contains "credits_insufficient", without a toast. It
     * returns 1 on success after refreshing the current user from the response, and 0 for any
     * other error, shown with the same "User " stripping as votes.
     */
    public int postExecuteJadoresCreate(RenroraResponse response) {
        
        int result = 1;
        
        String errorMessage = response.getErrorsMessagesString();
        
        ArrayList<com.renrora.api.Error> errors = response.getErrors();
       
        for (com.renrora.api.Error error : errors) {
            debug(error.getCode());
            if (error.getCode().indexOf("credits_insufficient") != -1) {
                return 2;
            }
        }
        
        String mess;
        if (errorMessage != null && errorMessage.equals("")) {

            mess = "Vous avez adoré !";

            Toast.makeText(getBaseContext(), mess, Toast.LENGTH_SHORT).show();

            User user = response.getFirstUser();
            renrora.updateCurrentUser(user);

        }
        else {

            if (errorMessage.startsWith("User ")) {
                mess = errorMessage.substring(5);
            }
            else {
                mess = errorMessage;
            }

            Toast.makeText(getBaseContext(), mess, 1).show();
            result = 0;
        }
        return result;
    }

    /**
     * Appends at the end; -1 is the "no position" value for the overload below.
     */
    public void addStar(LinearLayout llRenroraStars2, Star star) {
        addStar(llRenroraStars2, star, -1);
    }

    /**
     * Inflates one star row, loads the avatar through the shared image loader, and inserts the row
     * at pos, or appends it when pos is -1 or lower.
     */
    public void addStar(LinearLayout llRenroraStars2, Star star, int pos) {
        View starRow = View.inflate(this, R.layout.star_row, null);

        TextView starLogin = (TextView) starRow.findViewById(R.id.tvStarRowLogin);
        ImageView starAvatar = (ImageView) starRow.findViewById(R.id.ivStarRowAvatar);

        starLogin.setText(star.getLogin());

        // The avatar URL is stored as the ImageView's tag before DisplayImage runs.
        starAvatar.setTag(star.getAvatarUrl());

        RenroraTabActivity.getImageLoader(getBaseContext()).DisplayImage(star.getAvatarUrl(), starAvatar);

        // The row keeps its User as tag; onClick opens that profile only when the row's id is
        // rlRenroraRow, so star_row's root must carry that id.
        starRow.setTag(star.getUser());

        starRow.setOnClickListener(this);

        if (pos > -1) llRenroraStars2.addView(starRow, pos);
        else
            llRenroraStars2.addView(starRow);

    }

    /**
     * Handles the star purchase answer in three outcomes. If any error code contains
     * "credits_insufficient" (2), the purchase data is cleared and the shop opens. A clean answer
     * (1) refreshes the user and prepends a Star built from it. Any other error (0) is shown, and
     * an email to the administrator is offered when signedData is still set.
     */
    public int postExecuteStarsCreate(RenroraResponse response) {
        
        
        
        String errorMessage = response.getErrorsMessagesString();
        
        ArrayList<com.renrora.api.Error> errors = response.getErrors();
        
        debug("postExecuteStarsCreate");
        
        debug("errorMessage = "+errorMessage);
        
        // Reads the response body into the log only when debug logging is on; the concatenation
        // itself runs every time.
        debug("body "+Methods.parseISToString(response.getInputStream()));
        
        
        
        // 1: success, 2: credits insufficient, 0: server error
        int res = 1;
        
        // Unlike postExecuteJadoresCreate, the loop does not return early; it only marks res as 2
        // and lets the code below branch on it.
        for (com.renrora.api.Error error : errors) {
            debug(error.getCode());
            
            if (error.getCode().indexOf("credits_insufficient") != -1) {
                debug("res = ActivityHelper.CREDITS_INSUFFICIENT");
                res = 2;
            }
            
            
        }
        
        String mess;
        
        // The error message is checked only when credits were sufficient; a non-empty message
        // turns res from 1 into 0.
        if (res != 2) {
            
            mess = "Vous êtes désormais une Star !";
            if (errorMessage != null && errorMessage.equals("")) {

               

                Toast.makeText(getBaseContext(), mess, Toast.LENGTH_SHORT).show();

            }
            else {

                if (errorMessage.startsWith("User ")) {
                    mess = errorMessage.substring(5);
                }
                else {
                    mess = errorMessage;
                }

                Toast.makeText(getBaseContext(), mess, 1).show();
                
                res = 0;
            }
            
        }
        
        
        if (res == 2) {
            
            
            
            // Purchase data is cleared before the shop opens, so a later error cannot resend stale
            // data in the support email.
            this.signedData = null;
            this.signature = null;
            this.credits = null;

            Intent intent = new Intent(this, ShopActivity.class);
            Bundle bundle = new Bundle();

            boolean isDevEnv = getString(R.string.test_mode).equals("true");

            if (isDevEnv) {
                bundle.putString("product_id", "stars");
            }
            else {
                bundle.putString("product_id", "stars");
            }

            // The shop receives the product id "stars" and a payload naming item 1; its result
            // comes back under REQUEST_CODE_BUY.
            bundle.putString("payload", "item_id=" + 1);

            intent.putExtras(bundle);

            debug("startActivityForResult(intent, RenroraActivity.REQUEST_CODE_BUY);");

            startActivityForResult(intent, REQUEST_CODE_BUY);
        }
        else if (res == 1) {
            this.signedData = null;
            this.signature = null;
            this.credits = null;

            // The star is added only with a valid session, because it is built from the refreshed
            // current user.
            if (renrora.isSessionValid()) {
                User user = response.getFirstUser();
                renrora.updateCurrentUser(user);
                // Ajout instance Star
                Star star = new Star();
                star.setLogin(renrora.getCurrentUser().getLogin());
                star.setAvatarUrl(renrora.getCurrentUser().getAvatarMediumUrl());
                star.setUser(renrora.getCurrentUser());
                star.setUserId(renrora.getCurrentUser().getId());

                // Index 0 puts the new star first, and displayStars then redraws the whole row.
                if (RenroraTabActivity.stars != null) RenroraTabActivity.stars.add(0, star);

                displayStars();
            }

        }
        else {
            
            // Offer to report the failed transaction by email
           
            
            if (this.signedData != null) {
            
            // Reached only when res is 0 and purchase data is still set; the email carries
            // signedData, signature and the local time so the transaction can be traced.
            debug("postExecuteStarsCreate ERROR signedData not null");
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Une erreur est survenue. Souhaitez-vous prévenir par Email l'administrateur pour régler le problème ?");

            builder.setPositiveButton("Oui, prévenir l'administrateur par email", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "admin@support.example" });

                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Erreur pendant ma transaction financière");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();

                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    "Bonjour, ma transaction financière dont vous trouverez les informations ci-dessous à eu une erreur.\n Pouvez-vous m'aider ?\n\n"
                                            + "signedData: " + signedData + "\n" + "signature: " + signature + "\n" + "time: "
                                            + dateFormat.format(date) + "\n" + "action: star");

                    startActivity(emailIntent);

                    dialog.cancel();
                }
            });

            builder.setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    
                    
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            
        }
        }
        
        
        return res;

    }
    
    
    /**
     * Same three outcomes as postExecuteJadoresCreate: an early 2 on any "credits_insufficient"
     * code with no toast, 1 with a confirmation toast, and 0 with the error shown after "User " is
     * stripped.
     */
    public int postExecuteUsersAddCredits(RenroraResponse response) {
        
        
        int result = 1;
        
        String errorMessage = response.getErrorsMessagesString();
        
        ArrayList<com.renrora.api.Error> errors = response.getErrors();
        

        for (com.renrora.api.Error error : errors) {
            debug(error.getCode());
            if (error.getCode().indexOf("credits_insufficient") != -1) {
                return 2;
            }
        }
        
        String mess;
        if (errorMessage != null && errorMessage.equals("")) {

            mess = "Crédits ajoutés !";

            Toast.makeText(getBaseContext(), mess, Toast.LENGTH_SHORT).show();

        }
        else {

            if (errorMessage.startsWith("User ")) {
                mess = errorMessage.substring(5);
            }
            else {
                mess = errorMessage;
            }

            Toast.makeText(getBaseContext(), mess, 1).show();
            result = 0;
        }
        return result;
    }

    /**
     * Rebuilds the star row from RenroraTabActivity.stars. The first child stays and the others
     * are removed before every star is appended again; with 5 children, removeViews(1, 4) leaves
     * only the first.
     */
    public void displayStars() {

        if (RenroraTabActivity.stars != null) {

            LinearLayout llRenroraStars2 = (LinearLayout) findViewById(R.id.llRenroraStars2);

            if (llRenroraStars2 != null) {
                int childCount = llRenroraStars2.getChildCount();
                // Keep the first child, remove the previously displayed stars
                if (childCount > 0) llRenroraStars2.removeViews(
                        1, childCount - 1);
                
                // Stars are appended in list order, so the one added at index 0 by
                // postExecuteStarsCreate appears right after the kept first child.
                for (Star star : RenroraTabActivity.stars) {
                    addStar(llRenroraStars2, star);

                }

            }

        }

    }

    /*
     * check if session is valid
     */
    public boolean checkSession() {
        // Shows the login toast and returns false when the client has no valid session; every user
        // action above relies on this guard.
        boolean success = true;
        if (!renrora.isSessionValid()) {
            Toast.makeText(getBaseContext(), "Veuillez d'abord vous connecter depuis l'onglet \"Moi\".", Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;
    }

    /**
     * Takes the last refresh time in milliseconds and refuses, with a toast, when fewer than
     * REFRESH_TIME_LAPS seconds have passed.
     */
    public boolean checkRefreshTimeLaps(long timestamp) {
        // Anti display refresh spam

        boolean success = true;
        if (!isTimeLapsOk(timestamp, REFRESH_TIME_LAPS)) {
            Toast.makeText(getBaseContext(), "Demande de rafraichissement trop rapide", Toast.LENGTH_LONG).show();
            success = false;
        }

        return success;

    }

    /**
     * Only a network reported as CONNECTED passes. No active network, or one still connecting,
     * shows the toast and returns false.
     */
    public boolean checkConnexion() {
        boolean success = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            NetworkInfo.State networkState = networkInfo.getState();
            if (networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                return success;
            }
        }

        Toast.makeText(getBaseContext(), "Veuillez vous connecter à Internet.", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Both times are cut to whole seconds before subtracting. Example: now 100 999 ms and
     * timestamp 81 000 ms give 100 - 81 = 19, below 20, so false; one second later the difference
     * is 20 and it returns true.
     */
    public boolean isTimeLapsOk(long millisec, long diff) {
        Calendar now = Calendar.getInstance();
        long nowMili = now.getTimeInMillis();

        long currentDiff = (nowMili / 1000 - millisec / 1000);

        if (currentDiff >= diff) {
            return true;
        }

        return false;
    }

    /**
     * Needs a session; the new-item screen is started with CODE so a RESULT_OK triggers refresh in
     * onActivityResult.
     */
    public void startItemNewActivity() {
        if (checkSession()) {
            Intent intent = new Intent(this, com.renrora.android.engine.ItemsNewActivity.class);

            startActivityForResult(intent, CODE);
        }
    }

    /**
     * Page-view hook; it records nothing here.
     */
    public void trackPageView(String model) {
        
    }

  
    // LORSALOR METHODS

    /*
     * Called when the ad inside the view is clicked
     */
    public void onAdClick(LorsalorAdView ad) {
        // Lorsalor callbacks other than onAdError only log.
        Log.d(TAG, "LORSALOR onAdClick");

    }

    /*
     * Called when the interstitial ad is closed
     */
    public void onAdClose(LorsalorAdView ad) {
        Log.d(TAG, "LORSALOR onAdClose");
    }

    /*
     * Called upon ad error; falls back to Admob
     */
    public void onAdError(LorsalorAdView ad, int error) {
        // Logs the error code and then always tries Admob once per displayAd cycle. The fallback
        // is skipped when displayAdmob is already true or when the service_id resource is "28".
        Log.d(TAG, "LORSALOR onAdError error=" + error);

        switch (error) {
            case 1 :
                Log.d(TAG, "LorsalorAdView.ERR_CANT_CONNECT");
                break;
            case 2 :
                Log.d(TAG, "LorsalorAdView.ERR_BAD_DATA");
                break;
            case LorsalorAdView.ERR_NO_AD_FOUND :
                Log.d(TAG, "LorsalorAdView.ERR_NO_AD_FOUND");
                break;
            case 4 :
                Log.d(TAG, "LorsalorAdView.ERR_LOADING_ASSETS");
                break;
            default :
                break;
        }

        Log.d(TAG, "Pas de pub Lorsalor");
        Log.d(TAG, "Affichage Pub Admob sauf si twituu");

        String serviceId = getResources().getString(R.string.service_id);
        
        if (!displayAdmob && !serviceId.equals("28")) {

            displayAdmob = true;

            // Admob is added through runOnUiThread because vgAd is changed there; any exception is
            // caught so an ad failure cannot crash the screen.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        displayAdAdmob();
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });
        }
    }

    /*
     * Called when the ad has been successfully loaded.
     */
    public boolean onAdLoaded(LorsalorAdView ad) {
        Log.d(TAG, "LORSALOR onAdLoaded");
        return true;
    }

    /*
     * Called when the ad is shown in a full screen interstitial
     */
    public void onAdShow(LorsalorAdView ad) {
        Log.d(TAG, "LORSALOR onAdShow");
    }

    // LISTENERS
    /** Listener */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        /**
         * Listener classes below only print to standard output.
         */
        public void onAuthFail(String error) {
            System.out.println("Login Failed: " + error);
        }

        public void onAuthSucceed() {
            System.out.println("You have logged in! ");
        }

    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
            System.out.println("Logging out...");
        }

        public void onLogoutFinish() {
            System.out.println("You have logged out! ");
        }
    }

    // FACEBOOKREQUESTLISTENER
    public class SampleRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            System.out.println("FB  RESPONSE : " + response);
        }

    }

    /**
     * Logs under TAG, subject to isLogDebug.
     */
    public void debug(String s) {
        debug(TAG, s);
    }

    /**
     * Writes nothing unless isLogDebug was set from the log_level resource in onCreate; the
     * message string is still built by the caller.
     */
    public void debug(String tag, String s) {
        if (isLogDebug) {
            Log.d(tag, s);
        }
    }

    /**
     * Side-menu dispatcher driven by the id stored in the row's FieldViewHolder. An id of 0, as on
     * header rows, does nothing and leaves the menu open. Ids below 1000 are service ids passed to
     * changeService; ids of 1000 and above go to the action switch, and the menu is cancelled
     * afterwards.
     */
    public void onBtnMenuItemClicked(View v) {
        Log.d(TAG, "onBtnMenuItemClicked" + v);

        FieldViewHolder fvh = (FieldViewHolder) v.getTag();
        Log.d(TAG, "ID = " + fvh.id);

        if (fvh.id != 0) {
            // Example: id 6 picks Renrora.SERVICES.get(6) and switches to it, while
            // ActivityHelper.ACTION_FRIENDS opens the friends tab.
            if (fvh.id < 1000) {
                // c'est un service

                Service selectedService = Renrora.SERVICES.get(fvh.id);
                changeService(selectedService);
            }
            else {
                // ce n'est pas un service => action

                switch (fvh.id) {
                    case ActivityHelper.ACTION_FRIENDS :
                        onBtnFriendsClicked();
                        break;
                    case ActivityHelper.ACTION_USERS_ME :
                        onBtnUsersMeClicked();
                        break;
                    case ActivityHelper.ACTION_USERS_CONNECTED :
                        onBtnUsersConnectedClicked();
                        break;
                    case ActivityHelper.ACTION_USERS_SEARCH :
                        onBtnUsersSearchClicked();
                        break;
                    case ActivityHelper.ACTION_NOTICES :
                        onBtnNoticesIndexClicked(v);
                        break;
                    case ActivityHelper.ACTION_DMS :
                        onBtnDmsIndexClicked(v);
                        break;
                    case ActivityHelper.ACTION_DL_RENRORA_APP :
                        onBtnDlRenroraAppClicked();
                        break;
                }
            }

            // Some action handlers already cancel the menu; cancelling a dialog that is already
            // cancelled has no further effect.
            dialogMenu.cancel();
        }
    }

    /**
     * Click handler for star rows added by addStar; any other view id is ignored.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.rlRenroraRow) {

            User user = (User) v.getTag();

            Intent intent = new Intent(v.getContext(), UsersShowListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            intent.putExtra("user", (Parcelable) user);
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);
        }
    }

    public void onBtnRenroraStarAddClicked(View v) {
        debug("onBtnRenroraStarAddClicked");
        taskStarsCreate();
    }

    /**
     * A promo link whose site domain appears after the first character and yields an item id opens
     * that item in the app. Every other link, including one where the domain sits at index 0, goes
     * to startActivityByUrl.
     */
    public void onBtnPromoBarClicked(View v) {
        debug("onBtnPromoBarClicked");

        String link = (String) v.getTag();

        debug("link = " + link);

        if (link != null) {
            if (link.indexOf("social-network.example") > 0) {
                String itemId = ActivityHelper.extractItemIdFromUrl(link);

                // An empty id means the link is not an item page, so it opens externally instead.
                if (itemId.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), ItemsShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", itemId);
                    intent.putExtras(bundle);
                    try {
                        startActivity(intent);
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                else {
                    startActivityByUrl(link);
                }
            }
            else {
                startActivityByUrl(link);
            }
        }
    }

    /**
     * Opens any URL with ACTION_VIEW; a parse failure or a missing handler is caught and logged.
     */
    public void startActivityByUrl(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // GCM

    AsyncTask<Void, Void, Void> mRegisterTask;

    // REGISTRATION RECEIVER
    protected final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        // A dm_id takes precedence: a push carrying both ids is shown as a DM. Intents without
        // extras are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            debug("BroadcastReceiver.mHandleMessageReceiver.onReceive");
            Bundle b = intent.getExtras();
            debug((b == null) + "");
            if (b != null) {
                String dm_id = b.getString("dm_id");
                String notice_id = b.getString("notice_id");

                if (dm_id != null) {
                    displayDm(context, intent);
                }
                else if (notice_id != null) {
                    displayNotice(context, intent);
                }
            }

        }
    };

    /**
     * Runs only with a valid session. An empty registration id starts GCM registration with the
     * sender id. An id that exists but is not marked as registered on the server is sent again on
     * a background task, and a failed server registration unregisters the device from GCM.
     * checkDevice throws on unsupported devices, which the catch absorbs.
     */
    public void gcmRegistering() {
        // Registration CloudToDevice
        // Make sure the device has the proper dependencies.
        if (renrora.isSessionValid()) {
            try {
                GCMRegistrar.checkDevice(this);

                final String regId = GCMRegistrar.getRegistrationId(this);

                if (regId.equals("")) {
                    // Automatically registers application on startup.
                    Log.d(TAG, "Registration ID equals empty");

                    GCMRegistrar.register(this, ActivityHelper.GCM_SENDER_ID);
                }
                else {

                    // Device is already registered on GCM, check server.
                    Log.d(TAG, "Registration ID not empty : " + regId);

                    if (GCMRegistrar.isRegisteredOnServer(this)) {
                        // Skips registration.
                        Log.d(TAG, "GCMRegistrar.isRegisteredOnServer");
                    }
                    else {
                        Log.d(TAG, "NOT GCMRegistrar.isRegisteredOnServer");
                        // Try to register again, but not on the UI thread.
                        // It's also necessary to cancel the task in onDestroy().
                        final Context activity = this;
                        // Kept in mRegisterTask so onDestroy can cancel it; onPostExecute clears
                        // the field once the task finishes.
                        mRegisterTask = new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                boolean registered = ActivityHelper.registerOnServer(activity, regId);

                                // Registering on our server failed, so unregister
                                // the device from GCM.
                                if (!registered) {
                                    Log.d(TAG, "!registered maintenant appel de GCMRegistrar.unregister");

                                    GCMRegistrar.unregister(activity);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                mRegisterTask = null;
                            }

                        };
                        // Executed off the UI thread because registerOnServer makes a network
                        // call.
                        mRegisterTask.execute(null, null, null);
                    }

                }

            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public void gcmUnregistering() {

        // the server side is unregistered (and the flag cleared) by GCMIntentService.onUnregistered
        GCMRegistrar.unregister(this);
    }

    /**
     * Shows an incoming DM in the popup when the layout has the popup views. It marks the DM as
     * displayed in the application and in a file on storage, marks the session's DMs for resync,
     * and adds one to the badge. Tapping the popup opens the DM thread when a sender id is
     * present.
     */
    public void displayDm(final Context context,Intent intent) {
        Log.d(TAG, "displayDm");
        
        Bundle b = intent.getExtras();
        
        if (b != null) {
            final String dm_id = b.getString("dm_id");
            final String user_id = b.getString("user_id");
            final String user_login = b.getString("user_login");
            final String body = b.getString("body");
            final String user_avatar_medium = b.getString("user_avatar_medium");
            final String created_at = b.getString("created_at");

            if (popup != null && hideButton != null && popupBody != null) {

                debug("mHandleMessageReceiver.onReceive popup != null && hideButton != null && popupBody != null");

                popup.setVisibility(View.VISIBLE);

                popup.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        if (user_id != null && !user_id.equals("")) {
                            Log.d(TAG, "userId CLICKED " + user_id);
                            Intent intent = new Intent(view.getContext(), com.renrora.android.engine.DmsActivity.class);
                            Bundle bundle = new Bundle();

                            bundle.putString("user_id", user_id);
                            intent.putExtras(bundle);

                            popup.setVisibility(View.GONE);

                            startActivity(intent);
                        }
                    }
                });

                // The login and body are placed into the HTML markup as they arrive, so markup
                // inside them is rendered too.
                popupBody.setText(Html.fromHtml("<b>" + user_login + "</b> : &laquo;<i>" + body + "</i> &raquo;"));
                debug("popup.startAnimation(animShow);");
                popup.startAnimation(animShow);
                hideButton.setEnabled(true);

                RenroraApplication renroraApp = (RenroraApplication) context.getApplicationContext();

                renroraApp.addDmDisplayed(dm_id);

                // Remember this notification as displayed

                String nid = "dms_" + dm_id;

                // The id is stored with a "dms_" prefix, so DM and notice ids are kept apart in
                // the same displayed-push file.
                ActivityHelper.storeTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.DISPLAYED_PUSH_ID_FILE, nid);

                // Mark the DMs for resynchronization

                RenroraSession.getInstance().mBlDmsSync = false;
                
                
                // The increment sentinel adds one to the session's unread DM count rather than
                // setting it.
                titlebarSetAndDisplayDmsCpt(TITLEBAR_CPT_INC);

            }
            else {
                debug("mHandleMessageReceiver.onReceive NULL");

            }
        }
    }

    /**
     * Notice counterpart of displayDm. The tap opens the item when an item id is present and
     * lowers the application's notice count, the id is stored with a "notices_" prefix, the
     * notices are marked for resync and the notice badge is incremented.
     */
    public void displayNotice(Context context,Intent intent) {
        
         Bundle b = intent.getExtras();
        
        if (b != null) {
           
            final String notice_id = b.getString("notice_id");
            final String item_id = b.getString("item_id");
            final String users_ids = b.getString("users_ids");
            final String created_at = b.getString("created_at");
            final String body = b.getString("body");
            
            if (popup != null && hideButton != null && popupBody != null) {

                debug("mHandleMessageReceiver.onReceive popup != null && hideButton != null && popupBody != null");

                popup.setVisibility(View.VISIBLE);

                popup.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        if (item_id != null && !item_id.equals("")) {
                            Log.d(TAG, "ITEM_ID CLICKED " + item_id);
                            
                            
                            try {
                                // The count lives on the application instance; any failure to
                                // reach it is caught so the item still opens.
                                RenroraApplication.getInstance().noticesCount--;
                                
                            
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            

                            Intent intent = new Intent(view.getContext(), com.renrora.android.engine.ItemsShowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", item_id);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });

                popup.startAnimation(animShow);
                hideButton.setEnabled(true);

                popupBody.setText(Html.fromHtml("&laquo;<i>"+ body+"</i> &raquo;"));

                RenroraApplication renroraApp = (RenroraApplication) context.getApplicationContext();

                renroraApp.addNoticeDisplayed(notice_id);

                // Remember this notification as displayed

                String nid = "notices_" + notice_id;

                ActivityHelper.storeTextOnSD(context, ActivityHelper.COMMON_DIR, ActivityHelper.DISPLAYED_PUSH_ID_FILE, nid);

                // Mark the notices for resynchronization

                RenroraSession.getInstance().mBlNoticesSync = false;
                
                titlebarSetAndDisplayNoticesCpt(TITLEBAR_CPT_INC);

            }
            else {
                debug("mHandleMessageReceiver.onReceive NULL");

            }
        }
    }

    // EVENT RECEIVER
    
    protected final BroadcastReceiver mHandleDataUpdatedReceiver = new BroadcastReceiver() {
        
        
        // Receives ActivityHelper.UPDATE_LIST broadcasts. A type of "dms" refers to DMs and any
        // other non-null type to notices. A count of 0 closes an open dialog with a toast; any
        // other count redraws that dialog's adapter.
        @Override
        public void onReceive(Context context, Intent intent) {
            debug("BroadcastReceiver.mHandleDataUpdatedReceiver.onReceive");
            
            Bundle b = intent.getExtras();
            
            debug((b == null) + "");
            if (b != null) {
                
                String updated_type = b.getString(Constant.UPDATED_TYPE);
                // Bundle.getInt returns 0 when the key is absent, so a broadcast without a count
                // is treated as an empty list.
                int updated_type_cpt = b.getInt(Constant.UPDATED_TYPE_CPT);
                
                if (updated_type != null) {
                    
                    if (updated_type.equals("dms")) {
                      
                        if (updated_type_cpt == 0) {
                           
                            if (dialogDms != null && dialogDms.isShowing()) {
                                dialogDms.dismiss();
                                Toast.makeText(RenroraActivity.this, "Vous n'avez aucun Message Privé", Toast.LENGTH_LONG).show();
                            }
                            
                        }
                        else {
                        
                        if (dialogDmAdapter != null) {
                            debug("BroadcastReceiver.mHandleDataUpdatedReceiver.onReceive dialogDmAdapter.notifyDataSetChanged()");
                            dialogDmAdapter.notifyDataSetChanged();
                        }
                        
                        }
                        
                    }
                    else {
                        
                        if (updated_type_cpt == 0) {
                            
                            if (dialogNotices != null && dialogNotices.isShowing()) {
                                dialogNotices.dismiss();
                                Toast.makeText(RenroraActivity.this, "Vous n'avez aucune notification", Toast.LENGTH_LONG).show();
                            }
                            
                        }
                        
                        else if (dialogNoticeAdapter != null) {
                            debug("BroadcastReceiver.mHandleDataUpdatedReceiver.onReceive dialogNoticeAdapter.notifyDataSetChanged()");
                            
                            dialogNoticeAdapter.notifyDataSetChanged();
                            
                        }
                        
                    }
                    
                }
                
            }
           
        }
    };
    
    //ADMOB
    
    @Override
    public void onReceiveAd(Ad ad) {

        // Assumes admobInterstitial is set, since it is dereferenced for the log line. The
        // interstitial is handed to the application so it can be reached from there.
        Log.d("OK", "Received ad");
        debug("ad "+ad);
        
        debug("onReceiveAd admobInterstitial.isReady "+admobInterstitial.isReady());
        
        ((RenroraApplication) getApplication()).setAdmobInterstitial(this.admobInterstitial);

    }
    
    /**
     * Reacts only to this activity's own interstitial. The reference is cleared here and in the
     * application, then the activity finishes, completing the exit that the ad interrupted.
     */
    @Override
    public void onDismissScreen(Ad ad) {
        debug("onDismissScreen");

        if (admobInterstitial != null && ad == admobInterstitial) {

            admobInterstitial = null;

            ((RenroraApplication) getApplication()).setAdmobInterstitial(this.admobInterstitial);
            
            finish();
        }

    }
    
    /**
     * The remaining Admob callbacks only log.
     */
    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        debug("onFailedToReceiveAd");

    }

    @Override
    public void onLeaveApplication(Ad ad) {
        debug("onLeaveApplication");

    }
    
    @Override
    public void onPresentScreen(Ad ad) {
        debug("onPresentScreen");

    }
    
   

    /**
     * BG TASK POUR LA PUB
     * 
     */

    protected class BackgroundTaskPub extends AsyncTask<Void, Void, String> {

        /**
         * Fetches the service's ad URL as text off the UI thread. A missing service, an empty URL
         * or any exception yields "", which postExecuteTaskPub treats as no ad.
         */
        @Override
        protected String doInBackground(Void... params) {

            String text = "";

            try {
                Renrora renrora = getRenrora();

                Service service = renrora.getCurrentService();

                if (service != null) {

                    String url = service.getPubRennoMex();

                    if (url != null && url.length() > 0) {
                        HttpResponse httpResponse = new Http().get(url, null, null);

                        RenroraResponse wresponse = new RenroraResponse(httpResponse);

                        InputStream is = wresponse.getInputStream();

                        text = ApiHelpers.inputStreamToString(is);
                    }
                }
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }

            return text;
        }

        @Override
        protected void onPostExecute(String response) {
            postExecuteTaskPub(response);
        }
    }

    /**
     * Generic server call. params[0] must be the Integer task code and params[1] the Http. Both
     * are kept in fields during doInBackground; AsyncTask makes them visible to onPostExecute,
     * which passes the code and the parsed response, or null, to postExecuteTask.
     */
    protected class BackgroundTask extends AsyncTask<Object, Void, RenroraResponse> {

        private int taskType;
        private Http httpRequest;

        @Override
        protected RenroraResponse doInBackground(Object... params) {
            debug("BackgroundTask.doInBackground();");

            taskType = (Integer) params[0];
            httpRequest = (Http) params[1];

            RenroraResponse wresponse = null;
            if (httpRequest != null) {
                HttpResponse httpResponse = httpRequest.execute();

                // An execute that returns no HttpResponse leaves the result null, which
                // postExecuteTask turns into the connection error toast.
                if (httpResponse != null) wresponse = new RenroraResponse(httpResponse);
                else
                    wresponse = null;

                if (wresponse != null) {
                    debug("wresponse.parse();");

                    // Parsing happens on the worker thread, so the result handlers on the UI
                    // thread only read the parsed fields.
                    wresponse.parse();
                }

            }
            else {
                debug("BackgroundTask httpRequest is null !!!");
            }

            return wresponse;
        }

        @Override
        protected void onPostExecute(RenroraResponse response) {
            postExecuteTask(taskType, response);
        }

    }

    /** Facebook */

    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
        }

        public void onAuthFail(String error) {
            System.out.println("AUTH FAIL !!!!");
        }

        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {
            

            // A finished Facebook logout clears the stored Facebook session for this context.
            SessionStore.clear(RenroraActivity.this);
        }
    }

    /**
     * Converts each Facebook dialog outcome into a SessionEvents call; cancelling is reported as a
     * login error with the text "Action Canceled".
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    /**
     * BACKGROUND TASK WORK
     * 
     */

    protected class BackgroundTaskWork extends AsyncTask<Integer, Void, String> {

        /**
         * Work codes passed as the single execute argument; postExecuteTaskWork receives the same
         * code with the result.
         */
        public final static int WORK_CHECK_CACHE_DIR = 1;
        public final static int WORK_REMOVE_CACHE_DIR = 2;

        private int taskType;

        @Override
        protected String doInBackground(Integer... params) {

            // The code is kept for onPostExecute. Any value other than these two does nothing and
            // still returns "ok".
            taskType = params[0];

            switch (taskType) {
                case WORK_CHECK_CACHE_DIR :
                    ActivityHelper.checkRenroraCacheDir();
                    break;

                case WORK_REMOVE_CACHE_DIR :
                    ActivityHelper.removeRenroraCacheDir();
                    break;
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String response) {
            postExecuteTaskWork(taskType, response);
        }
    }

}
