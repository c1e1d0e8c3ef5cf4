/*
 * Checks how TunnelyResolver splits endpoints into relay address and session id, and which texts
 * it refuses.
 */
package org.braretec.tunnelyrefab.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.braretec.tunnelyrefab.Tunnelyrefab;
import org.junit.jupiter.api.Test;

class TunnelyResolverTest {
    @Test
    void endpointRules() {
        TunnelyResolver.ParsedEndpoint endpoint = TunnelyResolver.parseEndpoint("relay.test:7001/abc");
        assertEquals("relay.test:7001", endpoint.relayUrl);
        assertEquals("abc", endpoint.sessionId);

        // Without a port, the relay address gets the default one.
        assertEquals("relay.test:" + Tunnelyrefab.DEFAULT_RELAY_PORT, TunnelyResolver.parseEndpoint("relay.test/abc").relayUrl);

        // Surrounding blanks and one trailing slash are dropped.
        TunnelyResolver.ParsedEndpoint padded = TunnelyResolver.parseEndpoint("  relay.test:7001/abc/ ");
        assertEquals("relay.test:7001/abc", padded.relayUrl + "/" + padded.sessionId);

        // An address without a session id is no endpoint.
        assertFalse(TunnelyResolver.isEndpoint("relay.test:7001"));
        assertFalse(TunnelyResolver.isEndpoint("relay.test"));
        // Empty and null text give null rather than throwing.
        assertNull(TunnelyResolver.parseEndpoint(""));
        assertNull(TunnelyResolver.parseEndpoint(null));
    }
}
