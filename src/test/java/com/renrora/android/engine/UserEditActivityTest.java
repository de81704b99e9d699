/*
 * Robolectric tests of the profile edit form, reached from the account tab through
 * ParametersActivityTest.moi and the edit button. One test saves gender, birthday, location, bio,
 * a new login and an avatar; one changes the password through its dialog. One checks the form
 * offline and after a gallery pick that has no file path. Each test signs up its own login and
 * reads results back from the server, the session user or toasts.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.renrora.api.RenroraResponse;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserEditActivityTest {

    @Test
    public void editsTheProfileWithBirthdayAndAvatar() throws Exception {
        User me = Phone.signUp("edit_me");
        Phone phone = ParametersActivityTest.moi(me).click("btnUserEdit");

        // The birthday field is opened by tapping its label, asterisk included, and filled through
        // the date picker.
        phone.click("rbUserEditFemale").tap("* Date de naissance").date("1990-05-12");
        phone.type("etUserEditLocation", "Lyon").type("etUserEditBio", "Photographe").type("etUserEditLogin", "edit_me2");
        // pick("avatar") answers the avatar chooser; submitting returns to ParametersActivity,
        // which shows the new login.
        phone.click("btnUserEditAvatar").pick("avatar").click("btnUserEditSubmit");

        assertEquals(ParametersActivity.class, phone.screen().getClass());
        assertEquals("@edit_me2", ((TextView) phone.view("userShowInfosLogin")).getText().toString());
        RenroraResponse response = Phone.call(null, "GET", "http://www.social-network.example/api/users/" + me.getId() + ".xml");
        User saved = response.getFirstUser();
        // The four fields are joined into one string so a failure shows them all, e.g. "f
        // 1990-05-12 Lyon Photographe".
        assertEquals("f 1990-05-12 Lyon Photographe", saved.getGender() + " " + saved.getBirthday() + " " + saved.getLocation() + " " + saved.getBio());
        // Only the host and path prefix of the avatar URL are checked.
        assertTrue(saved.getAvatarMediumUrl().startsWith("http://avatars.example/avatars/"));
    }

    @Test
    public void changesThePassword() {
        Phone phone = ParametersActivityTest.moi(Phone.signUp("edit_pwd")).click("btnUserEdit");

        // "secret" is the password Phone.signUp gives, the same one the login tests type.
        phone.click("btnUserEditPassword").type("etUsersOldPassword", "secret").type("etUsersNewPassword", "secret2").dialog("positive", 0);

        assertEquals("Mot de passe changé !", ShadowToast.getTextOfLatestToast());
        // Both the session's current user and the server credentials must carry the new password.
        assertEquals("secret2", RenroraTabActivity.renrora.getCurrentUser().getPassword());
        assertTrue(RenroraTabActivity.renrora.checkCredentials("edit_pwd", "secret2"));
    }

    @Test
    public void theFormStaysUsableOfflineAndWithAPictureThatHasNoPath() {
        Phone phone = ParametersActivityTest.moi(Phone.signUp("edit_off")).click("btnUserEdit").click("rbUserEditMale")
                .tap("* Date de naissance").date("1985-02-03");
        // The active network is saved and cleared to go offline; submit must show the connect
        // toast and leave the button enabled for a retry, and the saved network is restored
        // afterwards.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.click("btnUserEditSubmit");
        assertEquals("Veuillez vous connecter à Internet.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.view("btnUserEditSubmit").isEnabled());

        shadowOf(cm).setActiveNetworkInfo(network);
        phone.click("btnUserEditAvatar");
        // Picking gallery entry "1" through ItemsNewActivityTest yields an image with no file
        // path; the form shows the failure text yet still submits, returning to
        // ParametersActivity.
        ItemsNewActivityTest.pickInGallery(phone, "1");
        assertEquals("Problème image NON récupérée, veuillez recommencer", ((TextView) phone.view("tvUserEditAvatar")).getText().toString());
        phone.click("btnUserEditSubmit");
        assertEquals(ParametersActivity.class, phone.screen().getClass());
    }
}
