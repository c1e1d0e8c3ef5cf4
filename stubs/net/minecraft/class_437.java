// Stand-in for the game's screen (class_437): holds and renders its widgets; subclasses draw the rest.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    protected int field_22789;
    protected int field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** Called by the client when the screen is shown: sets the size, then builds the widgets anew. */
    void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public List<class_339> method_25396() {
        return children;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 widget : children) {
            widget.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
