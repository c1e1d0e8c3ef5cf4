// Stand-in for the integrated server: no world; it listens on loopback and greets each player by the name
// the client sends.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MinecraftServer implements Closeable {
    /**
     * Listens from construction on; the game's integrated server opens a network port only when
     * opened to LAN.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

    public MinecraftServer() throws IOException {
        Thread thread = new Thread(this::acceptPlayers, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptPlayers() {
        while (!socket.isClosed()) {
            try (Socket player = socket.accept()) {
                player.setSoTimeout(5000);
                String name = new BufferedReader(new InputStreamReader(player.getInputStream(), StandardCharsets.UTF_8)).readLine();
                System.out.println("[Server] " + name + " joined the game");
                player.getOutputStream().write(("Welcome to the world, " + name + "!\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("[Server] Player connection failed: " + e.getMessage());
                }
            }
        }
    }

    public int method_3756() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
