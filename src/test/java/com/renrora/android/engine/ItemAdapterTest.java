/*
 * Checks that the top list's item adapter resets the connected badge when a recycled row is
 * rebound to another item. The same author posts a text item and a photo item, and the top is
 * shown in realtime order. The row built for position 1 shows the badge, and rebinding it to
 * position 0 must hide it.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renrora.api.pojo.User;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void aRowReusedForAConnectedAuthorsPhotoHidesTheConnectedBadge() throws Exception {
        User author = Phone.signUp("a" + System.nanoTime());
        File image = File.createTempFile("photo", ".png");
        // The image file holds three bytes and is uploaded with the photo item.
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        ItemsShowActivityTest.post(author, "title", "Texte");
        ItemsShowActivityTest.post(author, "title", "Photo", "image", image.getPath());
        // Realtime order of the top, stored under since in the settings preferences.
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        ListView list = (ListView) Phone.start().view("lvTopItems");
        // The list has header views, so the item adapter is unwrapped from the
        // HeaderViewListAdapter.
        ItemAdapter adapter = (ItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        View row = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.itemUserConnected).getVisibility());
        // Passing the row as convertView makes the adapter reuse it for position 0.
        adapter.getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.itemUserConnected).getVisibility());
    }
}
