/*
 * Checks the daily Top notification end to end: subscribing from the message bar arms a repeating
 * alarm, firing it posts the notification, and tapping that notification opens the Top list with
 * its 24h period selected.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void theDailyAlarmPostsTheTopOfTheDayNotificationThatOpensTheTopOn24h() {
        Context app = RuntimeEnvironment.getApplication();
        // Subscribing then switches the list to 7d, which shows that the alarm keeps the 24h
        // action anyway.
        Phone phone = Phone.start().click("btnMessageBarFollowTop24h").click("btn7d");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals("24h", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        phone.alarm();
        // 20001 is the id the notification is posted under in this test.
        assertEquals("Le Top du jour est tombé !", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20001).tickerText);
        phone.notification();
        assertEquals(TopListActivity.class, phone.screen().getClass());
        // The notification's 24h period is applied on arrival, not the 7d chosen earlier.
        assertTrue(phone.view("btn24h").isSelected());
    }
}
