package org.braretec.tunnelyrefab.ui;

import net.minecraft.client.KeyMapping;

/**
 * The mod's key mappings, registered by the NeoForge entry.
 */
public final class TunnelyKeybinds {
    /** GLFW's key code of the M key. */
    private static final int KEY_M = 77;

    public static final KeyMapping OPEN_MENU = new KeyMapping("key.tunnelyrefab.open_menu", KEY_M, "key.categories.tunnelyrefab");

    private TunnelyKeybinds() {
    }
}
