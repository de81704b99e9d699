/*
 * Checks that ZipTask.findHtml, given a folder path, searches into its subfolders and returns the
 * absolute path of the HTML page, here creative/index.html. It must pass over the png and css
 * files.
 */
package fr.rennomex.task;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findHtmlFindsThePageInASubfolder() throws Exception {
        folder.newFile("banner.png");
        folder.newFolder("creative", "css");
        folder.newFile("creative/css/style.css");
        File page = folder.newFile("creative/index.html");

        assertEquals(page.getAbsolutePath(), ZipTask.findHtml(folder.getRoot().getPath()));
    }
}
