/*
 * Robolectric test of the long-press menu on a row of the top list. A user other than the item's
 * author sees neither "Supprimer" nor "Ne plus suivre". The test votes through the menu, then
 * comments through its text dialog, and checks the results on the server and in the row.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrora.api.pojo.Item;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RenroraListActivityTest {

    @Test
    public void theContextMenuOfAnItemRowVotesAndComments() {
        // System.nanoTime() makes both logins unique within the run, so the vote and comment
        // counts start from zero.
        Item item = ItemsShowActivityTest.post(Phone.signUp("c" + System.nanoTime()), "title", "Menu");
        Phone.logIn(Phone.signUp("m" + System.nanoTime()));
        // The "realtime" period is stored before start, so the new item is expected in the first
        // row after the header views.
        ActivityHelper.addPreference(RuntimeEnvironment.getApplication(), "settings", "since", "realtime");
        Phone phone = Phone.start();
        // Headers take positions 0 up to count-1, so the first data row's position equals the
        // header count.
        int row = ((ListView) phone.view("lvTopItems")).getHeaderViewsCount();
        phone.hold("lvTopItems", row);
        ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> entries = new ArrayList<String>();
        // Menu labels are collected as text so each action is found by name through indexOf rather
        // than by a fixed position.
        for (int i = 0; i < menu.getCount(); i++) entries.add(menu.getItem(i).toString());

        assertFalse(entries.toString(), entries.contains("Supprimer") || entries.contains("Ne plus suivre"));
        phone.dialog("item", entries.indexOf("Voter"));
        assertEquals("1", ItemsShowActivityTest.get(item).getVoteForCount());
        ListView list = (ListView) phone.view("lvTopItems");
        // getChildAt takes a visible index, so the first visible position is subtracted from the
        // adapter position; the row's vote button must show the new count.
        assertEquals("1", ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.btnVotesCreate)).getText().toString());
        phone.hold("lvTopItems", row).dialog("item", entries.indexOf("Commenter"));
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Vu du menu");
        phone.dialog("positive", 0);
        assertEquals("Vu du menu", Phone.call(null, "GET", "http://www.social-network.example/api/comments.xml", "item_id", item.getId()).getComments().get(0).getBody());
    }
}
