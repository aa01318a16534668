/*
 * Thin static access to the running Minecraft client, so callers read the player, font and current
 * screen, switch screens or send commands without going through Minecraft.getInstance()
 * themselves.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.client.player.LocalPlayer

object GameClient {

    fun getInstance(): Minecraft {
        return Minecraft.getInstance()
    }

    fun getPlayer(): LocalPlayer? {
        return Minecraft.getInstance().player
    }

    fun getFont(): Font {
        return Minecraft.getInstance().font
    }

    fun getScreen(): Screen? {
        return Minecraft.getInstance().screen
    }

    fun setScreen(value: Screen?) {
        Minecraft.getInstance().setScreen(value)
    }

    fun getHandledScreen(): AbstractContainerScreen<*>? {
        // The safe cast yields null both when no screen is open and when the open screen is not a
        // container screen.
        return Minecraft.getInstance().screen as? AbstractContainerScreen<*>
    }

    fun sendCommand(command: String) {
        // Does nothing if there is no player or no connection yet, so a command sent before
        // joining a world is dropped.
        Minecraft.getInstance().player?.connection?.sendCommand(command)
    }
}
