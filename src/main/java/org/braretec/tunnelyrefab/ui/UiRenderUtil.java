/*
 * Wraps the game's text-drawing calls, for plain strings and text components, so that each color
 * is passed through opaque first and a color with no alpha byte is drawn fully opaque instead of
 * invisible.
 */
package org.braretec.tunnelyrefab.ui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class UiRenderUtil {

    private UiRenderUtil() {
    }

    // Colors given without an alpha byte are treated as fully opaque.
    public static int opaque(int color) {
        // For example, 0x00FF0000 becomes 0xFFFF0000, while 0x80FF0000 keeps its partial alpha,
        // because any nonzero top byte is left as given.
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }

    public static void drawCenteredString(class_332 g, class_327 font, String text, int x, int y, int color) {
        g.method_25300(font, text, x, y, opaque(color));
    }

    public static void drawString(class_332 g, class_327 font, String text, int x, int y, int color) {
        g.method_25303(font, text, x, y, opaque(color));
    }

    public static void drawCenteredString(class_332 g, class_327 font, class_2561 text, int x, int y, int color) {
        g.method_27534(font, text, x, y, opaque(color));
    }

    public static void drawString(class_332 g, class_327 font, class_2561 text, int x, int y, int color) {
        g.method_27535(font, text, x, y, opaque(color));
    }
}
