/*
 * Exercises the friends list screen on the second tab: its forum and friends sub-tabs, the stars
 * strip, the promo bar and paging with load more. A second test checks that the menu's "Amis"
 * entry opens the friends sub-tab. A base-36 suffix taken from System.nanoTime() makes the logins
 * of each run distinct.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

    @Test
    public void showsRealtimeForumAndFriendsItemsWithStarsPromoAndMore() {
        // Base 36 of the nano clock gives a short suffix for this run's logins and promo title.
        String run = Long.toString(System.nanoTime(), 36);
        User bob = Phone.signUp("bob" + run);
        // 21 photos, Photo 0 to Photo 20, so one page of 20 fills and one photo is left for load
        // more.
        for (int i = 0; i < 21; i++) Phone.call(bob, "POST", "http://www.photos.example/api/items.xml", "title", "Photo " + i);
        // Bob is given one credit and then posts to stars, so he is expected in the stars strip
        // checked below.
        Phone.call(bob, "POST", "http://www.social-network.example/api/users/" + bob.getId() + "/add_credits.xml", "credits", "1", "data", "d", "sig", "s");
        Phone.call(bob, "POST", "http://www.social-network.example/api/stars.xml", "empty", "data");
        // A promo posted with no user and aimed at Android devices, for the promo bar.
        Phone.call(null, "POST", "http://www.social-network.example/api/promos.xml", "title", "Promo " + run, "target_devices", "android");
        User alice = Phone.signUp("alice" + run);
        // Alice follows Bob, so his photos are her friends' items.
        Phone.call(alice, "POST", "http://www.social-network.example/api/follows.xml", "followed_user_id", bob.getId());
        Phone.logIn(alice);
        Phone phone = Phone.start().tab(1);

        FriendsListActivity friends = (FriendsListActivity) phone.screen();
        // The last photo posted, Photo 20, heads the list.
        assertEquals("Photo 20", friends.items.get(0).getTitle());
        ViewGroup stars = (ViewGroup) phone.view("llRenroraStars2");
        // Bob's row is expected as the second child of the stars strip.
        assertEquals(bob.getLogin(), ((TextView) stars.getChildAt(1).findViewById(R.id.tvStarRowLogin)).getText().toString());
        assertTrue(((TextView) phone.view("tvPromoBarTitle")).getText().toString().contains("Promo " + run));

        phone.click("btnForum");
        assertEquals("Photo 20", friends.items.get(0).getTitle());
        phone.click("btnFriends");
        // The friends sub-tab loads 20 of the 21 photos, and load more brings the last one, 21 in
        // all.
        assertEquals(20, friends.items.size());
        phone.click("btn_loadmore");
        assertEquals(21, friends.items.size());
        // Every item belongs to Bob, the only member Alice follows.
        for (Item item : friends.items) assertEquals(bob.getId(), item.getUser().getId());
    }

    @Test
    public void theMenusFriendsEntryShowsTheFriendsSubTabOfTheOpenTab() {
        Phone.logIn(Phone.signUp("alice" + Long.toString(System.nanoTime(), 36)));
        // Goes to tab 1 and back to tab 0 before opening the menu from the title bar icon and
        // tapping "Amis", so the friends sub-tab must be chosen for the tab then open.
        Phone phone = Phone.start().tab(1).tab(0).click("titleBarIcon").tap("Amis");

        assertEquals("friends", ((FriendsListActivity) phone.screen()).currentSubTab);
        assertTrue(phone.view("btnFriends").isSelected());
    }
}
