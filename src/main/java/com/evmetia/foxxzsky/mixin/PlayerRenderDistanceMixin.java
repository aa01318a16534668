/*
 * Forces shouldRender to false for any other player who is farther from the camera than a
 * configured share of the effective render distance. The local player, non-player entities and
 * players in range keep the vanilla check.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Effectively limits player rendering distance to the configured percentage
 * of Minecraft's in-game render distance.
 */
@Mixin(EntityRenderer.class)
public abstract class PlayerRenderDistanceMixin {

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$capPlayerRenderDistance(
            final Entity entity,
            final Frustum frustum,
            final double camX, final double camY, final double camZ,
            final CallbackInfoReturnable<Boolean> cir) {

        if (!ModConfig.isRenderDistanceEnabled())
            return;
        if (!(entity instanceof Player))
            return;

        Minecraft client = Minecraft.getInstance();
        // The local player is left to vanilla so its own model is never capped.
        if (entity == client.player)
            return;

        // Players beyond the capped distance are not rendered at all
        int configuredChunks = client.options.getEffectiveRenderDistance();
        // Converts chunks to blocks and scales by the percentage. For example, 12 chunks at 50
        // percent gives 192 × 0.5 = 96 blocks.
        double maxDistance = (configuredChunks * 16.0) * (ModConfig.getRenderDistancePercent() / 100.0);

        double dx = entity.getX() - camX;
        double dy = entity.getY() - camY;
        double dz = entity.getZ() - camZ;
        // Squared distance is compared with the squared limit, which avoids a square root; both
        // values are non-negative, so the comparison gives the same answer.
        double distSq = dx * dx + dy * dy + dz * dz;

        // Only a false result is ever forced; within range, the vanilla frustum and distance
        // checks still decide.
        if (distSq > maxDistance * maxDistance) {
            cir.setReturnValue(false);
        }
    }
}
