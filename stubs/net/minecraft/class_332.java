// Stand-in for the game's draw context (class_332): prints each text with its position and colour.
package net.minecraft;

import java.io.PrintStream;

public class class_332 {
    private final PrintStream out;

    public class_332(PrintStream out) {
        this.out = out;
    }

    public void method_25300(class_327 font, String text, int x, int y, int color) {
        method_25303(font, text, x - font.method_1727(text) / 2, y, color);
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        out.printf("  %3d,%-3d #%08X  %s%n", x, y, color, text);
    }

    public void method_27534(class_327 font, class_2561 text, int x, int y, int color) {
        method_25300(font, text.getString(), x, y, color);
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        method_25303(font, text.getString(), x, y, color);
    }

    /**
     * Fixed at 427 here; the game returns the current scaled window width.
     */
    public int method_51421() {
        return 427;
    }
}
