// Stand-in for the game's text field (class_342): its text, and a responder run on each change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private Consumer<String> responder;

    public class_342(int x, int y, int width) {
        super(x, y, width);
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        // Unlike the game's field, no length cap or text predicate applies here.
        this.text = text;
        if (responder != null) {
            responder.accept(text);
        }
    }

    public void method_1863(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25303(class_310.method_1551().field_1772, "> " + text, x + 4, y + 6, 0xFFE0E0E0);
    }
}
