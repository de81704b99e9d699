/*
 * Runs a two-user direct-message conversation. Bob sends Alice two messages through the API, Alice
 * opens the conversation from the title bar, and the test checks message order, refusal of an
 * empty message, sending, deleting a single message and deleting the whole conversation. After
 * each step the server's list is checked through Bob's account.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DmsActivityTest {

    static final String H = "http://www.social-network.example";

    @Test
    public void aConversationSendsDeletesOneAndDeletesItAll() {
        User alice = Phone.signUp("alice_conv");
        User bob = Phone.signUp("bob_conv");
        Phone.call(bob, "POST", H + "/api/dms.xml", "to_user_id", alice.getId(), "body", "Un");
        Phone.call(bob, "POST", H + "/api/dms.xml", "to_user_id", alice.getId(), "body", "Deux");
        Phone.logIn(alice);
        // Opens the DM list from the title bar counter, then taps row 2 of that list to reach the
        // conversation.
        Phone phone = Phone.start().click("rlTitlebarDmsCpt").row("lvDmsIndex", 2);
        assertEquals(DmsActivity.class, phone.screen().getClass());
        String texts = phone.texts();
        // The first message sent appears above the second.
        assertTrue(texts, texts.indexOf("tvDmBody: Un") < texts.indexOf("tvDmBody: Deux"));

        phone.click("btnDmsSubmit");
        // An empty body is refused with a toast, so nothing is posted.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Le message est vide"));
        phone.type("etDmsBody", "Trois").click("btnDmsSubmit");
        assertTrue(phone.texts().contains("tvDmBody: Trois"));
        // The server now holds three messages for the pair, so the send went through.
        assertEquals(3, Phone.call(bob, "GET", H + "/api/dms.xml", "with", alice.getId()).getDms().size());

        phone.click("btnDmDestroy").dialog("positive", 0);
        assertEquals(2, Phone.call(bob, "GET", H + "/api/dms.xml", "with", alice.getId()).getDms().size());
        // The screen's own list drops the deleted message as well, not just the server.
        assertEquals(2, ((DmsActivity) phone.screen()).dms.size());

        // Option 2 of the user menu, once confirmed, deletes the whole conversation and leaves the
        // screen.
        phone.click("btnUserOptions").dialog("item", 2).dialog("positive", 0);
        assertEquals(0, Phone.call(bob, "GET", H + "/api/dms.xml", "with", alice.getId()).getDms().size());
        assertTrue(phone.screen().getClass() != DmsActivity.class);
    }
}
