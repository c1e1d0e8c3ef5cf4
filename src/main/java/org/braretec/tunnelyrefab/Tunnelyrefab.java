package org.braretec.tunnelyrefab;

/**
 * The mod's identity and the relay it hosts through.
 */
public final class Tunnelyrefab {
    public static final String MOD_ID = "tunnelyrefab";

    /** The port of a relay whose address names none. */
    public static final int DEFAULT_RELAY_PORT = 7000;

    /** Used when the system property tunnelyrefab.relay is not set; names no real host. */
    public static final String DEFAULT_RELAY = "relay.tunnelyrefab.invalid:" + DEFAULT_RELAY_PORT;

    private Tunnelyrefab() {
    }

    /** The relay address (host:port) used for hosting. */
    public static String getRelayAddress() {
        return System.getProperty("tunnelyrefab.relay", DEFAULT_RELAY);
    }

    public static void init() {
        System.out.println("[" + MOD_ID + "] Loaded; hosting through relay " + getRelayAddress());
    }
}
