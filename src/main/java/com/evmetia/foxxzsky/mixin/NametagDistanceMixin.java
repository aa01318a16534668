package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the name tag of entities farther from the camera than the configured distance, or farther
 * above or below it than the configured vertical distance. While Player Distance is on, other
 * players' name tags skip the first check: that option's cutoff decides how far they are drawn.
 */
@Mixin(EntityRenderer.class)
public abstract class NametagDistanceMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void foxxzsky$capNametagDistance(
            final Entity entity,
            final EntityRenderState state,
            final float partialTick,
            final CallbackInfo ci) {

        if (!ModConfig.isNametagOptimizationsEnabled())
            return;
        if (state.nameTag == null)
            return;

        double maxDistance = ModConfig.getNametagDistance();
        if (ModConfig.isRenderDistanceEnabled() && entity instanceof Player && entity != Minecraft.getInstance().player)
            maxDistance = Double.POSITIVE_INFINITY;
        double dy = entity.getY() - Minecraft.getInstance().gameRenderer.getMainCamera().position().y();

        // A null name tag is not drawn; the rest of the entity is.
        if (state.distanceToCameraSq > maxDistance * maxDistance || Math.abs(dy) > ModConfig.getNametagVerticalDistance()) {
            state.nameTag = null;
        }
    }
}
