/*
 * Robolectric tests of the top-level screen: a notification intent naming the notice sub-tab opens
 * a notices dialog, a DM pushed while running shows an in-app popup rather than a system
 * notification, and the first screen keeps no ad view and asks before quitting. Server data is
 * created through Phone.call before Phone.start, so the screens load it on first display.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.renrora.api.pojo.User;
import com.smartadserver.android.library.SASBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraActivityTest {

    /**
     * Base URL of the example API host; paths such as "/api/follows.xml" are appended to it.
     */
    static final String H = "http://www.social-network.example";

    @Test
    public void aNoticeNotificationOpensTheNoticesDialogWhichClosesWhenTheListEmpties() {
        User alice = Phone.signUp("alice_dialog");
        // bob follows alice, so alice has one notice when the app opens.
        Phone.call(Phone.signUp("bob_dialog"), "POST", H + "/api/follows.xml", "followed_user_id", alice.getId());
        Phone.logIn(alice);
        Phone phone = Phone.start().launch(new Intent(RuntimeEnvironment.getApplication(), RenroraTabActivity.class)
                .putExtra("tab", "FriendsListActivity").putExtra("subtab", "notice"));
        phone.settle();

        // Dialog texts are nested under "[dialog]" with two-space indents, each as "viewId: text";
        // the title-bar notice counter is invisible at this point.
        assertTrue(phone.texts().contains("[dialog]\n  tvMessageBar: Vos Notifications.\n  btnMBRefresh: Rafraîchir\n  tvNoticeBody: bob_dialog s'est abonné"));
        assertEquals(View.INVISIBLE, phone.view("tvTitlebarNoticesCpt").getVisibility());
        // A broadcast reporting zero notices must close the dialog and show the empty toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ActivityHelper.UPDATE_LIST)
                .putExtra("updated_type", "notices").putExtra("updated_type_cpt", 0));
        phone.settle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Vous n'avez aucune notification", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDmPushedWhileTheAppRunsShowsThePopupThatOpensTheConversation() {
        User alice = Phone.signUp("alice_popup");
        User bob = Phone.signUp("bob_popup");
        Phone.call(bob, "POST", H + "/api/dms.xml", "to_user_id", alice.getId(), "body", "Coucou");
        Phone.logIn(alice);
        // bob's DM exists before start and push("dm", 0) delivers it while the app runs; the
        // NotificationManager shadow holding 0 shows no system notification was posted.
        Phone phone = Phone.start().push("dm", 0);

        assertEquals(View.VISIBLE, phone.view("popup_window").getVisibility());
        assertEquals("bob_popup : «Coucou »", ((TextView) phone.view("popup_body")).getText().toString());
        assertEquals("2", ((TextView) phone.view("tvTitlebarDmsCpt")).getText().toString());
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        phone.click("popup_window");
        assertEquals(DmsActivity.class, phone.screen().getClass());
        // Clicking the popup opens DmsActivity with bob's id as the user_id extra, the
        // conversation with the sender.
        assertEquals(bob.getId(), phone.screen().getIntent().getStringExtra("user_id"));
    }

    @Test
    public void theAdsEndWithNothingShownAndTheTabRootAsksBeforeQuitting() {
        Phone phone = Phone.start();
        ViewGroup vgAd = (ViewGroup) phone.view("llTopTab");
        // Every child of llTopTab is checked for both banner types; the item list's bottom equals
        // the container height, so no room is left for an ad.
        for (int i = 0; i < vgAd.getChildCount(); i++) {
            assertTrue(!(vgAd.getChildAt(i) instanceof SASBannerView) && !(vgAd.getChildAt(i) instanceof AdView));
        }
        assertEquals(vgAd.getHeight(), phone.view("lvTopItems").getBottom());

        // back() on the tab root opens the quit confirmation, and its positive answer destroys the
        // launcher activity.
        phone.back();
        assertTrue(phone.texts().contains("Etes-vous sûr de vouloir quitter l'application ?"));
        phone.dialog("positive", 0);
        assertTrue(phone.launcher().isDestroyed());
    }
}
