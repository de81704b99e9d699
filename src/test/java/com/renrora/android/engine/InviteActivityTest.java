/*
 * Tests the invite screen in two uses: inviting picked phone contacts, which then moves on to
 * following the contacts who are already members, and following member contacts one by one or all
 * at once. Contacts are added to the phone by name and email; Bob's email has his login as its
 * local part, and he is the only contact found as a member. A last test covers the case where no
 * Facebook friends come back.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /**
     * Reads the current user from the app on each call, so follow changes made by the screen show
     * up.
     */
    private static User me() {
        return RenroraTabActivity.renrora.getCurrentUser();
    }

    @Test
    public void invitesThePickedContactsThenOffersToFollowTheMembersAmongThem() {
        String run = Long.toString(System.nanoTime(), 36);
        User bob = Phone.signUp("bob" + run);
        Phone.logIn(Phone.signUp("alice" + run));
        // Two contacts: Albert, who has no account, and Bob, whose email is built from his login.
        Phone phone = Phone.start().contact("Albert", "albert" + run + "@mail.example").contact("Bob", bob.getLogin() + "@mail.example");
        phone.tab(1).click("btnFriends").click("btnMessageBarInviteFollowContact");

        InviteActivity invite = (InviteActivity) phone.screen();
        assertEquals(2, invite.contactsList.size());
        // Tapping Choisir marks the first contact for invitation.
        phone.tap("Choisir");
        assertTrue(invite.contactsList.get(0).toInvite);
        phone.click("btnInviteNext");

        assertEquals("Demandes d'invitations envoyées", ShadowToast.getTextOfLatestToast());
        InviteActivity follow = (InviteActivity) phone.screen();
        // After the invitations are sent, the screen shown is an InviteActivity in follow mode,
        // listing only Bob.
        assertEquals(InviteActivity.Mode.FOLLOW_CONTACTS, follow.currentMode);
        assertEquals(1, follow.users.size());
        assertEquals(bob.getLogin(), follow.users.get(0).getLogin());

        // The friend invitations handler gets a null result and a null error, which must raise the
        // connection error toast.
        follow.postExecuteTask(InviteActivity.USERS_FRIEND_INVITATIONS, null, null); // the request found no network
        assertEquals("Erreur de connexion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followsContactsWhoAreMembersOneByOneOrAll() {
        String run = Long.toString(System.nanoTime(), 36);
        User bob = Phone.signUp("bob" + run), carl = Phone.signUp("carl" + run);
        // Alice is made by the users search test's member helper, with a gender, an age and a
        // city.
        Phone.logIn(UsersSearchActivityTest.member("alice", "f", 30, "Paris"));
        Phone phone = Phone.start().contact("Bob", bob.getLogin() + "@mail.example").contact("Carl", carl.getLogin() + "@mail.example");
        phone.tab(2).click("btnFollowContact");

        assertEquals(2, ((InviteActivity) phone.screen()).users.size());
        // The row toggle follows Bob on the first click and unfollows him on the second.
        phone.click("tbtnUserRow");
        assertTrue(me().isFollowing(bob.getId()));
        phone.click("tbtnUserRow");
        assertFalse(me().isFollowing(bob.getId()));
        // Next follows every member listed, Bob and Carl alike.
        phone.click("btnInviteNext");
        assertTrue(me().isFollowing(bob.getId()));
        assertTrue(me().isFollowing(carl.getId()));
    }

    @Test
    public void withNoFacebookFriendsTheScreenSaysSoAndCloses() {
        Phone.logIn(UsersSearchActivityTest.member("alice", "f", 30, "Paris"));
        // With no friends returned, tapping the Facebook invite entry toasts and leaves the
        // parameters screen shown.
        Phone phone = Phone.start().tab(2).tap("Inviter mes amis Facebook");

        assertEquals("Aucun amis récupéré", ShadowToast.getTextOfLatestToast());
        assertEquals(ParametersActivity.class, phone.screen().getClass());
    }
}
