/*
 * Parses XML answers with RenroraResponse and checks its getters on an items document and on an
 * errors document. The static parse helper is also used by RenroraTest to build users from XML.
 */
package com.renrora.api;

import static org.junit.Assert.assertEquals;

import com.renrora.api.pojo.Item;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenroraResponseTest {

    static RenroraResponse parse(String xml) {
        RenroraResponse response = new RenroraResponse();
        // The boolean returned by parse is ignored; the tests check the getters instead.
        response.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return response;
    }

    @Test
    public void itemsComeWithTheirUserAndElements() {
        RenroraResponse response = parse("<items><item id=\"42\" site_id=\"6\" created_at=\"2012-03-04 12:34:56 +0100\">"
                + "<user id=\"7\" login=\"alice\"/>"
                + "<element id=\"1\" name=\"title\" type=\"text\"><value>My title</value></element>"
                + "<element id=\"4\" name=\"link\" type=\"link\"><value url=\"http://example.org/\">http://example.org/</value></element>"
                + "<tag id=\"1\" name=\"fun\"/></item></items>");

        Item item = response.getFirstItem();
        assertEquals(1, response.getItems().size());
        assertEquals("6", item.getSiteId());
        assertEquals("alice", item.getUser().getLogin());
        assertEquals("My title", item.getTitle());
        // The url attribute and the text of the link value are the same here, so either source
        // gives this result.
        assertEquals("http://example.org/", item.getUrl());
        // With no errors in the answer, the messages string is empty.
        assertEquals("", response.getErrorsMessagesString());
    }

    @Test
    public void anErrorDocumentGivesItsCodeAndMessage() {
        RenroraResponse response = parse("<errors><error code=\"credits_insufficient\">Crédits insuffisants</error></errors>");

        assertEquals("credits_insufficient", response.getFirstError().getCode());
        // Each error message is followed by a newline, so one error gives its text plus a newline.
        assertEquals("Crédits insuffisants\n", response.getErrorsMessagesString());
        assertEquals(0, response.getItems().size());
    }
}
