/*
 * Makes every window title passed to setTitle end with a fixed suffix.
 */
package com.evmetia.foxxzsky.mixin;

import com.mojang.blaze3d.platform.Window;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Window.class)
public class WindowMixin {
    private static final String FOXXZSKY_TITLE_SUFFIX = " (FoxxzSky)";

    /**
     * The title argument is swapped at the method head, so the body only ever sees the suffixed
     * value.
     */
    @ModifyVariable(
            method = "setTitle",
            at = @At("HEAD"),
            argsOnly = true
    )
    private String foxxzsky$appendTitleSuffix(String title) {
        if (title == null) return null;
        // Titles that already carry the suffix pass through unchanged, so "My World (FoxxzSky)"
        // never becomes doubled.
        if (title.endsWith(FOXXZSKY_TITLE_SUFFIX)) return title;
        return title + FOXXZSKY_TITLE_SUFFIX;
    }
}
