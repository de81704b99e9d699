/*
 * Checks that starting the app for Anna, who has one direct message from Bruno, does three things.
 * It loads that message into the shared RenroraSession, counts it as unread, and broadcasts an
 * UPDATE_LIST intent whose updated_type is dms and whose updated_type_cpt is 1.
 */
package com.renrora.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrora.android.engine.ActivityHelper;
import com.renrora.api.pojo.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraSessionTest {

    @Test
    public void loadDmsFillsTheSharedListAndTellsTheScreens() {
        User anna = Phone.signUp("anna_s");
        User bruno = Phone.signUp("bruno_s");
        Phone.call(bruno, "POST", "http://www.social-network.example/api/dms.xml", "to_user_id", anna.getId(), "body", "Salut Anna");
        Phone.logIn(anna);
        Phone.start();
        RenroraSession session = RenroraSession.getInstance();

        assertEquals(1, session.mDms.size());
        assertEquals("Salut Anna", session.mDms.get(0).getBody());
        assertEquals(1, session.mIDmsUnreadCount);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent dms = null;
        // The last matching broadcast is kept. If none matches, dms stays null and getIntExtra
        // throws NullPointerException, which fails the test.
        for (Intent intent : broadcasts) {
            if (ActivityHelper.UPDATE_LIST.equals(intent.getAction()) && "dms".equals(intent.getStringExtra("updated_type"))) dms = intent;
        }
        assertEquals(1, dms.getIntExtra("updated_type_cpt", -1));
    }
}
