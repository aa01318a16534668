/*
 * Attaches an optional overlay to every Screen and routes rendering, key presses, init and closing
 * through it. The overlay lives in a field added to Screen and is read and set through
 * HasScreenOverlay. While the field is null, every hook leaves the screen's normal behaviour
 * unchanged. When it is set, the overlay extracts its render state before the screen's own render
 * state is extracted. The background call is replaced by the base Screen background steps. Keys
 * the overlay consumes never reach the screen, the overlay is told once init finishes, and it can
 * refuse a close.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.storage.HasScreenOverlay;
import com.evmetia.foxxzsky.storage.ScreenOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class ScreenCustomGuiMixin implements HasScreenOverlay {
    /**
     * The shadowed members let the injected code read Screen's size and client, and call its own
     * background helpers directly.
     */
    @Shadow public int width;
    @Shadow public int height;
    @Shadow @Final protected Minecraft minecraft;

    @Shadow protected abstract void extractMenuBackground(GuiGraphicsExtractor graphics);
    @Shadow protected abstract void extractBlurredBackground(GuiGraphicsExtractor graphics);
    @Shadow protected abstract void extractPanorama(GuiGraphicsExtractor graphics, float partialTick);
    @Shadow public abstract void extractTransparentBackground(GuiGraphicsExtractor graphics);
    @Shadow public abstract boolean isInGameUi();

    /**
     * This field is held per screen instance and starts as null, so a screen has no overlay until
     * setScreenOverlay gives it one.
     */
    @Unique
    @Nullable
    private ScreenOverlay foxxzsky$customGui;

    @Nullable
    @Override
    public ScreenOverlay getScreenOverlay() {
        return foxxzsky$customGui;
    }

    @Override
    public void setScreenOverlay(@Nullable ScreenOverlay gui) {
        this.foxxzsky$customGui = gui;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void foxxzsky$onRender(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (foxxzsky$customGui != null) {
            foxxzsky$customGui.render(graphics, partialTick, mouseX, mouseY);
        }
    }

    /**
     * Only this one call site is replaced, so other callers of extractBackground still dispatch to
     * the subclass as usual.
     */
    @Redirect(method = "extractRenderStateWithTooltipAndSubtitles", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/Screen;extractBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void foxxzsky$replaceBackground(Screen instance, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (foxxzsky$customGui != null) {
            // Copy of the vanilla Screen background rendering, bypassing any override in the screen subclass.
            foxxzsky$extractBackgroundCopy(graphics, partialTick);
        } else {
            // With no overlay, the original virtual call is kept, so any subclass override of
            // extractBackground still runs.
            instance.extractBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * An in-game screen gets only the transparent background. Otherwise the panorama is added only
     * when no level is loaded, and it is drawn before the blur and the menu background so those
     * layer on top of it.
     */
    @Unique
    private void foxxzsky$extractBackgroundCopy(GuiGraphicsExtractor graphics, float partialTick) {
        if (this.isInGameUi()) {
            this.extractTransparentBackground(graphics);
        } else {
            if (this.minecraft.level == null) {
                this.extractPanorama(graphics, partialTick);
            }

            this.extractBlurredBackground(graphics);
            this.extractMenuBackground(graphics);
        }
    }

    /**
     * Running at HEAD lets the overlay see each key before the screen does.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$onKeyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (foxxzsky$customGui != null) {
            // The overlay consumes the key when it returns true
            boolean consumed = foxxzsky$customGui.keyPressed(event);
            // On false nothing is set and the screen's own keyPressed runs normally. On true,
            // setReturnValue cancels it and reports the key as handled.
            if (consumed) {
                cir.setReturnValue(true);
            }
        }
    }

    /**
     * TAIL means the overlay is notified only after the screen's own init() body has finished.
     */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void foxxzsky$onInit(CallbackInfo ci) {
        if (foxxzsky$customGui != null) {
            foxxzsky$customGui.onInit();
        }
    }

    @Inject(method = "onClose", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$onVoluntaryExit(CallbackInfo ci) {
        if (foxxzsky$customGui != null) {
            // Returning false cancels onClose at its head, so the screen's close logic never runs
            // and the screen stays open.
            if (!foxxzsky$customGui.onVoluntaryExit()) {
                ci.cancel();
            }
        }
    }
}
