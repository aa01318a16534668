package com.evmetia.foxxzsky.mixin;

import java.util.List;

import com.evmetia.foxxzsky.ChatComponentAccess;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Gives the chat {@link ChatComponentAccess}: its full message history (newest first) and the
 * rebuild of the display lines from it, for removing a drop message's trailing blank line.
 */
@Mixin(ChatComponent.class)
public interface AccessorChatComponent extends ChatComponentAccess {
    /** The history list itself, not a copy, so a message replaced in it stays replaced. */
    @Override
    @Accessor("allMessages")
    List<GuiMessage> foxxzsky$getAllMessages();

    @Override
    @Invoker("refreshTrimmedMessages")
    void foxxzsky$refreshTrimmedMessages();
}
