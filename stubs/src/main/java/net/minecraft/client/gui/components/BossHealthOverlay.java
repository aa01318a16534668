/* Stand-in for the game's boss bar overlay: the active boss bars by id. */
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public class BossHealthOverlay {
    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** A boss bar the server adds. */
    public void add(UUID id, Component name) {
        events.put(id, new LerpingBossEvent(id, name));
    }
}
