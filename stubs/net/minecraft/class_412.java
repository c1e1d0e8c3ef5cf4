// Stand-in for the game's connect screen (class_412): connects, sends the player's name and shows the
// server's answer.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class class_412 extends class_437 {
    private volatile String status = "Connecting...";

    private class_412() {
        super(class_2561.method_43471("connect.connecting"));
    }

    /**
     * This stub ignores parent, entry, quickPlay and cookies, all of which the game's connect
     * screen uses.
     */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 entry, boolean quickPlay, class_9112 cookies) {
        class_412 screen = new class_412();
        client.method_1507(screen);
        Thread connector = new Thread(() -> screen.connect(address), "Server Connector");
        connector.setDaemon(true);
        connector.start();
    }

    private void connect(class_639 address) {
        try (Socket socket = new Socket(address.host(), address.port())) {
            socket.getOutputStream().write("Player\n".getBytes(StandardCharsets.UTF_8));
            status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        } catch (IOException e) {
            status = "Connection lost: " + e.getMessage();
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25300(field_22793, status, field_22789 / 2, 100, 0xFFFFFFFF);
    }
}
