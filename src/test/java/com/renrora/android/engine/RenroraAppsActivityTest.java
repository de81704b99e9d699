/*
 * Robolectric tests of tab index 3, which sends the user to a store page. Opening the tab fires
 * the store intent, but the same activity returning from stop does not fire it again. When nothing
 * can resolve store links, neither the options-menu link nor the tab leaves an outside intent.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraAppsActivityTest {

    @Test
    public void theFourthTabOpensTheStorePageOnceNotOnReturningFromIt() {
        Phone phone = Phone.start().tab(3);

        assertEquals(RenroraAppsActivity.class, phone.screen().getClass());
        assertEquals("market://details?id=com.renrora.android.renrora9", phone.outside.getDataString());
        // A separately built activity is used for the lifecycle check: its first started intent is
        // consumed, then pause, stop, restart and resume must start nothing.
        ActivityController<RenroraAppsActivity> apps = Robolectric.buildActivity(RenroraAppsActivity.class).setup();
        shadowOf(apps.get()).getNextStartedActivity();
        apps.pause().stop().restart().resume();
        assertNull(shadowOf(apps.get()).getNextStartedActivity());
    }

    @Test
    public void withoutAStoreAppTheStoreLinksDoNothing() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, as with no store app installed; the test passes only if
        // both store links absorb that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Phone phone = Phone.start().menu("plus").tab(3);

        assertEquals(RenroraAppsActivity.class, phone.screen().getClass());
        assertNull(phone.outside);
    }
}
