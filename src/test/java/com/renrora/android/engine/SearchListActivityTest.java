/*
 * Robolectric tests of item search. A query typed from the options-menu search loads 20 results,
 * saves the query under "searchPrefs", and adds a distinct 21st result on load-more. Tapping an
 * item's tag searches that tag and lists the one tagged item. Results are read from the static
 * RenroraTabActivity.searchItems list.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {

    @Test
    public void searchesFromTheFormKeepsTheQueryAndLoadsTheNextPage() {
        User user = Phone.signUp("s" + System.nanoTime());
        // The word embeds the unique login, so only this test's 21 posts match.
        String word = "mot" + user.getLogin();
        for (int i = 0; i < 21; i++) ItemsShowActivityTest.post(user, "title", word + " " + i);
        Phone phone = Phone.start().menu("search").type("etSearchQuery", word).key("etSearchQuery", KeyEvent.KEYCODE_ENTER);

        assertEquals(20, RenroraTabActivity.searchItems.size());
        assertEquals(word, RuntimeEnvironment.getApplication().getSharedPreferences("searchPrefs", 0).getString("query", null));
        phone.click("btn_loadmore");
        Set<String> ids = new HashSet<String>();
        for (Item item : RenroraTabActivity.searchItems) ids.add(item.getId());
        // Counting distinct ids as well as the list size shows load-more appended the missing item
        // instead of repeating one already listed.
        assertEquals(21, ids.size());
        assertEquals(21, RenroraTabActivity.searchItems.size());
    }

    @Test
    public void aTagOfAnItemSearchesItsName() {
        String tag = "tag" + System.nanoTime();
        Item item = ItemsShowActivityTest.post(Phone.signUp("s" + System.nanoTime()), "title", "Avec tag", "tag_names", tag);
        Phone phone = ItemsShowActivityTest.open(item);
        ViewGroup tags = (ViewGroup) phone.view("llTags");
        // The first button of the first tag row inside llTags; it is clicked directly and settle()
        // follows before the screen is read.
        View button = ((ViewGroup) tags.getChildAt(0)).getChildAt(0);
        button.performClick();
        phone.settle();

        assertEquals(SearchListActivity.class, phone.screen().getClass());
        // The tag name carries nanoTime, so exactly one item should match it.
        assertEquals(1, RenroraTabActivity.searchItems.size());
        assertEquals(item.getId(), RenroraTabActivity.searchItems.get(0).getId());
    }
}
