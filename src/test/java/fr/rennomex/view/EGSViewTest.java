/*
 * Writes a zip holding creative/index.html into the activity's files and gives EGSView an
 * EGSObject that points at it as a zip ad. It then checks that the view ends up visible with its
 * WebView on the unpacked page.
 */
package fr.rennomex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import fr.rennomex.EGSInstance;
import fr.rennomex.parse.EGSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EGSViewTest {

    @Test
    public void aZippedHtmlAdIsUnpackedAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File zip = new File(activity.getFilesDir(), "creative.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("creative/index.html"));
        out.write("<html><body>Promo</body></html>".getBytes("UTF-8"));
        out.close();
        EGSObject ad = new EGSObject();
        ad.setContentURL("http://site-assets.example/creative.zip");
        ad.setContentType("application/zip");
        ad.setFilePath(zip.getPath());
        // AsyncTask work goes to a paused executor, so it runs only when runAll is called. Idling
        // the main looper afterwards delivers what the task posts back to the UI thread.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        EGSView view = new EGSView(activity, new EGSInstance(), null);
        view.setEGSObject(ad, null);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, view.getVisibility());
        // Only the end of the path is checked, because the test does not set the folder the zip is
        // unpacked into.
        assertTrue(shadowOf(view.getWebview()).getLastLoadedUrl().endsWith("/creative/index.html"));
    }
}
