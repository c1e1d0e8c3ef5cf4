package org.braretec.tunnelyrefab.ui;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws the active toasts, stacked at the screen's top right.
 */
public final class ToastOverlayRenderer {
    private static final int MARGIN = 4;

    private ToastOverlayRenderer() {
    }

    /**
     * Runs after each GUI layer, so several times a frame; toasts expire by the clock, not by calls.
     */
    public static void onRenderGameOverlay(class_332 graphics) {
        class_327 font = class_310.method_1551().field_1772;
        int y = MARGIN;
        for (ToastNotificationManager.Toast toast : ToastNotificationManager.getInstance().getActiveToasts(System.currentTimeMillis())) {
            int width = Math.max(font.method_1727(toast.title()), font.method_1727(toast.message()));
            int x = graphics.method_51421() - width - MARGIN;
            UiRenderUtil.drawString(graphics, font, toast.title(), x, y, 0xFFFF55);
            UiRenderUtil.drawString(graphics, font, toast.message(), x, y + font.field_2000, 0xFFFFFF);
            y += 2 * font.field_2000 + MARGIN;
        }
    }
}
