/*
 * Checks that the shared image loader fetches an item's uploaded image and sets it on an
 * ImageView. Native graphics mode lets Bitmap encode and decode real PNG data, so the 6 by 4
 * picture written here comes back with its true width.
 */
package com.renrora.android.engine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.User;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.phone.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void displayImagePutsTheServedImageIntoItsView() throws Exception {
        User carla = Phone.signUp("carla_img");
        // A 6 by 4 PNG is written to the cache dir and uploaded as the item's image.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Item item = Phone.call(carla, "POST", "http://www.photos.example/api/items.xml", "title", "Une photo", "image", png.getPath()).getFirstItem();
        Phone phone = Phone.start();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view is tagged with the image URL it is meant to show.
        view.setTag(item.getImageUrl());

        RenroraTabActivity.imageLoader.DisplayImage(item.getImageUrl(), view);
        // Lets the pending load finish before the view is read.
        phone.settle();

        // A width of 6 matches the PNG uploaded above.
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
