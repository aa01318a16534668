/*
 * Notifies StorageHub whenever the contents of the open container change. It hooks both the
 * single-slot packet handler and the full-content packet handler after vanilla has applied the
 * packet. Both hooks use the same filter, so StorageHub gets one call for each matching packet.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.storage.StorageHub;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ContentUpdateMixin {

    // Only updates for the currently open container (not the player inventory, id 0) are forwarded.
    @Inject(method = "handleContainerSetSlot", at = @At("TAIL"))
    private void foxxzsky$onSingleSlotUpdate(
            final ClientboundContainerSetSlotPacket packet,
            final CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player there is no open menu to compare the packet against.
        if (player == null) return;
        // Packets whose id does not match the currently open menu, such as ones for a menu that
        // has already been replaced, are ignored.
        if (packet.getContainerId() != 0
                && packet.getContainerId() == player.containerMenu.containerId) {
            // This runs at TAIL, after the vanilla handler body, so the menu already holds the new
            // items when StorageHub reacts.
            StorageHub.INSTANCE.onContentUpdate();
        }
    }

    @Inject(method = "handleContainerContent", at = @At("TAIL"))
    private void foxxzsky$onMultiSlotUpdate(
            final ClientboundContainerSetContentPacket packet,
            final CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Same filter as the single-slot hook; this packet type exposes its id through
        // containerId().
        if (packet.containerId() != 0
                && packet.containerId() == player.containerMenu.containerId) {
            StorageHub.INSTANCE.onContentUpdate();
        }
    }
}
