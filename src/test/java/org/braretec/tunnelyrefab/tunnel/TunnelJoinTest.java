/*
 * Drives StandInGame through hosting and joining: it opens a tunnel, joins its endpoint, and tries
 * an unknown session and a port nothing listens on. It then closes the tunnel and checks the old
 * endpoint no longer works, and a second test points the relay at a dead port.
 */
package org.braretec.tunnelyrefab.tunnel;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** Hosting with /tunnel and joining from Direct Connect, through the stand-in relay on loopback. */
class TunnelJoinTest {
    @Test
    void hostAndJoinThroughTheRelay() throws Exception {
        StandInGame game = StandInGame.start();
        // TunnelHost's state is static, so a tunnel left by another test is closed first.
        game.handle("/tunnel close");
        Matcher opened = Pattern.compile("at: (\\S+/\\S+)").matcher(game.handle("/tunnel open"));
        assertTrue(opened.find());
        String endpoint = opened.group(1);
        // A second open must repeat the same endpoint.
        assertTrue(game.handle("/tunnel open").contains(endpoint));

        join(game, endpoint, "Welcome to the world, Player!");
        join(game, endpoint.substring(0, endpoint.lastIndexOf('/')) + "/unknown", "Session not found");
        // A port bound and released at once has no listener, so the join is refused.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        join(game, "localhost:" + freePort + "/abc", "Could not connect");

        assertTrue(game.handle("/tunnel close").contains("Tunnel closed."));
        // After closing, the session is expected to be unknown to the relay.
        join(game, endpoint, "Session not found");
        assertTrue(game.handle("/tunnel close").contains("No tunnel is open."));
    }

    @Test
    void unreachableRelayAnswersAnError() throws Exception {
        StandInGame game = StandInGame.start();
        game.handle("/tunnel close");
        String relay = System.getProperty("tunnelyrefab.relay");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("tunnelyrefab.relay", "localhost:" + socket.getLocalPort());
        }
        try {
            assertTrue(game.handle("/tunnel open").contains("[error] Could not reach relay"));
            // A failed open records no endpoint.
            assertNull(TunnelHost.getEndpoint());
        } finally {
            System.setProperty("tunnelyrefab.relay", relay);
        }
    }

    /** Joins the endpoint from Direct Connect and waits for the text to show in a frame. */
    private static void join(StandInGame game, String endpoint, String expected) throws Exception {
        game.handle("direct");
        game.handle("type " + endpoint);
        String frame = game.handle("click Join via Tunnely");
        // The join runs on background threads, so the frame is polled every 50 ms for up to 5
        // seconds, with an empty command just redrawing it.
        for (long deadline = System.currentTimeMillis() + 5000; !frame.contains(expected) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            frame = game.handle("");
        }
        assertTrue(frame.contains(expected), frame);
    }
}
