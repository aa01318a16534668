/*
 * Stops the vanilla scoreboard sidebar from being drawn while the scoreboard redesign option is
 * on; otherwise the method runs unchanged.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.scores.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class ScoreboardSidebarMixin {

    @Inject(method = "displayScoreboardSidebar", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$cancelVanillaSidebar(GuiGraphicsExtractor graphics, Objective objective, CallbackInfo ci) {
        // The option is read on each call, so a change applies to the next sidebar draw.
        if (ModConfig.isScoreboardRedesignEnabled()) {
            // Cancelling at the head skips the whole method, so no part of the vanilla sidebar is
            // drawn for this objective.
            ci.cancel();
        }
    }
}
