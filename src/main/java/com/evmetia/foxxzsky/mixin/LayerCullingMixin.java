package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws other players beyond the configured distance without their render layers (armor, held
 * items, worn heads, cape); their body is still drawn.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LayerCullingMixin {

    @Inject(method = "shouldRenderLayers", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$cullDistantLayers(
            final LivingEntityRenderState state,
            final CallbackInfoReturnable<Boolean> cir) {

        if (!ModConfig.isLayerCullingEnabled())
            return;

        // Only avatar render states are culled; other living entities keep their layers.
        if (state instanceof AvatarRenderState avatarState) {

            Minecraft client = Minecraft.getInstance();
            if (client.player != null && avatarState.id == client.player.getId())
                return;

            // Compared squared, as the state holds it; for example, 12 blocks give 144.
            double maxDistance = ModConfig.getLayerCullingDistance();
            if (state.distanceToCameraSq > maxDistance * maxDistance) {
                cir.setReturnValue(false);
            }
        }
    }
}
