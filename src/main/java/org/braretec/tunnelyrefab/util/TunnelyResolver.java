package org.braretec.tunnelyrefab.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.braretec.tunnelyrefab.Tunnelyrefab;

/**
 * Tells relay endpoints (relay address, a slash, a session id) from plain server addresses.
 */
public final class TunnelyResolver {
    /** host[:port]/sessionId, with one trailing slash allowed. */
    private static final Pattern ENDPOINT = Pattern.compile("([A-Za-z0-9.-]+)(?::(\\d{1,5}))?/([A-Za-z0-9_-]+)/?");

    private TunnelyResolver() {
    }

    public static final class ParsedEndpoint {
        /** host:port, the port filled in with the relay's default when the text names none. */
        public final String relayUrl;
        public final String sessionId;

        private ParsedEndpoint(String relayUrl, String sessionId) {
            this.relayUrl = relayUrl;
            this.sessionId = sessionId;
        }
    }

    public static boolean isEndpoint(String text) {
        return parseEndpoint(text) != null;
    }

    /**
     * Blanks around the text are dropped; null when the text is no endpoint.
     */
    public static ParsedEndpoint parseEndpoint(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ENDPOINT.matcher(text.strip());
        if (!m.matches()) {
            return null;
        }
        int port = m.group(2) != null ? Integer.parseInt(m.group(2)) : Tunnelyrefab.DEFAULT_RELAY_PORT;
        return new ParsedEndpoint(m.group(1) + ":" + port, m.group(3));
    }
}
