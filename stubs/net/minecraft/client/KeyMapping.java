// Stand-in for the game's key binding (Mojang name): counts presses until consumeClick takes them.
package net.minecraft.client;

public class KeyMapping {
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
    }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The stand-in game presses the key. */
    public synchronized void click() {
        clickCount++;
    }
}
