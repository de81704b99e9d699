package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraAppsActivityTest {

    @Test
    public void theFourthTabOpensTheStorePage() {
        Phone phone = Phone.start().tab(3);

        assertEquals(RenroraAppsActivity.class, phone.screen().getClass());
        assertEquals("market://details?id=com.renrora.android.renrora9", phone.outside.getDataString());
    }
}
