package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the worn head layer of players, so skulls on their heads are not drawn.
 */
@Mixin(CustomHeadLayer.class)
public abstract class HideSkullsMixin {

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$hideSkulls(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int packedLight,
            final LivingEntityRenderState state,
            final float yRot,
            final float xRot,
            final CallbackInfo ci) {

        if (!ModConfig.isHideSkullsEnabled())
            return;

        // The local player's worn head is hidden too; other living entities keep theirs.
        if (state instanceof AvatarRenderState)
            ci.cancel();
    }
}
