/* Stand-in for the game's in-game HUD: the chat (unless the chat screen shows it), the boss bar overlay, and the HUD elements mods register. */
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public ChatComponent getChat() { return chat; }
    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    /** One HUD frame: the chat, then the registered HUD elements in order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (!(client.screen instanceof ChatScreen)) {
            chat.extractRenderState(graphics, client.font, chat.ticks(), -1, -1, ChatComponent.DisplayMode.BACKGROUND, false);
        }
        HudElementRegistry.render(graphics, deltaTracker);
    }
}
