/*
 * Robolectric tests of the top list. Choosing the forever period stores "forever" and lists the
 * posted item, the message bar and a star row with its author's login. The 24h follow button sets
 * follow_top_24h, schedules one alarm, then clears both. A row's vote button records a vote on the
 * server. Items are checked in RenroraTabActivity.topItems and through ItemsShowActivityTest
 * helpers.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;
import android.widget.ListView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class TopListActivityTest {

    @Test
    public void listsTheItemsOfTheChosenPeriodWithTheStarsAndKeepsThePeriod() {
        User user = Phone.signUp("t" + System.nanoTime());
        String title = "Top " + user.getLogin();
        ItemsShowActivityTest.post(user, "title", title);
        // Posting to stars.xml as this user is what makes the star row with their login appear.
        Phone.call(user, "POST", "http://www.social-network.example/api/stars.xml", "data", "{}", "sig", "s");
        Phone phone = Phone.start();
        phone.click("btnForever");

        assertEquals("forever", ActivityHelper.getPreference(RuntimeEnvironment.getApplication(), "settings", "since"));
        // texts is passed as the assertion message, so a failure prints the whole screen text.
        String texts = phone.texts();
        assertTrue(texts, texts.contains("tvMessageBar: Les meilleures contributions !"));
        assertTrue(texts, texts.contains("tvStarRowLogin: " + user.getLogin()));
        boolean listed = false;
        // |= keeps listed true once any item in topItems has the posted title.
        for (Item item : RenroraTabActivity.topItems) listed |= item.getTitle().equals(title);
        assertTrue(listed);
    }

    @Test
    public void subscribingToTheDailyTopSetsItsAlarmAndUnsubscribingRemovesIt() {
        // The follow button is pressed after switching to the 24h period; the first press
        // subscribes, and the button then reads "Abonné".
        Phone phone = Phone.start().click("btn24h").click("btnMessageBarFollowTop24h");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

        assertTrue(ActivityHelper.getBooleanPreference(RuntimeEnvironment.getApplication(), "settings", "follow_top_24h", false));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("Abonné", ((Button) phone.view("btnMessageBarFollowTop24h")).getText().toString());
        phone.click("btnMessageBarFollowTop24h");
        assertFalse(ActivityHelper.getBooleanPreference(RuntimeEnvironment.getApplication(), "settings", "follow_top_24h", false));
        // peekNextScheduledAlarm returns null when no alarm is left, so unsubscribing cancels the
        // alarm it scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void votesFromARowOfTheList() {
        ItemsShowActivityTest.post(Phone.signUp("t" + System.nanoTime()), "title", "Vote en liste");
        Phone.logIn(Phone.signUp("v" + System.nanoTime()));
        // The "realtime" period is stored before start so the new item is expected in the first
        // row after the headers.
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        Phone phone = Phone.start();
        ListView list = (ListView) phone.view("lvTopItems");
        // getChildAt takes a visible index, which equals the adapter position here only because
        // the list is not scrolled.
        Button vote = (Button) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.btnVotesCreate);
        vote.performClick();
        phone.settle();

        assertEquals("1", vote.getText().toString());
        // The button's tag holds its row's Item, which is fetched again from the server to check
        // the stored vote count.
        assertEquals("1", ItemsShowActivityTest.get((Item) vote.getTag()).getVoteForCount());
    }
}
