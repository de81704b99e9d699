/*
 * Checks Renrora's saved session, the URIs built from the current user's id, and the owner,
 * following and blocked checks. loggedIn parses Alice, id 7, from XML with followings 8,9 and
 * blocked id 12. It then sets her password and makes her the current user of a new Renrora.
 */
package com.renrora.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenroraTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Renrora loggedIn() {
        User alice = RenroraResponseTest.parse("<user id=\"7\" login=\"alice\"><followings_ids>8,9</followings_ids>"
                + "<blocked_ids>12</blocked_ids></user>").getFirstUser();
        alice.setPassword("secret");
        Renrora renrora = new Renrora(context);
        renrora.setCurrentUser(alice);
        return renrora;
    }

    @Test
    public void aSavedSessionComesBackUntilCleared() {
        // A new Renrora on the same context finds the saved session when it is constructed.
        loggedIn().saveSession(context);

        Renrora restored = new Renrora(context);
        assertTrue(restored.isSessionValid());
        assertEquals("alice", restored.getLogin());

        restored.clearSession(context);
        Renrora cleared = new Renrora(context);
        assertFalse(cleared.isSessionValid());
        // After clearing, getCurrentUser still returns a user, with an empty login, not null.
        assertEquals("", cleared.getCurrentUser().getLogin());
    }

    @Test
    public void urisOfTheCurrentUser() {
        Renrora renrora = loggedIn();

        assertEquals("/api/users/7.xml", renrora.getUriCurrentUser());
        assertEquals("/api/users/7/block.xml", renrora.getUriCurrentUserBlock());
        assertEquals("/api/users/7/add_credits.xml", renrora.getUriCurrentUserAddCredits());
    }

    @Test
    public void ownerFollowedAndBlockedFromTheParsedIds() {
        Renrora renrora = loggedIn();

        assertTrue(renrora.isOwner("7"));
        assertFalse(renrora.isOwner("8"));
        // The cast selects the User overload; a null user gives false instead of throwing.
        assertFalse(renrora.isOwner((User) null));
        // The ids come from the comma list 8,9, so 9 is followed. Id 12 appears only in
        // blocked_ids.
        assertTrue(renrora.isFollowing("9"));
        assertFalse(renrora.isFollowing("12"));
        assertTrue(renrora.hasBlocked("12"));
        assertFalse(renrora.hasBlocked("8"));
    }
}
