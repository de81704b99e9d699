/*
 * Exercises the API client directly: credential checks, a PUT of profile fields, creating and
 * listing items, an error answer, and the session file. It also covers parsing a cut or nested XML
 * answer, loading DOM nodes, and a Parcel round trip. Most tests set up data through Phone calls
 * and then read it back through Renrora, RenroraResponse, ResourcesParser or the pojo classes.
 */
package com.renrora.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Resource;
import com.renrora.api.pojo.User;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import stubs.phone.Phone;

/** The API client against the stand-in Renrora server */
@RunWith(RobolectricTestRunner.class)
public class RenroraApiTest {

    /**
     * The Robolectric application context, shared by each Renrora built here and by the file
     * helpers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void checkCredentialsLogsInOnlyWithTheRightPassword() {
        User dora = Phone.signUp("dora_api");
        Renrora renrora = new Renrora(context);

        assertFalse(renrora.checkCredentials("dora_api", "wrong"));
        // A failed check must leave no session behind.
        assertFalse(renrora.isSessionValid());

        assertTrue(renrora.checkCredentials("dora_api", "secret"));
        assertEquals(dora.getId(), renrora.getCurrentUser().getId());
        // Members made by signUp are expected to have the password secret.
        assertEquals("secret", renrora.getPassword());
    }

    @Test
    public void putSendsAProfileChange() {
        User emile = Phone.signUp("emile_api");
        Renrora renrora = new Renrora(context);
        renrora.setCurrentUser(emile);
        Bundle params = new Bundle();
        params.putString("location", "Lyon");
        // The resource and params are set before put(). The test then calls parse() itself before
        // reading the user.
        renrora.setResource(Renrora.getUriUser(emile.getId()));
        renrora.setParams(params);

        RenroraResponse response = renrora.put();
        response.parse();

        assertEquals("Lyon", response.getFirstUser().getLocation());
    }

    @Test
    public void aCreatedItemIsListedWithItsAuthor() {
        User fanny = Phone.signUp("fanny_api");
        Phone.call(fanny, "POST", "http://www.citations.example/api/items.xml", "body", "Rien ne sert de courir");

        Item found = null;
        // The list is fetched with no user and since=realtime. The loop keeps the last item with
        // this body; if none is found, found stays null and the next line throws.
        for (Item item : Phone.call(null, "GET", "http://www.citations.example/api/items.xml", "since", "realtime").getItems()) {
            if (item.getBody().equals("Rien ne sert de courir")) found = item;
        }
        assertEquals("fanny_api", found.getUser().getLogin());
        assertEquals("28", found.getSiteId());
    }

    @Test
    public void aJadoreWithoutCreditsIsRefused() {
        User gaby = Phone.signUp("gaby_api");
        Item item = Phone.call(gaby, "POST", "http://www.photos.example/api/items.xml", "title", "Coucher de soleil").getFirstItem();

        // A newly signed-up member is expected to have too few credits to jadore an item, so the
        // answer carries an error code instead of a result.
        RenroraResponse response = Phone.call(gaby, "POST", "http://www.social-network.example/api/jadores.xml", "item_id", item.getId());

        assertEquals("credits_insufficient", response.getFirstError().getCode());
    }

    @Test
    public void theSessionFileGivesBackAUserButNoOtherObject() {
        User hugo = new User();
        hugo.setLogin("hugo_api");
        ApiHelpers.saveObjectInFile(context, "session", hugo);
        assertEquals("hugo_api", ((User) ApiHelpers.restoreObjectFromFile(context, "session")).getLogin());

        // The same file name is reused. A non-User object written there, here a Date, must restore
        // as null.
        ApiHelpers.saveObjectInFile(context, "session", new Date());
        assertNull(ApiHelpers.restoreObjectFromFile(context, "session"));
    }

    @Test
    public void aCutResponseIsNotParsedAsSuccess() throws Exception {
        // The XML stops inside an attribute value, so parsing cannot finish and parse returns
        // false.
        String cut = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<users><user id=\"3\" login=\"ines";

        assertFalse(new RenroraResponse().parse(new ByteArrayInputStream(cut.getBytes("UTF-8"))));
    }

    @Test
    public void aParserGivenAnItemsListAlsoKeepsTheUsers() throws Exception {
        ArrayList<Item> items = new ArrayList<Item>();
        ResourcesParser parser = new ResourcesParser(items);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX pass local names to the handler, which a handler matching
        // on localName needs.
        spf.setNamespaceAware(true);

        spf.newSAXParser().parse(new InputSource(new StringReader(
                "<items><item id=\"8\"><user id=\"3\" login=\"ines\"/></item></items>")), parser);

        // The parser fills the list it was given with the item whose id is 8, and still collects
        // the nested user, ines, as its first user.
        assertEquals("8 ines", items.get(0).getId() + " " + parser.getFirstUser().getLogin());
    }

    @Test
    public void loadingAnItemNodeReadsTheTextOfItsFields() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<item><id>5</id><permalink>http://p.example/5</permalink><created_at>2012-05-01 10:00:00 +0200</created_at></item>")));
        Item item = new Item();
        item.load(doc.getDocumentElement());
        Resource resource = new Resource();
        resource.load(doc.getDocumentElement());

        assertEquals("5 http://p.example/5 2012-05-01 10:00:00 +0200", item.getId() + " " + item.getPermalink() + " " + item.getCreatedAt());
        assertEquals("2012-05-01 10:00:00 +0200", resource.getCreatedAt());
    }

    @Test
    public void aUserKeepsItsMobileIdThroughAParcel() {
        User user = new User();
        user.setMobileId("uid-42");
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);

        assertEquals("uid-42", ((User) User.CREATOR.createFromParcel(parcel)).getMobileId());
    }
}
