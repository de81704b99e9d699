/*
 * Robolectric checks that packaged resources resolve: two string values, the length of the ages
 * array and the main layout. It then checks that every drawable paints an opaque centre pixel and
 * that the home tab selector paints a different centre when selected. centre() renders a drawable
 * into a 48x48 bitmap under a given state set and returns pixel (24, 24), the middle.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void idsOfRJavaResolveInThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("47", context.getString(R.string.service_id));
        assertEquals("false", context.getString(R.string.test_mode));
        assertEquals(7, context.getResources().getStringArray(R.array.ages_choice).length);
        View main = LayoutInflater.from(context).inflate(R.layout.main, null);
        assertNotNull(main);
    }

    /**
     * NATIVE graphics mode is needed so the canvas draw actually fills the bitmap's pixels that
     * getPixel reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyDrawableShowsAndATabIconChangesWhenSelected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reflection walks each public drawable id field; getInt(null) reads the static id, and
        // the field name is the failure message, so a broken drawable is named. Alpha 255 means
        // fully opaque.
        for (java.lang.reflect.Field field : R.drawable.class.getFields()) {
            Drawable drawable = context.getResources().getDrawable(field.getInt(null));
            assertEquals(field.getName(), 255, Color.alpha(centre(drawable, new int[0])));
        }
        Drawable tab = context.getResources().getDrawable(R.drawable.tab_home_selector);
        // Empty state versus state_selected; equal colours would mean the selector paints the same
        // centre either way.
        assertNotEquals(centre(tab, new int[0]), centre(tab, new int[] { android.R.attr.state_selected }));
    }

    static int centre(Drawable drawable, int[] state) {
        // ARGB_8888 keeps the alpha channel the opacity check reads; setState runs before draw so
        // a selector picks its matching item first.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setState(state);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }
}
