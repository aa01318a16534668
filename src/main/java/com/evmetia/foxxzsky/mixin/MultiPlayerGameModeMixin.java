/*
 * Shortens the client's pause before it starts breaking the next block by rewriting an integer
 * literal in both block-destroy methods.
 */
package com.evmetia.foxxzsky.mixin;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    // Replaces the vanilla block destroy delay of 5 ticks with 3 ticks.
    @ModifyConstant(
            method = {"startDestroyBlock", "continueDestroyBlock"},
            constant = @Constant(intValue = 5)
    )
    private int foxxzsky$blockBreakDelay(int vanillaDelay) {
        // The incoming value is ignored, and every literal 5 in both methods is rewritten, not
        // just the delay.
        return 3;
    }
}
