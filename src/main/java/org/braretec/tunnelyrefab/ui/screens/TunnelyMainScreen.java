/*
 * Draws the title and reads TunnelHost's endpoint on each render, showing either how to open the
 * tunnel or the endpoint itself. Done and closing both return to the parent screen.
 */
package org.braretec.tunnelyrefab.ui.screens;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.tunnelyrefab.tunnel.TunnelHost;
import org.braretec.tunnelyrefab.ui.UiRenderUtil;

/**
 * The mod's menu: whether this world's tunnel is open and, when it is, the endpoint friends type into
 * Direct Connect.
 */
public class TunnelyMainScreen extends class_437 {
    private final class_437 parent;

    public TunnelyMainScreen(class_437 parent) {
        super(class_2561.method_43470("Tunnely"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Done is 200 wide, centred, 28 pixels above the bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20).method_46431());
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
        // Read every frame rather than kept, so the text follows a tunnel opened or closed while
        // the screen is up, including one cleared when the relay connection ends.
        String endpoint = TunnelHost.getEndpoint();
        if (endpoint == null) {
            UiRenderUtil.drawCenteredString(graphics, field_22793, "Tunnel closed. Open it with /tunnel open.", center, 60, 0xAAAAAA);
        } else {
            UiRenderUtil.drawCenteredString(graphics, field_22793, "Tunnel open. Friends join through Direct Connect at:", center, 60, 0x55FF55);
            // The endpoint sits on its own line, 15 below the prompt.
            UiRenderUtil.drawCenteredString(graphics, field_22793, endpoint, center, 75, 0xFFFFFF);
        }
    }
}
