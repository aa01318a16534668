package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;
import com.evmetia.foxxzsky.ResourcePackManager;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.server.packs.repository.PackRepository;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ServerResourcePackMixin {

    // Each offer replaces the one before, so "Save Server Pack" fetches the pack offered last.
    @Inject(method = "handleResourcePackPush", at = @At("HEAD"))
    private void foxxzsky$recordOffer(
            final ClientboundResourcePackPushPacket packet,
            final CallbackInfo ci) {
        ResourcePackManager.lastPack = new ResourcePackManager.PendingPack(packet.id(), packet.url(), packet.hash());
    }

    /**
     * With "Low Priority Server Pack" on, the server's pack goes below the player's own packs
     * instead of above them.
     */
    @ModifyArg(
            method = "handleResourcePackPush",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/repository/PackRepository;addPack(Ljava/lang/String;Lnet/minecraft/server/packs/repository/PackRepository$Position;)V"
            ),
            index = 1
    )
    private PackRepository.Position foxxzsky$serverPackPosition(PackRepository.Position position) {
        return ModConfig.isServerPackLowPriorityEnabled() ? PackRepository.Position.BOTTOM : position;
    }
}
