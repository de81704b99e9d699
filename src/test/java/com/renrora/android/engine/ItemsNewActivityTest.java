/*
 * Tests the new-item form: the required-field check, picking an image from a gallery, posting to
 * the top list, and filling the form from a link shared by another app. The Gallery content
 * provider serves pictures that have no file path, so the form must reject them, and pickInGallery
 * answers the form's image request with a URI from it. A post that goes through returns to the top
 * list with the new item first.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ItemsNewActivityTest {

    /** A gallery whose pictures have no file path (a picture kept online); content://gallery/0 finds none */
    public static class Gallery extends ContentProvider {
        /**
         * Nothing to set up; true reports that the provider started.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single column, the media DATA column that holds a picture's file path.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            // Any path other than /0 gets one row whose path is null; /0 gets an empty cursor.
            if (!uri.getPath().equals("/0")) cursor.addRow(new Object[] { null });
            return cursor;
        }
        /**
         * Every URI is typed as a PNG image.
         */
        public String getType(Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update change nothing.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Answers the screen's image pick with a picture of the gallery above */
    static Phone pickInGallery(Phone phone, String picture) {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(phone.screen()).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + picture)));
        // Settling lets the screen handle the result before the caller goes on.
        return phone.settle();
    }

    @Test
    public void postsAPhotoPickedInTheGalleryAndTheTopShowsIt() throws Exception {
        User user = Phone.signUp("n" + System.nanoTime());
        Phone.logIn(user);
        // Realtime order, so the new item is expected at the head of the top.
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        Phone phone = Phone.start().click("btnItemsNew").type("etItemsNewTitle", "Ma photo").click("btnItemsNewSubmit");
        // A title alone is not enough; submitting toasts the required-fields message.
        assertEquals("Renseignez d'abord tous les champs obligatoire *.", ShadowToast.getTextOfLatestToast());

        phone.click("btnItemsNewImage");
        // The image button starts a GET_CONTENT intent, the last one the phone recorded.
        assertEquals(Intent.ACTION_GET_CONTENT, phone.started.get(phone.started.size() - 1).getAction());
        // Neither gallery answer gives a file: picture 0 has no row and picture 1 has a null path,
        // so submitting still fails on the required fields.
        pickInGallery(phone, "0");
        pickInGallery(phone, "1").click("btnItemsNewSubmit");
        assertEquals("Renseignez d'abord tous les champs obligatoire *.", ShadowToast.getTextOfLatestToast());
        // A picture picked through the phone helper and one tag complete the form.
        phone.click("btnItemsNewImage").pick("photo").type("etItemsNewTagNames", "chat").click("btnItemsNewSubmit");

        assertEquals(TopListActivity.class, phone.screen().getClass());
        Item posted = RenroraTabActivity.topItems.get(0);
        assertEquals("Ma photo", posted.getTitle());
        assertEquals(user.getLogin(), posted.getUser().getLogin());
        // The uploaded image keeps a .png URL.
        assertTrue(posted.getImageUrl().endsWith(".png"));
        // The tags string may carry spaces around the tag, hence trim.
        assertEquals("chat", posted.getTagsString().trim());
    }

    @Test
    public void aLinkSharedFromAnotherAppFillsTheForm() {
        // A plain-text send intent with a title and a text that contains a URL.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, "Un lien").putExtra(Intent.EXTRA_TEXT, "Regarde http://example.org/a");
        // The first activity that handles the share is found and then started explicitly by its
        // package and class name.
        ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0).get(0);
        Phone phone = Phone.start();
        phone.screen().startActivity(share.setClassName(app.activityInfo.packageName, app.activityInfo.name));
        phone.settle();

        assertEquals(ItemsNewActivity.class, phone.screen().getClass());
        assertEquals("Un lien", ((TextView) phone.view("etItemsNewTitle")).getText().toString());
        // The URL is taken out of the shared text into the URL field, and the title goes to the
        // title field.
        assertEquals("http://example.org/a", ((TextView) phone.view("etItemsNewUrl")).getText().toString());
    }
}
