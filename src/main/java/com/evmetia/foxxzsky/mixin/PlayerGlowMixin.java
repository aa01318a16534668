package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes players marked on the Player Glow panel glow in their chosen colour by setting the
 * outline colour of their render state.
 */
@Mixin(EntityRenderer.class)
public abstract class PlayerGlowMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void foxxzsky$glowMarkedPlayers(
            final Entity entity,
            final EntityRenderState state,
            final float partialTick,
            final CallbackInfo ci) {

        if (!(entity instanceof Player player))
            return;

        // Unmarked players keep the game's own glow, or none.
        String name = player.getGameProfile().name();
        if (!ModConfig.isMarked(name))
            return;

        // Names without a colour of their own glow in ACCENT_COLOR. The colour is made opaque, so
        // black (0x000000) still counts as glowing, since an outline colour of 0 means none.
        state.outlineColor = 0xFF000000 | ModConfig.getPlayerColor(name);
    }
}
