/*
 * Slides the chat input bar into place when the chat screen opens. It does this by translating the
 * render pose down by at most 8 pixels, an offset that eases to 0 over a configured duration. Four
 * injections into extractRenderState share one offset field that is computed at HEAD, so every
 * push has a matching pop in the same frame. The start time is taken on the first frame after
 * opening and is reset when the screen is removed.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Animates the chat input bar sliding in when the chat screen opens.
 *
 * The slide transform is paused around the nested call to
 * ChatComponent.extractRenderState so the message history is kept
 * stationary — only the input bar slides.
 */
@Mixin(value = ChatScreen.class, priority = 2000)
public abstract class ChatScreenMixin {

        /**
         * Set on the first rendered frame of an opening and cleared in removed(), so the start
         * time is captured once per opening.
         */
        @Unique
        private boolean foxxzsky$wasOpen = false;

        /**
         * Wall-clock time of the first frame of this opening; the animation's progress is measured
         * from it.
         */
        @Unique
        private long foxxzsky$openedAtMs = 0L;

        /**
         * Offset chosen at HEAD for this frame. The later hooks read it so that they push and pop
         * in exactly the frames where HEAD pushed.
         */
        @Unique
        private float foxxzsky$activeOffset = 0.0f;

        /**
         * Rises quickly and then settles. t 0 gives 0, t 0.5 gives 0.875 and t 1 gives 1.
         */
        @Unique
        private static float foxxzsky$easeOutCubic(float t) {
                float inv = 1.0f - t;
                return 1.0f - inv * inv * inv;
        }

        // ── Slide the input bar ───────────────────────────────────────────────

        @Inject(method = "extractRenderState", at = @At("HEAD"))
        private void foxxzsky$pushSlideStart(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                        CallbackInfo ci) {
                // A zero offset makes all three later hooks skip their pop and push for this
                // frame, so the pose stack stays balanced.
                if (!ModConfig.isChatAnimationEnabled()) {
                        foxxzsky$activeOffset = 0.0f;
                        return;
                }

                if (!foxxzsky$wasOpen) {
                        foxxzsky$wasOpen = true;
                        foxxzsky$openedAtMs = System.currentTimeMillis();
                }

                int durationMs = ModConfig.getChatInputAnimationDurationMs();
                long age = System.currentTimeMillis() - foxxzsky$openedAtMs;
                float t = Math.min((float) age / (float) durationMs, 1.0f);
                // The offset shrinks from 8 to 0. For example, with a 200 ms duration and a 100 ms
                // age, t is 0.5 and the ease is 0.875, so the offset is 0.125 × 8 = 1 pixel.
                foxxzsky$activeOffset = (1.0f - foxxzsky$easeOutCubic(t)) * 8.0f;

                // When t reaches 1 the offset is exactly 0, so once the animation has finished no
                // matrix is pushed at all.
                if (foxxzsky$activeOffset != 0.0f) {
                        graphics.pose().pushMatrix();
                        graphics.pose().translate(0.0f, foxxzsky$activeOffset);
                }
        }

        // ── Pause the slide transform around ChatComponent so the message
        // history is rendered stationary ──────────────────────────────────────

        @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/ChatComponent;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;IIILnet/minecraft/client/gui/components/ChatComponent$DisplayMode;Z)V", shift = At.Shift.BEFORE))
        private void foxxzsky$pauseSlideForChatLog(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                        float partialTick, CallbackInfo ci) {
                if (foxxzsky$activeOffset != 0.0f) {
                        // Pops the translation pushed at HEAD, so the chat log draws with the pose
                        // it had before this method began.
                        graphics.pose().popMatrix();
                }
        }

        @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/ChatComponent;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;IIILnet/minecraft/client/gui/components/ChatComponent$DisplayMode;Z)V", shift = At.Shift.AFTER))
        private void foxxzsky$resumeSlideAfterChatLog(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                        float partialTick, CallbackInfo ci) {
                if (foxxzsky$activeOffset != 0.0f) {
                        // Re-applies the same translation so that whatever is drawn after the chat
                        // log keeps sliding.
                        graphics.pose().pushMatrix();
                        graphics.pose().translate(0.0f, foxxzsky$activeOffset);
                }
        }

        @Inject(method = "extractRenderState", at = @At("RETURN"))
        private void foxxzsky$popSlideEnd(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                        CallbackInfo ci) {
                if (foxxzsky$activeOffset != 0.0f) {
                        // Balances whichever push is still open, the one from HEAD or the one from
                        // the resume hook.
                        graphics.pose().popMatrix();
                }
        }

        @Inject(method = "removed", at = @At("HEAD"))
        private void foxxzsky$onClosed(CallbackInfo ci) {
                // The next opening records a new start time, so the slide plays again each time
                // chat opens.
                foxxzsky$wasOpen = false;
        }
}
