/*
 * Bob sends Alice a DM through the API, and Alice starts the app and opens her inbox from the
 * title bar counter. The conversation is then deleted on the server, and a refresh that finds no
 * DMs must close the inbox. That sends her back to the top list with the counter hidden.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DmsIndexListActivityTest {

    /**
     * Host of the social network API; the DM calls below build their URLs on it.
     */
    static final String H = "http://www.social-network.example";

    @Test
    public void theInboxFromTheCounterShowsTheDmsAndClosesWhenARefreshFindsNone() {
        User alice = Phone.signUp("alice_inbox");
        User bob = Phone.signUp("bob_inbox");
        Phone.call(bob, "POST", H + "/api/dms.xml", "to_user_id", alice.getId(), "body", "Salut Alice");
        Phone.logIn(alice);
        Phone phone = Phone.start();
        // The counter reads 1 for the single unread DM from Bob.
        assertEquals("1", ((TextView) phone.view("tvTitlebarDmsCpt")).getText().toString());

        phone.click("rlTitlebarDmsCpt");
        assertEquals(DmsIndexListActivity.class, phone.screen().getClass());
        assertTrue(phone.texts().contains("tvDmBody: Salut Alice"));
        // Opening the inbox stores a check time in the CommonSession preferences; only its
        // presence is asserted, not its value.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("CommonSession", 0).getString("dms_last_checked_at", null));

        // Deleting the whole conversation with Bob leaves Alice with no DMs, so the refresh below
        // gets an empty list.
        Phone.call(alice, "POST", H + "/api/dms/destroy_conv.xml", "_method", "delete", "with", bob.getId());
        phone.click("btnMBRefresh");
        assertEquals("Vous n'avez pas de messages privés", ShadowToast.getTextOfLatestToast());
        assertEquals(TopListActivity.class, phone.screen().getClass());
        assertEquals(View.INVISIBLE, phone.view("tvTitlebarDmsCpt").getVisibility());
    }
}
