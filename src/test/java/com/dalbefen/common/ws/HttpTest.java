/*
 * Robolectric tests for the Http and Auth classes of this package. They check the Basic auth
 * encoding, how query parameters are joined to a URI, that a malformed GET gives null instead of
 * throwing, and that a POST without params still reaches the server.
 */
package com.dalbefen.common.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiServer;

/** The generic REST client against the stand-in Renrora server */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void theBasicEncodingIsOneLine() {
        // The expected value is a single line; a line break inside or after it would fail the
        // comparison.
        assertEquals("YWeuB1S1f9KlquU0HO==", new Auth("alice", "secret1").getHttpBasicEncoding());
    }

    @Test
    public void paramsAreAddedToAnExistingQuery() {
        Bundle params = new Bundle();
        params.putString("per_page", "20");

        // The URI already has a query, so the new parameter is joined with & rather than a second
        // ?.
        assertEquals("http://www.social.example/api/users.xml?page=2&per_page=20",
                new Http().generateUri("http://www.social.example/api/users.xml?page=2", params));
    }

    @Test
    public void aGetToAMalformedUriFailsWithoutAResponse() {
        // The unencoded space makes the URI malformed; get returns null instead of throwing.
        assertNull(new Http().get("http://www.social.example/api/users.xml?q=jean dupont", null, null));
    }

    @Test
    public void aPostWithoutParamsIsSentWithAnEmptyBody() {
        // The local API server has to be running before the POST, or no status could come back.
        ApiServer.start();

        // A 401 proves the request was sent and answered even with null params and no Auth.
        assertEquals(401, new Http().post("http://www.social-network.example/api/dms.xml", null, null).getStatus());
    }
}
