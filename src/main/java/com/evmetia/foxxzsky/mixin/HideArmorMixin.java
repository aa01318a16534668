package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.FoxxzSkyClient;
import com.evmetia.foxxzsky.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the armor layer of players: of other players only (OTHERS), or of everyone including the
 * local player (ALL).
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class HideArmorMixin {

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$hideArmor(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int packedLight,
            final HumanoidRenderState state,
            final float yRot,
            final float xRot,
            final CallbackInfo ci) {

        if (!ModConfig.isHideArmorEnabled())
            return;
        // While the show-armor key is held, every armor is drawn again.
        if (FoxxzSkyClient.isShowArmorHeld())
            return;

        // Only players' armor is hidden; armor stands and mobs keep theirs.
        if (state instanceof AvatarRenderState avatarState) {

            Minecraft client = Minecraft.getInstance();
            // OTHERS keeps the local player's own armor.
            if (!ModConfig.isHideOwnEnabled() && client.player != null && avatarState.id == client.player.getId())
                return;

            ci.cancel();
        }
    }
}
