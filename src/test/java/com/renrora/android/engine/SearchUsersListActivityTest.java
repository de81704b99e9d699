/*
 * Robolectric test that signs up 21 members sharing a unique prefix, searches it from the account
 * tab, and checks 20 results, then 21 after load-more.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SearchUsersListActivityTest {

    @Test
    public void findsMembersByTextAndLoadsTheNextPage() {
        // nanoTime in base 36 gives a short prefix unique to this run; the logins are the prefix
        // plus 0 to 20.
        String name = "srch" + Long.toString(System.nanoTime(), 36);
        for (int i = 0; i < 21; i++) Phone.signUp(name + i);
        Phone.logIn(UsersSearchActivityTest.member("me", "f", 30, "Paris"));
        Phone phone = Phone.start().tab(2).tap("Chercher des membres");

        phone.type("etSearchUsersQuery", name).click("btnSearchSubmit");
        SearchUsersListActivity search = (SearchUsersListActivity) phone.screen();
        assertEquals(20, search.users.size());

        phone.click("btn_loadmore");
        assertEquals(21, search.users.size());
        // Index 20 holds the member created last, suffix 20, rather than the lexically greatest
        // login, so results come back in creation order.
        assertEquals(name + "20", search.users.get(20).getLogin());
    }
}
