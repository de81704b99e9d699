package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ItemsNewActivityTest {

    @Test
    public void postsAPhotoPickedInTheGalleryAndTheTopShowsIt() throws Exception {
        User user = Phone.signUp("n" + System.nanoTime());
        Phone.logIn(user);
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        Phone phone = Phone.start().click("btnItemsNew").type("etItemsNewTitle", "Ma photo").click("btnItemsNewSubmit");
        assertEquals("Renseignez d'abord tous les champs obligatoire *.", ShadowToast.getTextOfLatestToast());

        phone.click("btnItemsNewImage");
        assertEquals(Intent.ACTION_GET_CONTENT, phone.started.get(phone.started.size() - 1).getAction());
        phone.pick("photo").type("etItemsNewTagNames", "chat").click("btnItemsNewSubmit");

        assertEquals(TopListActivity.class, phone.screen().getClass());
        Item posted = RenroraTabActivity.topItems.get(0);
        assertEquals("Ma photo", posted.getTitle());
        assertEquals(user.getLogin(), posted.getUser().getLogin());
        assertTrue(posted.getImageUrl().endsWith(".png"));
        assertEquals("chat", posted.getTagsString().trim());
    }

    @Test
    public void aLinkSharedFromAnotherAppFillsTheForm() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, "Un lien").putExtra(Intent.EXTRA_TEXT, "Regarde http://example.org/a");
        ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0).get(0);
        Phone phone = Phone.start();
        phone.screen().startActivity(share.setClassName(app.activityInfo.packageName, app.activityInfo.name));
        phone.settle();

        assertEquals(ItemsNewActivity.class, phone.screen().getClass());
        assertEquals("Un lien", ((TextView) phone.view("etItemsNewTitle")).getText().toString());
        assertEquals("http://example.org/a", ((TextView) phone.view("etItemsNewUrl")).getText().toString());
    }
}
