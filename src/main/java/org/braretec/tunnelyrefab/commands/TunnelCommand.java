/*
 * Registers /tunnel with open and close branches, each turning TunnelHost's result into feedback
 * for the command's source. Both handlers return 1 when they succeed and 0 otherwise. An
 * IOException becomes an error message instead of escaping the command.
 */
package org.braretec.tunnelyrefab.commands;

import java.io.IOException;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

import org.braretec.tunnelyrefab.Tunnelyrefab;
import org.braretec.tunnelyrefab.tunnel.TunnelHost;

/**
 * /tunnel open answers the endpoint that friends type into Direct Connect; /tunnel close closes it.
 */
public final class TunnelCommand {

    private TunnelCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("tunnel")
            .then(class_2170.method_9247("open").executes(context -> open(context.getSource())))
            .then(class_2170.method_9247("close").executes(context -> close(context.getSource()))));
    }

    private static int open(class_2168 source) {
        try {
            // The value from the source's server is passed as TunnelHost's gamePort. When a tunnel
            // is already open, open gives its endpoint again without contacting the relay, so
            // repeating the command repeats the same endpoint.
            String endpoint = TunnelHost.open(source.method_9211().method_3756());
            source.method_9226(() -> class_2561.method_43470("Tunnel open. Friends join through Direct Connect at: " + endpoint), false);
            return 1;
        } catch (IOException e) {
            // The relay address is read again here, so the message names the relay as the system
            // property stands now.
            source.method_9213(class_2561.method_43470("Could not reach relay " + Tunnelyrefab.getRelayAddress() + ": " + e.getMessage()));
            return 0;
        }
    }

    private static int close(class_2168 source) {
        try {
            if (!TunnelHost.close()) {
                source.method_9213(class_2561.method_43470("No tunnel is open."));
                return 0;
            }
            source.method_9226(() -> class_2561.method_43470("Tunnel closed."), false);
            return 1;
        } catch (IOException e) {
            source.method_9213(class_2561.method_43470("Closing the tunnel failed: " + e.getMessage()));
            return 0;
        }
    }
}
