/* Stand-in for where a chat line came from. */
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource { SYSTEM }
