/*
 * Checks getCreatedSince. A Notif dated 90 minutes ago reads "1 h", so whole hours are kept and
 * the extra half hour is dropped. A Comment with no date gives an empty string.
 */
package com.renrora.api.pojo;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    @Test
    public void createdSinceOfARealDateAndOfAnEmptyOne() {
        // Notif re-declares strCreatedAt: the base getter must still see it
        Notif notif = new Notif();
        notif.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
                .format(new Date(System.currentTimeMillis() - 90 * 60 * 1000L)));

        assertEquals("1 h", notif.getCreatedSince());
        assertEquals("", new Comment().getCreatedSince());
    }
}
