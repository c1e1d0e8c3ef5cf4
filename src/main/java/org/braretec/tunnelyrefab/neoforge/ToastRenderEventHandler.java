package org.braretec.tunnelyrefab.neoforge;

import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

import org.braretec.tunnelyrefab.ui.ToastOverlayRenderer;

/**
 * Forwards NeoForge's post-render GUI layer event to the toast overlay renderer.
 */
public final class ToastRenderEventHandler
{
    private ToastRenderEventHandler() {}

    /**
     * Post fires after each GUI layer draws, so the overlay can run several times per frame.
     */
    public static void onRenderGuiLayerPost(final RenderGuiLayerEvent.Post event)
    {
        ToastOverlayRenderer.onRenderGameOverlay(event.getGuiGraphics());
    }
}
