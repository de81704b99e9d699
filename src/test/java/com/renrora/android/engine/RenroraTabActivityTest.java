/*
 * Robolectric tests of the tab host. The first test checks that the four tab tags are registered
 * and that the top list is the current tab. The second checks that a launch intent with "tab",
 * "subtab" and "user_id" extras switches to the named tab and gives those extras only to it.
 * RenroraTabActivity.startCount is read after each case.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraTabActivityTest {

    @Test
    public void opensTheTopTabWithItsFourTabs() {
        Phone phone = Phone.start();

        for (String tab : new String[] { "TopListActivity", "FriendsListActivity", "ParametersActivity", "RenroraAppsActivity" }) {
            assertNotNull(shadowOf(RenroraTabActivity.tabs).getSpecByTag(tab));
        }
        assertEquals("TopListActivity", RenroraTabActivity.tabs.getCurrentTabTag());
        assertEquals(TopListActivity.class, phone.screen().getClass());
        // A single Phone.start() leaves startCount at 1; the extra launch in the next test takes
        // it to 2.
        assertEquals(1, RenroraTabActivity.startCount);
    }

    @Test
    public void aNotificationOpensTheTabItNamesWithItsExtras() {
        Phone phone = Phone.start();
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), RenroraTabActivity.class)
                .putExtra("tab", "FriendsListActivity").putExtra("subtab", "notice").putExtra("user_id", "7");
        phone.launch(notification);

        assertEquals(FriendsListActivity.class, phone.screen().getClass());
        assertEquals("notice", phone.screen().getIntent().getStringExtra("subtab"));
        assertEquals("7", phone.screen().getIntent().getStringExtra("user_id"));
        // The Top tab's content intent has no subtab extra, so the extras stay with the tab the
        // intent names.
        Intent top = shadowOf(shadowOf(RenroraTabActivity.tabs).getSpecByTag("TopListActivity")).getContentAsIntent();
        assertNull(top.getStringExtra("subtab"));
        assertEquals(2, RenroraTabActivity.startCount);
    }
}
