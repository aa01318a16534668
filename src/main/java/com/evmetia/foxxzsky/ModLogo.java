package com.evmetia.foxxzsky;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Shared branding graphic for the mod's settings screens.
 */
public final class ModLogo {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("foxxzsky", "textures/gui/logo.png");

    // The backing PNG's native size, used as the blit source dimensions.
    private static final int TEXTURE_W = 1051;
    private static final int TEXTURE_H = 230;

    /** On-screen width/height at which the logo is drawn by default. */
    public static final int WIDTH = 216;
    public static final int HEIGHT = 47;

    /** Suggested vertical gap between the logo and whatever sits below it. */
    public static final int GAP = 10;

    private ModLogo() {}

    /** Draws the logo at {@link #WIDTH}x{@link #HEIGHT}, horizontally centered on {@code centerX}. */
    public static void draw(GuiGraphicsExtractor ctx, int centerX, int y) {
        // The whole texture is scaled into WIDTH x HEIGHT. 216/1051 × 230 ≈ 47.3, which is why
        // HEIGHT is 47.
        ctx.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                centerX - WIDTH / 2, y, 0.0f, 0.0f,
                WIDTH, HEIGHT, TEXTURE_W, TEXTURE_H, TEXTURE_W, TEXTURE_H);
    }

    /** Draws the logo at {@code width}, with the height derived from the texture's aspect ratio. */
    public static void draw(GuiGraphicsExtractor ctx, int centerX, int y, int width) {
        // Multiplying before dividing keeps precision, and integer division floors the result. For
        // example, width 200 gives 46000 / 1051 = 43.
        int height = width * TEXTURE_H / TEXTURE_W; // preserves aspect ratio
        ctx.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                centerX - width / 2, y, 0.0f, 0.0f,
                width, height, TEXTURE_W, TEXTURE_H, TEXTURE_W, TEXTURE_H);
    }
}
