/*
 * Holds static hooks for a player-culling overlay and a sidebar-line dump. Both bodies are empty,
 * so calling them draws and logs nothing.
 */
package com.evmetia.foxxzsky;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DebugRenderers {
    private static final Logger LOGGER = LoggerFactory.getLogger("foxxzsky");
    private static final boolean PLAYER_CULLING_DEBUG_ENABLED = false;
    private static final boolean SCOREBOARD_DUMPER_ENABLED = false;
    private static List<String> lastDumpedSidebarLines = null;

    /**
     * Private, so the class serves only as a holder for static methods.
     */
    private DebugRenderers() {
    }

    // Disabled: PLAYER_CULLING_DEBUG_ENABLED is false, so nothing is drawn.
    public static void renderPlayerCullingDebug(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
    }

    // Disabled: SCOREBOARD_DUMPER_ENABLED is false, so nothing is logged.
    public static void dumpSidebarLinesIfEnabled(List<String> lines) {
    }
}
