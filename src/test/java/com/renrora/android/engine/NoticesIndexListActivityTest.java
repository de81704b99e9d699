/*
 * Tests the notices list reached from the title bar counter. Bob's comment on Alice's photo and
 * his follow of her make two notices, listed with the follow first, and a notice opens its item's
 * page. Opening the list stores a check time in the CommonSession preferences, and with no notices
 * the screen toasts and goes back to the top list.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class NoticesIndexListActivityTest {

    static final String H = "http://www.social-network.example";

    @Test
    public void theNoticesFromTheCounterLoadMoreAndOpenTheirItem() {
        User alice = Phone.signUp("alice_notices");
        User bob = Phone.signUp("bob_notices");
        String itemId = Phone.call(alice, "POST", "http://www.photos.example/api/items.xml", "title", "Mon chat").getFirstItem().getId();
        Phone.call(bob, "POST", H + "/api/comments.xml", "item_id", itemId, "body", "Joli chat");
        Phone.call(bob, "POST", H + "/api/follows.xml", "followed_user_id", alice.getId());
        Phone.logIn(alice);
        Phone phone = Phone.start();
        // The text dump after the counter's label starts with 2, for the comment and the follow;
        // only that first character is read.
        assertEquals("2", phone.texts().split("tvTitlebarNoticesCpt: ")[1].substring(0, 1));

        phone.click("rlTitlebarNoticesCpt");
        String texts = phone.texts();
        // The follow, made after the comment, is listed above it.
        assertTrue(texts, texts.indexOf("bob_notices s'est abonné") < texts.indexOf("bob_notices a commenté"));
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("CommonSession", 0).getString("notices_last_checked_at", null));
        NoticesIndexListActivity screen = (NoticesIndexListActivity) phone.screen();
        // Load more is called directly with a null view; with only two notices the count stays at
        // 2.
        screen.onBtnLoadMoreClicked(null);
        phone.settle();
        assertEquals(2, screen.notices.size());

        // Row 3 of the list view is expected to be the comment notice, whose page opens with the
        // photo's id.
        phone.row("lvNoticesIndex", 3);
        assertEquals(ItemsShowActivity.class, phone.screen().getClass());
        assertEquals(itemId, phone.screen().getIntent().getStringExtra("item_id"));
    }

    @Test
    public void noNoticesShowsTheToastAndCloses() {
        Phone.logIn(Phone.signUp("carol_notices"));
        Phone phone = Phone.start().click("rlTitlebarNoticesCpt");

        assertEquals("Vous n'avez pas de notifications", ShadowToast.getTextOfLatestToast());
        assertEquals(TopListActivity.class, phone.screen().getClass());
    }
}
