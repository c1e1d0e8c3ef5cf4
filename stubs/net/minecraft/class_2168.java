// Stand-in for the game's command source (class_2168): the player on the integrated server; feedback
// goes to the player's chat.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final Consumer<String> chat;

    public class_2168(MinecraftServer server, Consumer<String> chat) {
        this.server = server;
        this.chat = chat;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        chat.accept(feedback.get().getString());
    }

    public void method_9213(class_2561 error) {
        chat.accept("[error] " + error.getString());
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
