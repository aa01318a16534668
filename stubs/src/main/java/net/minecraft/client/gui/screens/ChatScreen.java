/* Stand-in for the game's chat screen: draws the chat log and the input line. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * This text never changes after construction; unlike the game's chat screen, typing and Enter
     * neither edit it nor send it.
     */
    private String input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.input = initial;
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.minecraft.gui.getChat().extractRenderState(graphics, this.font, 0, mouseX, mouseY, ChatComponent.DisplayMode.FOREGROUND, false);
        graphics.text(this.font, "> " + input, 4, this.height - 12, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void removed() {
        super.removed();
    }
}
