/*
 * Tests push handling: the device is registered with the push API on login and removed at logout,
 * and a pushed DM raises a notification once the app has been quit. Registration is checked
 * locally through GCMRegistrar and on the server by the error codes the API returns to a second
 * create or to a delete. The quitAppWithADmFromBob helper gives Alice a DM from Bob and quits the
 * app, so each notification test starts from a closed app.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    static final String H = "http://www.social-network.example";
    /**
     * Host of the registrations API, apart from the social network host.
     */
    static final String API = "http://www.api-host.example";
    /**
     * Robolectric's application, used for the status bar, GCMRegistrar and the settings
     * preferences.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the notification manager, to read the notifications posted.
     */
    ShadowNotificationManager statusBar() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Alice, logged in, has a DM from Bob; the app was started and quit */
    Phone quitAppWithADmFromBob(User bob) {
        // Alice's login is built from Bob's, so each test gets its own pair of users.
        User alice = Phone.signUp("alice_" + bob.getLogin());
        Phone.call(bob, "POST", H + "/api/dms.xml", "to_user_id", alice.getId(), "body", "Tu dors ?");
        Phone.logIn(alice);
        // Starts the app, presses back, and confirms the quit dialog with its positive button.
        return Phone.start().back().dialog("positive", 0);
    }

    @Test
    public void theDeviceIsRegisteredWhenLoggedInAndUnregisteredAtLogout() {
        User anna = Phone.signUp("anna_gcm");
        // Anna gets a gender and a birthday before she logs in.
        Phone.call(anna, "POST", H + "/api/users/" + anna.getId() + ".xml", "_method", "put", "gender", "f", "birthday", "1990-01-01");
        Phone.logIn(anna);
        Phone phone = Phone.start();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // Creating the same registration again is refused with the exists code, which shows the
        // app registered this id on the server.
        assertEquals("registrations.create.user_id_and_registration_id_exist",
                Phone.call(anna, "POST", API + "/api/registrations.xml", "registration_id", regId).getFirstError().getCode());

        phone.tab(2).click("btnSessionDestroy");
        // Logout clears the server flag, and the stored registration id then reads back as the
        // empty string.
        assertTrue(!GCMRegistrar.isRegisteredOnServer(app));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // Deleting the old id now fails as not found, so logout also removed it on the server.
        assertEquals("registrations.destroy.not_found", Phone.call(anna, "POST", API + "/api/registrations/destroy_by_registration_id.xml",
                "_method", "delete", "registration_id", regId).getFirstError().getCode());
    }

    @Test
    public void aDmPushedWhileTheAppIsClosedPostsANotificationThatOpensTheConversation() {
        User bob = Phone.signUp("bob_gcm");
        // Delivers a dm push to the app that was just quit.
        Phone phone = quitAppWithADmFromBob(bob).push("dm", 0);

        // The notification is looked up by the tag dm and the id 10000.
        Notification notification = statusBar().getNotification("dm", 10000);
        // The saved intent of the pending intent shows where tapping the notification leads: the
        // tab activity, with tab, subtab and Bob's id as extras.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RenroraTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TopListActivity", intent.getStringExtra("tab"));
        assertEquals("dm", intent.getStringExtra("subtab"));
        assertEquals(bob.getId(), intent.getStringExtra("user_id"));
        // Tapping the notification must route on from the tab activity to the DM conversation with
        // Bob.
        phone.notification();
        assertEquals(DmsActivity.class, phone.screen().getClass());
        assertEquals(bob.getId(), phone.screen().getIntent().getStringExtra("user_id"));
    }

    @Test
    public void noNotificationWhenPushNotificationsAreOff() {
        // A value of 0 for push_notifications_allowed in the settings preferences turns pushes
        // off, so the status bar must stay empty after the DM push.
        ActivityHelper.addIntPreference(app, "settings", "push_notifications_allowed", 0);
        quitAppWithADmFromBob(Phone.signUp("bob_gcm_off")).push("dm", 0);

        assertEquals(0, statusBar().size());
    }
}
