/*
 * Robolectric test that walks the title-bar side menu and the options menu after logging in a
 * member built by UsersSearchActivityTest. For each entry it checks either the activity on screen
 * or, for store links, the data URI of the outgoing intent kept in phone.outside.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraActivityMenusTest {

    @Test
    public void theSideMenuAndTheOptionsMenuOpenTheirScreens() {
        Phone.logIn(UsersSearchActivityTest.member("alice", "f", 30, "Paris"));
        // back() returns to the tab screen before each new menu opening; after "Mon profil" no
        // back is done and the menu is reopened from the profile screen.
        Phone phone = Phone.start().click("titleBarIcon").tap("Membres connectés");
        assertEquals(UsersIndexListActivity.class, phone.screen().getClass());

        phone.back().click("titleBarIcon").tap("Rechercher des Membres");
        assertEquals(UsersSearchActivity.class, phone.screen().getClass());
        phone.back().click("titleBarIcon").tap("Mon profil");
        assertEquals(ParametersActivity.class, phone.screen().getClass());
        phone.click("titleBarIcon").tap("Télécharger Renrora");
        assertEquals("market://details?id=com.renrora.android.renrora9", phone.outside.getDataString());

        phone.menu("plus");
        assertEquals("market://search?q=Renrora", phone.outside.getDataString());
        phone.menu("new_item");
        assertEquals(ItemsNewActivity.class, phone.screen().getClass());
        phone.back().menu("search");
        assertEquals(SearchListActivity.class, phone.screen().getClass());
    }
}
