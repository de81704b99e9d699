/*
 * Tests the item page: its content and comments, commenting and deleting a comment, the
 * unknown-item case, votes, the paid j'adore with and without a purchase, sharing, and key
 * handling. Helpers post items through the photos API, read them back from the social network API,
 * and open an item's page after a fresh login. The billing service's test flag decides whether a
 * purchase goes through, and it is reset after each test so a paid test can't carry over to the
 * next.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ItemsShowActivityTest {

    /**
     * Posts an item as the user, with the form fields given as key, value pairs, and returns the
     * first item of the reply.
     */
    static Item post(User user, String... keyValues) {
        return Phone.call(user, "POST", "http://www.photos.example/api/items.xml", keyValues).getFirstItem();
    }

    /**
     * Reads the item with no user, to check the counts stored on the server.
     */
    static Item get(Item item) {
        return Phone.call(null, "GET", "http://www.social-network.example/api/items/" + item.getId() + ".xml").getFirstItem();
    }

    /** Starts the app logged in as a new member and opens the item's page by its id, as a notification does */
    static Phone open(Item item) {
        Phone.logIn(Phone.signUp("r" + System.nanoTime()));
        Phone phone = Phone.start();
        // Opens the item page with only the item_id extra.
        phone.screen().startActivity(new Intent(phone.screen(), ItemsShowActivity.class).putExtra("item_id", item.getId()));
        // Answers the dialog raised on opening with its negative button.
        return phone.settle().dialog("negative", 0);
    }

    @After
    public void unpaid() {
        MarketBillingService.setPaidForTest(false);
    }

    @Test
    public void showsATopItemWithItsCommentsThenCommentsAndDeletesTheComment() {
        User poster = Phone.signUp("p" + System.nanoTime());
        // Tags are given space-separated, here port and mer.
        Item item = post(poster, "title", "Vue du port", "body", "Le soir", "tag_names", "port mer");
        Phone.call(poster, "POST", "http://www.social-network.example/api/comments.xml", "item_id", item.getId(), "body", "Premier");
        Phone.logIn(Phone.signUp("r" + System.nanoTime()));
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        Phone phone = Phone.start();
        // Taps the first item row, skipping the list's header views.
        phone.row("lvTopItems", ((ListView) phone.view("lvTopItems")).getHeaderViewsCount()).dialog("negative", 0);

        String texts = phone.texts();
        assertTrue(texts, texts.contains("tvItemsShowTitle: Vue du port") && texts.contains("tvItemsShowTeaser: Le soir"));
        // Each tag shows with a leading # and the author as @login.
        assertTrue(texts, texts.contains(": #port") && texts.contains(": #mer") && texts.contains("userbarName: @" + poster.getLogin()));
        // Enter in the comment field sends the comment.
        phone.type("etItemsShowCommentBody", "Bravo").key("etItemsShowCommentBody", KeyEvent.KEYCODE_ENTER);
        ListView comments = (ListView) phone.view("lvItemsShowComments");
        // The adapter counts one row beyond the comments: 3 rows for 2 comments, then 2 rows for 1
        // after the delete, while the API reports 1 comment.
        assertEquals(3, comments.getAdapter().getCount());

        phone.scroll("lvItemsShowComments", 2);
        // A ListView holds only its visible rows as children, so position 2 becomes a child index
        // by subtracting the first visible position.
        comments.getChildAt(2 - comments.getFirstVisiblePosition()).findViewById(R.id.btnCommentsDestroy).performClick();
        // Confirms the deletion.
        phone.dialog("positive", 0);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals(1, Phone.call(null, "GET", "http://www.social-network.example/api/comments.xml", "item_id", item.getId()).getComments().size());
    }

    @Test
    public void anUnknownItemShowsTheToastAndCloses() {
        Phone phone = Phone.start();
        // An id no item has, so the page toasts and closes back to the top list.
        phone.screen().startActivity(new Intent(phone.screen(), ItemsShowActivity.class).putExtra("item_id", "987654321"));
        phone.settle();

        assertEquals("Contribution non trouvée ou supprimée", ShadowToast.getTextOfLatestToast());
        assertEquals(TopListActivity.class, phone.screen().getClass());
    }

    @Test
    public void votesForTheItem() {
        Item item = post(Phone.signUp("p" + System.nanoTime()), "title", "Vote");
        // One vote shows 1 on the page and on the server.
        Phone phone = open(item).click("llVoteFor");

        assertEquals("1", ((TextView) phone.view("tvVoteForValue")).getText().toString());
        assertEquals("1", get(item).getVoteForCount());
    }

    @Test
    public void jadoreWithoutCreditsOpensTheShopWhichIsNotPaid() {
        Item item = post(Phone.signUp("p" + System.nanoTime()), "title", "Pas payé");
        // A member with no credits is offered the shop, and the positive button accepts.
        Phone phone = open(item).click("llJadore").dialog("positive", 0);

        // The last started intent opens the shop for the jadore product.
        Intent shop = phone.started.get(phone.started.size() - 1);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("jadore", shop.getStringExtra("product_id"));
        // The billing flag is false, so the purchase fails, the j'adore is cancelled and the
        // server count stays at 0.
        assertEquals("J'adore annulé!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", get(item).getJadores());
    }

    @Test
    public void jadorePaidInTheShopGoesThrough() throws Exception {
        // Purchases count as paid, so the shop completes.
        MarketBillingService.setPaidForTest(true);
        Item item = post(Phone.signUp("p" + System.nanoTime()), "title", "Payé");
        // Two positive answers in a row get the paid j'adore through.
        Phone phone = open(item).click("llJadore").dialog("positive", 0).dialog("positive", 0);

        assertEquals("1", ((TextView) phone.view("tvJadoreValue")).getText().toString());
        assertEquals("1", get(item).getJadores());
        TextView votes = (TextView) phone.view("tvVoteForValue");
        // The vote count is expected to reach 20 after the j'adore, but it updates later, so the
        // main looper is idled every 50 ms for up to about five seconds until it does.
        for (int i = 0; i < 100 && !votes.getText().toString().equals("20"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("20", votes.getText().toString());
    }

    @Test
    public void sharesOnFacebookTwitterBySmsAndMailAndCopies() {
        Item item = post(Phone.signUp("p" + System.nanoTime()), "title", "A partager");
        // The item's share text as toString(true) builds it, which every share channel must carry.
        String text = item.toString(true);
        // Share entry 0 posts to Facebook.
        Phone phone = open(item).click("btnItemsShowShare").dialog("item", 0);
        String facebook = "";
        // The Facebook post is read from all log lines under the Facebook tag, joined into one
        // string.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Facebook")) facebook += log.msg;
        assertTrue(facebook, facebook.contains("POST me/feed") && facebook.contains("message=A partager"));

        phone.click("btnItemsShowShare").dialog("item", 1);
        // Entry 1 goes through a chooser, whose wrapped EXTRA_INTENT carries the text.
        assertEquals(text, ((Intent) last(phone).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        phone.click("btnItemsShowShare").dialog("item", 2);
        // Entry 2 is an SMS, with the text in sms_body.
        assertEquals(text, last(phone).getStringExtra("sms_body"));
        phone.click("btnItemsShowShare").dialog("item", 3);
        // Entry 3 carries the text directly in EXTRA_TEXT.
        assertEquals(text, last(phone).getStringExtra(Intent.EXTRA_TEXT));
        // The context menu's share also goes through a chooser, and copy puts text on the
        // clipboard that starts with the title.
        phone.menu("cm_share");
        assertEquals(text, ((Intent) last(phone).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        phone.menu("cm_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().startsWith("A partager"));
    }

    /**
     * The most recent intent the phone recorded as started.
     */
    static Intent last(Phone phone) {
        return phone.started.get(phone.started.size() - 1);
    }

    @Test
    public void keysOtherThanBackGoOnToTheActivity() {
        Phone phone = open(post(Phone.signUp("p" + System.nanoTime()), "title", "Touches"));

        // A key other than back is not consumed: onKeyDown returns false for volume up.
        assertFalse(phone.screen().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
