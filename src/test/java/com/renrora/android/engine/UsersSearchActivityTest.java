/*
 * Tests the member search screen as Alice. The member helper creates accounts with a gender, a
 * birthday worked out from an age, and a town. One test expects the gender, age and town filters
 * together to leave only Bob. The other expects a profile without these fields to open
 * UserEditActivity instead of a result list.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.renrora.api.pojo.User;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UsersSearchActivityTest {

    /** A member with gender, age and town filled in */
    static User member(String login, String gender, int age, String town) {
        User user = Phone.signUp(login + Long.toString(System.nanoTime(), 36));
        // The birthday is January 1st of the current year minus the age. Since that date has
        // already passed this year, age 40 gives a member who is exactly 40.
        String birthday = (Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01";
        user = Phone.call(user, "POST", "http://www.social-network.example/api/users/" + user.getId() + ".xml",
                "_method", "put", "gender", gender, "birthday", birthday, "location", town).getFirstUser();
        // The object read back from the update answer gets the password set again, so logIn can
        // later use it.
        user.setPassword("secret");
        return user;
    }

    @Test
    public void findsMembersByGenderAgeAndTown() {
        // The town is unique to each run, so only this run's three members can match it.
        String town = "Ville" + Long.toString(System.nanoTime(), 36);
        User bob = member("bob", "m", 40, town);
        member("carla", "f", 40, town);
        member("dan", "m", 20, town);
        Phone.logIn(member("alice", "f", 30, "Paris"));
        Phone phone = Phone.start().click("titleBarIcon").tap("Rechercher des Membres");

        phone.click("cbUsersSearchGenderF").click("cbUsersSearchGenderM");
        ((Spinner) phone.view("spUsersSearchAges")).setSelection(5);
        phone.type("etUsersSearchLocation", town).click("btnUsersSearchSubmit");

        UsersIndexListActivity list = (UsersIndexListActivity) phone.screen();
        assertEquals(1, list.users.size());
        assertEquals(bob.getLogin(), list.users.get(0).getLogin());
    }

    @Test
    public void anIncompleteProfileOpensTheProfileForm() {
        Phone.logIn(Phone.signUp("eve" + Long.toString(System.nanoTime(), 36)));
        Phone phone = Phone.start().click("titleBarIcon").tap("Rechercher des Membres").click("btnUsersSearchSubmit");

        assertEquals(UserEditActivity.class, phone.screen().getClass());
    }
}
