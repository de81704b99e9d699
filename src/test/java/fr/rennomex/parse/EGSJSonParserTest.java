package fr.rennomex.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EGSJSonParserTest {

    @Test
    public void interstitialLinkGivesItsPidAndSid() {
        EGSObject ad = new EGSJSonParser().parse(
                "{\"sid\":7,\"pid\":3,\"tempo\":\"2.5\",\"link\":\"egsinter://12-34\"}");

        assertTrue(ad.isInterstitialLink());
        assertEquals(12, ad.getInterPID());
        assertEquals(34, ad.getInterSID());
        assertEquals(2.5f, ad.getTime(), 0f);
    }

    @Test
    public void aLinkWithoutADashGivesNoInterstitialPid() {
        EGSObject ad = new EGSJSonParser().parse("{\"sid\":7,\"pid\":3,\"link\":\"egsinter://12\"}");

        // Without a dash, the pid falls back to -1.
        assertEquals(-1, ad.getInterPID());
    }
}
