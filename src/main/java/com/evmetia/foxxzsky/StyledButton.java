/*
 * Draws a clickable button whose look is chosen by active and hover state: one of three sprites,
 * then an optional darkening overlay, a hover overlay, a centered label and an optional icon text
 * at one edge. Setters only store styling in fields that renderContent reads on every frame, and a
 * null Integer field means a built-in default is used. extractWidgetRenderState wraps all drawing
 * in an optional vertical scissor, and each click the base widget delivers runs the stored action.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class StyledButton extends AbstractWidget {

    public enum Align { LEFT, RIGHT }

    private static final Identifier SPRITE_NORMAL      = Identifier.fromNamespaceAndPath("foxxzsky", "widget/button");
    private static final Identifier SPRITE_HOVER       = Identifier.fromNamespaceAndPath("foxxzsky", "widget/button_highlighted");
    private static final Identifier SPRITE_DISABLED    = Identifier.fromNamespaceAndPath("foxxzsky", "widget/button_disabled");
    private static final int COL_WHITE          = 0xFFFFFFFF;
    private static final int COL_TEXT_DISABLED  = 0xFF777777;
    private static final int ICON_PADDING       = 5;
    private static final int COL_DARKEN_OVERLAY = 0x4D000000;
    private static final int TEXT_PADDING = 6;

    /**
     * Adds TEXT_PADDING on each side of the measured label width and never returns less than
     * minWidth; e.g. a 50 px label with minWidth 40 gives max(40, 62) = 62.
     */
    static int widthForText(Font font, Component text, int minWidth) {
        return Math.max(minWidth, font.width(text) + 2 * TEXT_PADDING);
    }

    private final Runnable action;
    private Component      icon;
    private Align          iconAlign = Align.LEFT;
    /**
     * Null means the icon is drawn in the label's text color.
     */
    private Integer        iconColor;
    private Integer        hoverAccentColor;
    /**
     * When set, this replaces the accent-derived hover overlay; only opacity, not
     * backgroundOpacity, is applied to it.
     */
    private Integer        hoverOverlayOverride;
    /**
     * Scales the alpha of the sprite, both overlays and all text.
     */
    private float          opacity = 1.0f;
    private boolean        darkened;
    /**
     * Clipping applies only when both clipTop and clipBottom are non-null.
     */
    private Integer        clipTop;
    private Integer        clipBottom;

    public void setVerticalClip(Integer top, Integer bottom) {
        this.clipTop = top;
        this.clipBottom = bottom;
    }

    /**
     * Multiplies into the sprite and darken overlay on top of opacity, leaving text and the hover
     * overlay unchanged.
     */
    private float backgroundOpacity = 1.0f;

    public void setBackgroundOpacity(float backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public StyledButton(int x, int y, int width, int height, Component message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public void setIcon(Component icon, Align align) {
        this.icon      = icon;
        this.iconAlign = align;
        // Clears any earlier custom color so the icon follows the label color again.
        this.iconColor = null;
    }

    public void setIcon(Component icon, Align align, int color) {
        this.icon      = icon;
        this.iconAlign = align;
        this.iconColor = color;
    }

    public void setDarkened(boolean darkened) { this.darkened = darkened; }

    public void setHoverAccentColor(Integer color) { this.hoverAccentColor = color; }

    public void setHoverOverlayOverride(Integer argb) { this.hoverOverlayOverride = argb; }

    public void setOpacity(float opacity) { this.opacity = opacity; }

    /**
     * Scales the alpha byte and keeps RGB; e.g. alpha 0x4D (77) at 0.5 gives round(38.5) = 39, so
     * 0x4D000000 becomes 0x27000000. Opacity of 1 or more returns the color untouched, so values
     * above 1 never raise alpha.
     */
    private int withOpacity(int argb) {
        if (opacity >= 1.0f) return argb;
        int a = (argb >>> 24) & 0xFF;
        int newA = Math.round(a * opacity);
        return (newA << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Same alpha scaling as withOpacity but by backgroundOpacity; the darken overlay passes
     * through both, so the two factors multiply.
     */
    private int withBackgroundOpacity(int argb) {
        if (backgroundOpacity >= 1.0f) return argb;
        int a = (argb >>> 24) & 0xFF;
        int newA = Math.round(a * backgroundOpacity);
        return (newA << 24) | (argb & 0x00FFFFFF);
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubleClick) {
        // The doubleClick flag is ignored, so every delivered click runs the action once.
        action.run();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        boolean clipped = clipTop != null && clipBottom != null;
        // The scissor spans the widget's full width and limits only the vertical band between the
        // clip bounds.
        if (clipped) ctx.enableScissor(getX(), clipTop, getX() + getWidth(), clipBottom);
        try {
            renderContent(ctx);
        } finally {
            if (clipped) ctx.disableScissor();
        }
    }

    private void renderContent(GuiGraphicsExtractor ctx) {
        int x1 = getX();
        int y1 = getY();
        int x2 = getX() + getWidth();
        int y2 = getY() + getHeight();
        boolean active = isActive();

        // Without a hover accent color, this default is used. Either way it goes through
        // ColorUtil.tintWithWhite at 0.5.
        int accentBase = hoverAccentColor != null ? hoverAccentColor : 0xFFFFC065;
        int accent     = ColorUtil.tintWithWhite(accentBase, 0.5f);

        // A disabled button never counts as hovered, so it gets neither the hover sprite nor the
        // overlay.
        boolean hov = active && isHovered();

        Identifier sprite = !active ? SPRITE_DISABLED : (hov ? SPRITE_HOVER : SPRITE_NORMAL);

        // Sprite alpha is the product of both opacities, e.g. 0.5 × 0.5 = 0.25.
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x1, y1, getWidth(), getHeight(), opacity * backgroundOpacity);

        if (darkened) {
            // Inset by one pixel on every side so the sprite's outer edge stays visible.
            ctx.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, withBackgroundOpacity(withOpacity(COL_DARKEN_OVERLAY)));
        }

        if (hov) {
            // The default overlay keeps the tinted accent's RGB with a fixed 0x4D alpha.
            int overlay = hoverOverlayOverride != null
                ? withOpacity(hoverOverlayOverride)
                : withOpacity(0x4D000000 | (accent & 0x00FFFFFF));
            ctx.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, overlay);
        }

        Font font      = Minecraft.getInstance().font;
        int  textColor = withOpacity(active ? COL_WHITE : COL_TEXT_DISABLED);
        // Vertically centers an 8 px text line; e.g. height 20 gives y1 + 6.
        int  textY     = y1 + (getHeight() - 8) / 2;

        ctx.centeredText(font, getMessage(), x1 + getWidth() / 2, textY, textColor);

        if (icon != null) {
            // OR-ing 0xFF000000 forces full alpha onto the icon color before opacity is applied,
            // so an RGB-only value still shows.
            int iconTextColor = iconColor != null ? withOpacity(0xFF000000 | iconColor) : textColor;
            if (iconAlign == Align.LEFT) {
                ctx.text(font, icon, x1 + ICON_PADDING, textY, iconTextColor);
            } else {
                // Right alignment measures the icon so its right edge sits ICON_PADDING inside x2.
                int iw = font.width(icon);
                ctx.text(font, icon, x2 - ICON_PADDING - iw, textY, iconTextColor);
            }
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput builder) {
        defaultButtonNarrationText(builder);
    }
}
