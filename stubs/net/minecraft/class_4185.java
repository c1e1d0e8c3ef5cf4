// Stand-in for the game's button (class_4185) and its builder; drawn as [label], grey while inactive.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;
    private class_2561 message;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width) {
        super(x, y, width);
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** Pressed by the stand-in game; an inactive button ignores it. */
    public void method_25306() {
        // The game's onPress itself has no such check; its click and key handlers skip inactive
        // buttons.
        if (field_22763) {
            onPress.onPress(this);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25300(class_310.method_1551().field_1772, "[" + message.getString() + "]",
            x + width / 2, y + 6, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Height is ignored here; the game's builder keeps it.
         */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width);
        }
    }
}
