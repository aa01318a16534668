package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws other players beyond the configured distance without the second layer of their skin (hat,
 * jacket, sleeves, pants); their body, armor, worn heads and held items are still drawn.
 */
@Mixin(AvatarRenderer.class)
public abstract class LayerCullingMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void foxxzsky$cullDistantLayers(
            final AbstractClientPlayer player,
            final AvatarRenderState state,
            final float partialTick,
            final CallbackInfo ci) {

        if (!ModConfig.isLayerCullingEnabled())
            return;

        Minecraft client = Minecraft.getInstance();
        if (player == client.player)
            return;

        // Compared squared, as the state holds it; for example, 12 blocks give 144.
        double maxDistance = ModConfig.getLayerCullingDistance();
        if (state.distanceToCameraSq > maxDistance * maxDistance) {
            state.showHat = state.showJacket = state.showLeftSleeve = state.showRightSleeve = false;
            state.showLeftPants = state.showRightPants = false;
        }
    }
}
