/* Stand-in for Fabric API's HUD element registry: elements kept in order and drawn in that order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** Draws every element in order; the stand-in client calls this for each HUD frame. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker tracker) {
        for (HudElement element : ELEMENTS.values()) element.extractRenderState(graphics, tracker);
    }

    @FunctionalInterface
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker tracker);
    }
}
