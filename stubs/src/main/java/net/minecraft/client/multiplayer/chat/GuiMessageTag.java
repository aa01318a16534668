/* Stand-in for a chat line's tag (the indicator beside it). */
package net.minecraft.client.multiplayer.chat;

public record GuiMessageTag() {
}
