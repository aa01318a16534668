/* Stand-in for the game's chat history entry and its display lines. */
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public class GuiMessage {
    private final int addedTime;
    private final Component content;
    private final MessageSignature signature;
    private final GuiMessageSource source;
    private final GuiMessageTag tag;

    public GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        this.addedTime = addedTime;
        this.content = content;
        this.signature = signature;
        this.source = source;
        this.tag = tag;
    }

    public int addedTime() { return addedTime; }
    public Component content() { return content; }
    public MessageSignature signature() { return signature; }
    public GuiMessageSource source() { return source; }
    public GuiMessageTag tag() { return tag; }

    public record Line(GuiMessage parent, FormattedCharSequence content, boolean endOfEntry) {
    }
}
