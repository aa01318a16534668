package com.evmetia.foxxzsky;

import java.util.List;

import net.minecraft.client.multiplayer.chat.GuiMessage;

/** Accessor for the {@link GuiMessage} backlog of {@link net.minecraft.client.gui.components.ChatComponent}. */
public interface ChatComponentAccess {

    /** The full retained message backlog. */
    List<GuiMessage> foxxzsky$getAllMessages();

    /** Rebuilds the trimmed (displayed) messages from the backlog. */
    void foxxzsky$refreshTrimmedMessages();
}
