/*
 * Shows a failed join: the title, a red heading picked from the type, and the message. A Retry
 * button returns to the parent and runs the retry action, and a Back button only returns to the
 * parent.
 */
package org.braretec.tunnelyrefab.ui.screens;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.tunnelyrefab.ui.UiRenderUtil;

/**
 * Tells why a join through the relay failed, with Retry and Back.
 */
public class ConnectionInfoScreen extends class_437 {
    private final class_437 parent;
    private final String type;
    private final String message;
    private final Runnable retry;

    /**
     * @param type FULL, NOT_AUTHORIZED, NOT_FOUND, CONNECTION_FAILED, INCOMPATIBLE or GENERIC
     */
    public ConnectionInfoScreen(class_437 parent, String title, String type, String message, Runnable retry) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.type = type;
        this.message = message;
        this.retry = retry;
    }

    @Override
    protected void method_25426() {
        // Both buttons are 200 wide and centred; with a height of 240, Retry spans y 188 to 208
        // and Back 212 to 232, four pixels apart.
        int x = field_22789 / 2 - 100;
        method_37063(class_4185.method_46430(class_2561.method_43470("Retry"), button -> {
            // The parent is put back before retry runs, so whatever retry shows comes after it.
            method_25419();
            retry.run();
        }).method_46434(x, field_22790 - 52, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> method_25419())
            .method_46434(x, field_22790 - 28, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);
        int center = field_22789 / 2;
        UiRenderUtil.drawCenteredString(graphics, field_22793, field_22785, center, 20, 0xFFFFFF);
        UiRenderUtil.drawCenteredString(graphics, field_22793, heading(type), center, 50, 0xFF5555);
        // String.valueOf turns a null message into the text null instead of failing.
        UiRenderUtil.drawCenteredString(graphics, field_22793, String.valueOf(message), center, 70, 0xAAAAAA);
    }

    private static String heading(String type) {
        // type must not be null, because a switch on a null string throws; any unknown type gets
        // the generic heading.
        return switch (type) {
            case "FULL" -> "The world is full";
            case "NOT_AUTHORIZED" -> "Not allowed to join";
            case "NOT_FOUND" -> "Session not found";
            case "CONNECTION_FAILED" -> "Could not connect";
            case "INCOMPATIBLE" -> "Incompatible version";
            default -> "Connection error";
        };
    }
}
