/*
 * Robolectric tests that drive the app through Phone into tab index 2 and check the account
 * screen. They cover login by button or Enter key, sign-up, logout, forgotten password, deletion,
 * the sub-tab lists, the compose and credit dialogs, the push checkbox, the about page and pushed
 * notices. Most tests create their own account with Phone.signUp under a login used nowhere else
 * in this file, then log in through the form or through moi. The assertions read the shared
 * RenroraTabActivity.renrora session, toasts, view visibility and stored preferences.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.google.android.gcm.GCMRegistrar;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/**
 * The fixed qualifiers give every test the same 360x640 dp xhdpi screen, so layout lookups and
 * visibility checks don't vary with the default device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParametersActivityTest {

    /**
     * The same application instance the activities run in, used for GCMRegistrar state and
     * ActivityHelper preference reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app started logged in as that user, on the "Moi" tab */
    static Phone moi(User user) {
        // Package-private so UserEditActivityTest can reuse it to reach the account screen before
        // pressing the edit button.
        Phone.logIn(user);
        // a profile without gender and birthday is sent to UserEditActivity first
        return Phone.start().tab(2).back();
    }

    /**
     * Finds the view by its id name through Phone and returns its text; a view that is not a
     * TextView makes the cast throw ClassCastException.
     */
    private static String text(Phone phone, String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private static String api(String path) {
        return "http://www.social-network.example/api/" + path;
    }

    @Test
    public void logsInWithTheButtonAndRegistersForPush() {
        // Signs up without logging in, so tab 2 opens on the not-logged-in form and the login has
        // to go through its fields.
        Phone.signUp("moi_login");
        Phone phone = Phone.start().tab(2);

        phone.type("etLogin", "moi_login").type("etPassword", "secret").click("btnSetCredentials");

        assertTrue(RenroraTabActivity.renrora.isSessionValid());
        assertEquals("@moi_login", text(phone, "userShowInfosLogin"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(context));
    }

    @Test
    public void aWrongPasswordByTheEnterKeyLeavesTheSessionEmpty() {
        Phone.signUp("moi_wrong");
        Phone phone = Phone.start().tab(2);

        // Enter on the password field submits like the button; with the wrong password the session
        // stays invalid and the not-logged-in scroll view stays visible.
        phone.type("etLogin", "moi_wrong").type("etPassword", "nope").key("etPassword", KeyEvent.KEYCODE_ENTER);

        assertEquals("Login ou mot de passe non valide", ShadowToast.getTextOfLatestToast());
        assertFalse(RenroraTabActivity.renrora.isSessionValid());
        assertEquals(View.VISIBLE, phone.view("svNotLogged").getVisibility());
    }

    @Test
    public void signsUpFromTheSignUpButtonAndIsLoggedIn() {
        // No account exists beforehand; the sign-up form's paramButton submits login, password and
        // email, and checkCredentials then confirms the server holds that password.
        Phone phone = Phone.start().tab(2).click("btnSignUp");

        phone.type("etLogin", "moi_new").type("etPassword", "secret1").type("etEmail", "moi_new@mail.example").click("paramButton");

        assertEquals(ParametersActivity.class, phone.screen().getClass());
        assertEquals("@moi_new", text(phone, "userShowInfosLogin"));
        assertTrue(RenroraTabActivity.renrora.checkCredentials("moi_new", "secret1"));
    }

    @Test
    public void logsOutAndUnregistersPush() {
        // moi logs in first, and the next line checks the precondition that push registration
        // happened before logout.
        Phone phone = moi(Phone.signUp("moi_logout"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(context));

        phone.click("btnSessionDestroy");

        assertFalse(RenroraTabActivity.renrora.isSessionValid());
        assertEquals(View.VISIBLE, phone.view("svNotLogged").getVisibility());
        // After logout the registration id reads as the empty string and the server-registered
        // flag is false.
        assertEquals("", GCMRegistrar.getRegistrationId(context));
        assertFalse(GCMRegistrar.isRegisteredOnServer(context));
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        Phone.signUp("moi_forgot");
        Phone phone = Phone.start().tab(2).click("btnUsersForgotPasswordNew");

        // The confirmation is searched among all on-screen texts from phone.texts(), not in a
        // toast.
        phone.type("etUsersForgotPasswordNewEmail", "moi_forgot@mail.example").dialog("positive", 0);

        assertTrue(phone.texts().contains("Email Envoyé !"));
    }

    @Test
    public void deletesTheAccountAfterTwoConfirmations() {
        Phone phone = moi(Phone.signUp("moi_delete"));

        // Deletion takes two positive answers: after the first the session is still valid, and
        // only the second ends it and makes the old "secret" credentials fail.
        phone.click("btnUsersDestroy").dialog("positive", 0);
        assertTrue(RenroraTabActivity.renrora.isSessionValid());
        phone.dialog("positive", 0);

        assertEquals("Compte supprimé !", ShadowToast.getTextOfLatestToast());
        assertFalse(RenroraTabActivity.renrora.isSessionValid());
        assertEquals(View.VISIBLE, phone.view("svNotLogged").getVisibility());
        assertFalse(RenroraTabActivity.renrora.checkCredentials("moi_delete", "secret"));
    }

    @Test
    public void subTabsListMyItemsDmsAndNotices() {
        User me = Phone.signUp("moi_tabs");
        User other = Phone.signUp("moi_tabs_b");
        Phone phone = moi(me);
        // 21 items, one more than the first page, are posted to the photos host; the other user's
        // DM and follow create the entries the DM and Notices sub-tabs must list.
        for (int i = 1; i <= 21; i++) Phone.call(me, "POST", "http://www.photos.example/api/items.xml", "title", "Photo " + i);
        Phone.call(other, "POST", api("dms.xml"), "to_user_login", "moi_tabs", "body", "Salut");
        Phone.call(other, "POST", api("follows.xml"), "followed_user_id", me.getId());

        phone.click("btnItems");
        ListView items = (ListView) phone.view("lvUserShowItems");
        // getCount includes header and footer rows, so both are subtracted: 20 items on the first
        // page, 21 after load-more.
        assertEquals(20, items.getAdapter().getCount() - items.getHeaderViewsCount() - items.getFooterViewsCount());
        phone.click("btn_loadmore");
        assertEquals(21, items.getAdapter().getCount() - items.getHeaderViewsCount() - items.getFooterViewsCount());
        // texts() entries read "viewId: text", so the DM body is matched with its view id prefix.
        assertTrue(phone.click("btnDM").texts().contains("tvDmBody: Salut"));
        assertTrue(phone.click("btnNotices").texts().contains("moi_tabs_b s'est abonné à vos contributions"));
    }

    @Test
    public void anEmptyNoticesSubTabSaysSo() {
        Phone phone = moi(Phone.signUp("moi_nonotice"));

        // A fresh account has no notices, so opening the sub-tab ends in the empty-list toast.
        phone.click("btnNotices");

        assertEquals("Pas de notifications récupérées.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theComposeDialogWritesADmOrAnItem() {
        Phone phone = moi(Phone.signUp("moi_compose"));

        // Item 0 of the compose dialog opens DmsNewActivity and item 1 ItemsNewActivity; back()
        // returns to the account screen before the second choice.
        phone.click("btnItemsNew").dialog("item", 0);
        assertEquals(DmsNewActivity.class, phone.screen().getClass());
        phone.back().click("btnItemsNew").dialog("item", 1);
        assertEquals(ItemsNewActivity.class, phone.screen().getClass());
    }

    @Test
    public void anUnpaidPurchaseCreditsNothing() {
        Phone phone = moi(Phone.signUp("moi_unpaid"));

        // MarketBillingService is not set to paid here, so picking item 0 shows the failure toast
        // and the credit label stays at 0.
        phone.click("btnUsersAddCredits").dialog("item", 0);

        assertEquals("Achat non effectué", ShadowToast.getTextOfLatestToast());
        assertEquals("Vous avez 0 crédits.", text(phone, "tvUserCredits"));
    }

    @Test
    public void aPaidPurchaseCreditsTheAccount() {
        Phone phone = moi(Phone.signUp("moi_paid"));
        // The paid flag is static and is reset in finally, so later tests see an unpaid service
        // even if the click throws.
        MarketBillingService.setPaidForTest(true);
        try {
            phone.click("btnUsersAddCredits").dialog("item", 1);
        }
        finally {
            MarketBillingService.setPaidForTest(false);
        }

        // Both the label and the session's current user must carry the new balance after picking
        // item 1.
        assertEquals("Vous avez 220 crédits.", text(phone, "tvUserCredits"));
        assertEquals("220", RenroraTabActivity.renrora.getCurrentUser().getCredits());
    }

    @Test
    public void pushNotificationsCanBeTurnedOffAndOn() {
        Phone phone = moi(Phone.signUp("moi_push"));

        // Checking the box writes 0 to settings/push_notifications_allowed and unchecking it reads
        // back 1; because 1 is also the default passed in, the last check can't tell a stored 1
        // from an absent key.
        phone.click("cbStopPushNotification");
        assertTrue(((CheckBox) phone.view("cbStopPushNotification")).isChecked());
        assertEquals(0, ActivityHelper.getIntPreference(context, "settings", "push_notifications_allowed", 1));
        phone.click("cbStopPushNotification");
        assertEquals(1, ActivityHelper.getIntPreference(context, "settings", "push_notifications_allowed", 1));
    }

    @Test
    public void theAboutPageIsLoaded() {
        // Checked without logging in; the WebView shadow records the last URL the view was asked
        // to load.
        Phone phone = Phone.start().tab(2);

        assertEquals("http://www.renrora.com/pages/about", shadowOf((WebView) phone.view("wvAbout")).getLastLoadedUrl());
    }

    // the side menu's "Amis" must not leak its sub-tab into the Moi tab
    @Test
    public void theFriendsSubTabDoesNotLeakIntoTheMoiTab() {
        Phone phone = moi(Phone.signUp("moi_leak"));

        // Goes to tab 0, opens the side menu from the title bar, picks row 1, then switches tabs
        // back and forth; the Moi tab must still show its info sub-tab, with the user fields
        // visible and the Infos button selected.
        phone.tab(0).click("titleBarTitle").row("lvMenuItems", 1).tab(2).tab(0).tab(2);

        assertEquals(View.VISIBLE, phone.view("lvUserFields").getVisibility());
        assertTrue(phone.view("btnInfos").isSelected());
    }

    // a notice pushed while the Notices sub-tab is shown joins its list
    @Test
    public void aPushedNoticeShowsInTheNoticesSubTab() {
        User me = Phone.signUp("moi_pushed");
        // The Notices sub-tab is opened before the follow exists, so the notice can only reach the
        // list through the push.
        Phone phone = moi(me).click("btnNotices");
        Phone.call(Phone.signUp("moi_pushed_b"), "POST", api("follows.xml"), "followed_user_id", me.getId());

        phone.push("notice", 0);

        assertTrue(phone.texts().contains("tvNoticeBody: moi_pushed_b s'est abonné à vos contributions"));
    }
}
