/*
 * Filters render-type lookups so that tracked players can be hidden. The cheap checks run first,
 * in this order: an existing result, the config flag, glowing, the state type, client readiness
 * and the local player. The tracker is consulted last and is started lazily on the first check
 * that reaches it.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;
import com.evmetia.foxxzsky.PlayerCullingTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides other players that PlayerCullingTracker reports as not visible
 * by returning null from the render-type getter, so the entity is skipped.
 */
@Mixin(value = LivingEntityRenderer.class, priority = 2000)
public abstract class PlayerCullingMixin {

        /**
         * Glowing players and the local player are never culled.
         */
        @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
        private void foxxzsky$cullOccludedPlayers(
                        final LivingEntityRenderState state,
                        final boolean bodyVisible,
                        final boolean translucent,
                        final boolean glowing,
                        final CallbackInfoReturnable<RenderType> cir) {

                // A result that another injector has already set is kept.
                if (cir.isCancelled())
                        return;
                if (!ModConfig.isPlayerCullingEnabled())
                        return;
                if (glowing)
                        return;

                // Only avatar render states are considered; every other living entity keeps the
                // vanilla render type.
                if (state instanceof AvatarRenderState avatarState) {

                        Minecraft client = Minecraft.getInstance();
                        // Without a local player or a level there is no own id to exclude, so
                        // nothing is culled.
                        if (client.player == null || client.level == null)
                                return;
                        // Comparing entity ids keeps the local player's own body, for example in
                        // third person, from ever being hidden.
                        if (avatarState.id == client.player.getId())
                                return;

                        // Called for every candidate avatar on each lookup, so the tracker starts
                        // only when culling is first needed.
                        PlayerCullingTracker.ensureStarted();

                        if (!PlayerCullingTracker.isVisible(avatarState.id)) {
                                // A null render type means the body is not drawn; visible players
                                // keep the vanilla type.
                                cir.setReturnValue(null);
                        }
                }
        }
}
