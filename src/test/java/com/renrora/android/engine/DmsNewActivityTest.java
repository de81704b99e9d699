/*
 * Checks that a DM written on the new-DM screen reaches the member named in the recipient field
 * even when the login is typed with a leading @. Sending must land on the parameters screen with
 * its DM sub-tab selected.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DmsNewActivityTest {

    @Test
    public void aNewDmGoesToTheLoginWithoutItsAt() {
        User alice = Phone.signUp("alice_new");
        User bob = Phone.signUp("bob_new");
        // Gives Bob a gender and a birthday through a PUT sent as POST before he logs in.
        Phone.call(bob, "POST", "http://www.social-network.example/api/users/" + bob.getId() + ".xml", "_method", "put", "gender", "m", "birthday", "1990-01-01");
        Phone.logIn(bob);
        // Third tab, the new-item button, then the first entry of its dialog leads to the new-DM
        // screen.
        Phone phone = Phone.start().tab(2).click("btnItemsNew").dialog("item", 0);
        assertEquals(DmsNewActivity.class, phone.screen().getClass());

        phone.type("etDmNewToUserLogin", "@alice_new").type("etDmsBody", "Bonjour").click("btnDmsSubmit");
        assertEquals(R.id.btnDM, ((ParametersActivity) phone.screen()).iSelectedSubTab);
        // Alice's inbox, read from the API, confirms the DM was stored with Bob as its sender.
        Dm dm = Phone.call(alice, "GET", "http://www.social-network.example/api/dms.xml").getDms().get(0);
        assertEquals(bob.getId(), dm.getUserId());
        assertEquals("Bonjour", dm.getBody());
    }
}
