/*
 * Makes new chat lines fade in. After the vanilla time-based alpha is computed, it is multiplied
 * by an easing factor. That factor comes from how long ago the line's parent message was created,
 * a time that GuiMessageMixin stamps on each message.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;
import com.evmetia.foxxzsky.TimestampedGuiMessage;

import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.gui.components.ChatComponent$AlphaCalculator",
       priority = 2000)
public interface ChatAlphaCalculatorMixin {

        // Fade-in: scales the vanilla time-based alpha by an easeOutCubic factor.
        @Inject(method = "lambda$timeBased$0", at = @At("RETURN"), cancellable = true)
        private static void foxxzsky$fadeIn(
                        final int scrollbackTicks,
                        final GuiMessage.Line line,
                        final CallbackInfoReturnable<Float> cir) {
                // A result that another injector has already set and cancelled is left as it is.
                if (cir.isCancelled())
                        return;
                if (!ModConfig.isChatAnimationEnabled())
                        return;
                cir.setReturnValue(cir.getReturnValue() * foxxzsky$fadeInFactor(line));
        }

        // ── easing ────────────────────────────────────────────────────────────

        private static float foxxzsky$fadeInFactor(GuiMessage.Line line) {
                int durationMs = ModConfig.getChatAnimationDurationMs();
                // The cast works because GuiMessage implements TimestampedGuiMessage through a
                // mixin. A stamp of 0 means no time was recorded, so the line is drawn at full
                // alpha.
                long addedMs = ((TimestampedGuiMessage) (Object) line.parent()).foxxzsky$getAddedTimeMs();
                if (addedMs == 0)
                        return 1.0f;
                long age = System.currentTimeMillis() - addedMs;
                // t is clamped to 1 once the age reaches the duration. For example, a 300 ms
                // duration and a 150 ms age give t 0.5, inv 0.5 and a factor of 1 − 0.125 = 0.875.
                float t = Math.min((float) age / (float) durationMs, 1.0f);
                // 1 − (1−t)³ = easeOutCubic
                float inv = 1.0f - t;
                return 1.0f - inv * inv * inv;
        }
}
