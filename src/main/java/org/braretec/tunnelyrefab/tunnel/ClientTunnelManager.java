/*
 * Joins through the relay on a background thread: it sends JOIN with the session id and needs the
 * reply OK. It then listens on a free loopback port, pipes that port's first accepted connection
 * to the relay socket, and has the game client connect to that port. Every failure reaches onError
 * as a message, and onConnected runs once the connect has been handed to the client.
 */
package org.braretec.tunnelyrefab.tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * Joins a world hosted through the relay: the game connects to a local port that is piped to the relay.
 */
public final class ClientTunnelManager {
    private static final ClientTunnelManager INSTANCE = new ClientTunnelManager();

    private ClientTunnelManager() {
    }

    public static ClientTunnelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Works on a background thread. onError gets the relay's or the socket's message and may run off the
     * client thread.
     */
    public void connectToServer(String relayUrl, String sessionId, Runnable onConnected, Consumer<String> onError) {
        TunnelHost.daemon("Tunnely join", () -> {
            try {
                Socket relay = TunnelHost.connect(relayUrl);
                TunnelHost.send(relay, "JOIN " + sessionId);
                String reply = TunnelHost.readLine(relay.getInputStream());
                if (!"OK".equals(reply)) {
                    relay.close();
                    // A reply such as "ERROR x" reaches onError as "x", while a closed connection
                    // gives null here and its own message.
                    throw new IOException(reply == null ? "relay closed the connection" : reply.replaceFirst("^ERROR ", ""));
                }
                // Port 0 takes any free port, with a backlog of 1, and only loopback connections
                // reach it.
                ServerSocket local = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                TunnelHost.daemon("Tunnely local", () -> {
                    // Closing the listener after its one accept means one game connection per
                    // join; the piped pair then closes together.
                    try (local) {
                        TunnelHost.pipe(local.accept(), relay);
                    } catch (IOException e) {
                        onError.accept(e.getMessage());
                    }
                });
                String host = local.getInetAddress().getHostAddress();
                class_310 client = class_310.method_1551();
                client.execute(() -> class_412.method_36877(client.field_1755, client, new class_639(host, local.getLocalPort()),
                    new class_642("Tunnely", host + ":" + local.getLocalPort(), class_642.class_8678.field_45611), false, null));
                onConnected.run();
            } catch (IOException e) {
                onError.accept(e.getMessage());
            }
        });
    }
}
