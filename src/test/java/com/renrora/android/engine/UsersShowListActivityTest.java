/*
 * Opens Bob's profile as Alice through the member search and checks what it shows. It also checks
 * what its buttons, menus and dialogs change in Alice's follow and block state. bobsProfile
 * creates both members, posts one item for Bob, logs Alice in, and returns the phone after tapping
 * row 1 of the search results. It also stores Bob in the bob field that each test reads. State is
 * read from the current user of RenroraTabActivity.renrora, not from the screen.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UsersShowListActivityTest {

    private User bob;

    /** Bob, 40, from Lyon, with one item; Alice, logged in, finds him by his login and opens his profile */
    private Phone bobsProfile() {
        bob = UsersSearchActivityTest.member("bob", "m", 40, "Lyon");
        Phone.call(bob, "POST", "http://www.photos.example/api/items.xml", "title", "Photo de " + bob.getLogin());
        Phone.logIn(UsersSearchActivityTest.member("alice", "f", 30, "Paris"));
        return Phone.start().tab(2).tap("Chercher des membres").type("etSearchUsersQuery", bob.getLogin())
                .click("btnSearchSubmit").row("lvSearchUsers", 1);
    }

    private static String text(Phone phone, String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private User me() {
        return RenroraTabActivity.renrora.getCurrentUser();
    }

    @Test
    public void showsTheMemberAndTheirItems() {
        Phone phone = bobsProfile();

        assertEquals("@" + bob.getLogin(), text(phone, "userbarName"));
        // The age comes from the birthday that member set and the town from its location, shown as
        // age, "ans", a dash and the town.
        assertEquals("40 ans - Lyon", text(phone, "userbarName2"));
        assertEquals("Photo de " + bob.getLogin(), ((UsersShowListActivity) phone.screen()).items.get(0).getTitle());
    }

    @Test
    public void followsFromTheUserbarTheMenuAndTheContextMenu() {
        Phone phone = bobsProfile();

        // The same follow state is toggled three ways: the userbar button, the options menu, and
        // the context menu of the first item row.
        phone.click("btnUserFollow");
        assertTrue(me().isFollowing(bob.getId()));
        assertEquals("Abonné", text(phone, "btnUserFollow"));
        phone.menu("cm_follows_destroy");
        assertFalse(me().isFollowing(bob.getId()));
        phone.hold("lvUsersShowItems", 1).tap("Suivre");
        assertTrue(me().isFollowing(bob.getId()));
    }

    @Test
    public void blocksAndUnblocksAndTheBlockedMembersItemsLeaveTheLists() {
        User carl = Phone.signUp("carl" + Long.toString(System.nanoTime(), 36));
        Phone.call(carl, "POST", "http://www.photos.example/api/items.xml", "title", "Photo de carl");
        // Carl's item is posted so the friends list still has something once Bob's items are
        // removed. Without it, the loop below could pass on an empty list.
        Phone phone = bobsProfile();

        phone.click("btnUserOptions").dialog("item", 0).dialog("positive", 0);
        assertTrue(me().hasBlocked(bob.getId()));
        phone.menu("cm_users_block_destroy").dialog("positive", 0);
        assertFalse(me().hasBlocked(bob.getId()));
        // Bob is blocked again, so tab 1 is checked while he is blocked.
        phone.menu("cm_users_block_create").dialog("positive", 0);

        phone.tab(1);
        assertFalse(((FriendsListActivity) phone.screen()).items.isEmpty());
        for (Item item : ((FriendsListActivity) phone.screen()).items) assertNotEquals(bob.getId(), item.getUser().getId());
    }

    @Test
    public void flagsTheMember() {
        // Item 0 of the options dialog blocks the member and item 1 flags him. Each choice is
        // confirmed with the positive button.
        bobsProfile().click("btnUserOptions").dialog("item", 1).dialog("positive", 0);

        assertEquals("Signalement envoyé, merci.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writesToTheMember() {
        Phone phone = bobsProfile().click("btnUserDmsNew");

        Intent intent = phone.screen().getIntent();
        assertEquals(DmsActivity.class, phone.screen().getClass());
        // DmsActivity gets the member both as the user_id string extra and as a parcelled User
        // extra.
        assertEquals(bob.getId(), intent.getStringExtra("user_id"));
        assertEquals(bob.getLogin(), ((User) intent.getParcelableExtra("user")).getLogin());
    }
}
