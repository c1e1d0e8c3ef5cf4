// Stand-in for NeoForge's GUI layer render events; Post comes after a layer is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.class_332;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiLayerEvent extends Event {
    private final class_332 graphics;

    protected RenderGuiLayerEvent(class_332 graphics) {
        this.graphics = graphics;
    }

    public class_332 getGuiGraphics() {
        return graphics;
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(class_332 graphics) {
            super(graphics);
        }
    }
}
