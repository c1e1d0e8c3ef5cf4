// Stand-in for the game client (intermediary class_310). The one instance is also the Mojang-named Minecraft.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;

public class class_310 {
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return Minecraft.getInstance();
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 427, 240);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The stand-in game's part of a client tick: runs the queued tasks on the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
