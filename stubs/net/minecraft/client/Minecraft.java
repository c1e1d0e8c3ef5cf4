// Stand-in for the game client under its Mojang name: the same instance and current screen as class_310.
package net.minecraft.client;

import net.minecraft.class_310;
import net.minecraft.class_437;

public class Minecraft extends class_310 {
    private static final Minecraft INSTANCE = new Minecraft();
    public class_437 screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Override
    public void method_1507(class_437 screen) {
        this.screen = screen;
        super.method_1507(screen);
    }

    public void setScreen(class_437 screen) {
        method_1507(screen);
    }
}
