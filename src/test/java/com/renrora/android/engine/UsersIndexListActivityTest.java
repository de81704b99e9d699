/*
 * Checks that the followings list opened from tab 2 shows exactly the one member Alice follows,
 * and that pressing load-more on that list ends on the ParametersActivity screen. Alice posts her
 * follow of Bob before she logs in and before the app starts.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UsersIndexListActivityTest {

    @Test
    public void listsTheMembersIFollowAndClosesOnAnEmptyPage() {
        // A base-36 nanoTime suffix gives each run a login of its own.
        User bob = Phone.signUp("bob" + Long.toString(System.nanoTime(), 36));
        User alice = UsersSearchActivityTest.member("alice", "f", 30, "Paris");
        Phone.call(alice, "POST", "http://www.social-network.example/api/follows.xml", "followed_user_id", bob.getId());
        Phone.logIn(alice);
        Phone phone = Phone.start().tab(2).click("btnUsersIndexFollowings");

        UsersIndexListActivity list = (UsersIndexListActivity) phone.screen();
        assertEquals(1, list.users.size());
        assertEquals(bob.getLogin(), list.users.get(0).getLogin());

        phone.click("btn_loadmore");
        assertEquals(ParametersActivity.class, phone.screen().getClass());
    }
}
