// Stand-in for the game's widget base (class_339): a place on the screen and whether it takes input.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    protected final int x;
    protected final int y;
    protected final int width;

    protected class_339(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public abstract void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
