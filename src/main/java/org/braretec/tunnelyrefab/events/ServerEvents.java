/*
 * Remembers the server that is starting and, when that same server stops, forgets it and closes
 * the tunnel, logging a failed close instead of throwing.
 */
package org.braretec.tunnelyrefab.events;

import java.io.IOException;

import net.minecraft.server.MinecraftServer;

import org.braretec.tunnelyrefab.tunnel.TunnelHost;

/**
 * Keeps the running server, and closes its tunnel when it stops.
 */
public final class ServerEvents {
    private static MinecraftServer server;

    private ServerEvents() {
    }

    public static void onServerStarting(MinecraftServer starting) {
        server = starting;
    }

    public static void onServerStopping(MinecraftServer stopping) {
        // A stop event for any other server leaves both the kept server and the tunnel as they
        // are.
        if (stopping == server) {
            server = null;
            try {
                TunnelHost.close();
            } catch (IOException e) {
                System.err.println("[ServerEvents] Closing the tunnel failed: " + e.getMessage());
            }
        }
    }
}
