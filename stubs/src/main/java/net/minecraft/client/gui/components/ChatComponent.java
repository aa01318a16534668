/*
 * Stand-in for the game's chat: the full message history (newest first) and the display lines
 * built from it. Adding a message prints it.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ChatComponent {
    private static final int WIDTH = 320;

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int tickCount;

    public enum DisplayMode { BACKGROUND, FOREGROUND }

    /** How opaque a display line is. */
    public interface AlphaCalculator {
        float calculate(GuiMessage.Line line);

        /** Lines fade out over the last second of ten; a line on screen longer than that is gone. */
        static AlphaCalculator timeBased(int ticks) {
            return line -> {
                int age = ticks - line.parent().addedTime();
                double t = Math.min(1.0, Math.max(0.0, 1.0 - age / 200.0) * 10.0);
                return (float) (t * t);
            };
        }
    }

    public void addMessage(Component message) {
        allMessages.add(0, new GuiMessage(tickCount, message, null, GuiMessageSource.SYSTEM, null));
        refreshTrimmedMessages();
        System.out.println("[chat] " + message.getString());
    }

    public void tick() {
        tickCount++;
    }

    public int ticks() { return tickCount; }

    /** Rebuilds the display lines from the history, oldest first, each message wrapped to the chat width. */
    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        Font font = Minecraft.getInstance().font;
        for (int i = allMessages.size() - 1; i >= 0; i--) {
            GuiMessage message = allMessages.get(i);
            List<FormattedCharSequence> lines = font.split(message.content(), WIDTH);
            for (int j = 0; j < lines.size(); j++) {
                trimmedMessages.add(new GuiMessage.Line(message, lines.get(j), j == lines.size() - 1));
            }
        }
    }

    /** The display lines, oldest first. */
    public List<GuiMessage.Line> lines() {
        return List.copyOf(trimmedMessages);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int ticks, int mouseX, int mouseY,
                                   DisplayMode mode, boolean changeCursor) {
        AlphaCalculator alpha = AlphaCalculator.timeBased(ticks);
        int y = graphics.guiHeight() - 40;
        for (int i = trimmedMessages.size() - 1; i >= 0 && y > 0; i--, y -= font.lineHeight) {
            GuiMessage.Line line = trimmedMessages.get(i);
            int opacity = Math.round((mode == DisplayMode.FOREGROUND ? 1.0f : alpha.calculate(line)) * 255);
            if (opacity > 0) graphics.text(font, line.content(), 4, y, opacity << 24 | 0xFFFFFF);
        }
    }
}
