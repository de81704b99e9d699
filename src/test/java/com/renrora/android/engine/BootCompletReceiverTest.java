/*
 * Checks that after a reboot broadcast, alarms are armed again only for the Top subscriptions
 * stored as true in the settings preferences.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootCompletReceiverTest {

    @Test
    public void aRebootArmsAgainOnlyTheTopsSubscribedTo() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the 24h subscription is turned on, so any other alarm would make the count below
        // fail.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("follow_top_24h", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the pending work on the main looper so the broadcast is handled before the alarms
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm, and it is the 24h one.
        assertEquals(1, alarms.size());
        assertEquals("24h", shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
    }
}
