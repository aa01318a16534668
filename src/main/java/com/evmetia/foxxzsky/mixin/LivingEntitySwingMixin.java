/*
 * Mixin into LivingEntity that, only for the local player and only while the hand swing speed
 * option is on, replaces the swing animation length. It derives the new length from the held
 * item's own swing animation and the configured percentage.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntitySwingMixin {

    @Shadow public InteractionHand swingingArm;

    @Shadow public abstract ItemStack getItemInHand(InteractionHand hand);

    // Scales the local player's swing duration by the configured speed percentage (100 = vanilla).
    @Inject(method = "getCurrentSwingDuration", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$overrideSwingDuration(CallbackInfoReturnable<Integer> cir) {
        // Other entities, and every entity while the option is off, get the vanilla duration
        // because no return value is set.
        if (!ModConfig.isHandSwingSpeedEnabled() || !((Object) this instanceof LocalPlayer)) return;

        // Falls back to the main hand when no arm is recorded, so the item lookup always gets a
        // hand.
        InteractionHand hand = swingingArm != null ? swingingArm : InteractionHand.MAIN_HAND;
        int base = getItemInHand(hand).getSwingAnimation().duration();
        // Length is inversely proportional to the percent: a base of 6 ticks at 200 gives
        // round(3.0) = 3, and at 50 gives 12. The floor of 1 keeps a very high percent from
        // yielding zero.
        int scaled = Math.max(1, Math.round(base * 100f / ModConfig.getHandSwingSpeedPercent()));
        cir.setReturnValue(scaled);
    }
}
