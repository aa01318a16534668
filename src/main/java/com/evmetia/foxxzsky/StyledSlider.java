/*
 * Draws and drives an integer slider from min to max in fixed steps, keeping the position as the
 * base class's 0 to 1 value. The label follows that value through updateMessage, while applyValue
 * does nothing. onChange is called only from onRelease, after the value is snapped to the nearest
 * step, so a drag reports one final number. setValueSilently moves the slider from code without
 * notifying anyone. Rendering sits inside an optional vertical scissor: background, accent fill up
 * to the handle, handle sprite, hover border, dim and disabled overlays, then the centered label.
 */
package com.evmetia.foxxzsky;

import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class StyledSlider extends AbstractSliderButton {

    private static final Identifier SPRITE_BG        = Identifier.fromNamespaceAndPath("foxxzsky", "widget/slider_background");
    private static final Identifier SPRITE_HANDLE       = Identifier.fromNamespaceAndPath("foxxzsky", "widget/slider_handle");
    private static final Identifier SPRITE_HANDLE_HOVER = Identifier.fromNamespaceAndPath("foxxzsky", "widget/slider_handle_highlighted");
    private static final int HANDLE_WIDTH = 8;

    private static final int COL_BORDER_HOVER   = 0x59FFFFFF;
    private static final int COL_WHITE          = 0xFFFFFFFF;
    private static final int COL_TEXT_DISABLED  = 0xFF777777;
    private static final int FILL_ALPHA         = 0x80;
    private static final int COL_DISABLED_OVERLAY = 0x99000000;

    private final int min;
    private final int max;
    private final int step;
    private final IntFunction<Component> labelForValue;
    private final IntConsumer onChange;

    /**
     * Null means the default accent is used before tinting.
     */
    private Integer accentColor;

    private Integer clipTop;
    private Integer clipBottom;
    public void setVerticalClip(Integer top, Integer bottom) {
        this.clipTop = top;
        this.clipBottom = bottom;
    }

    public StyledSlider(int x, int y, int width, int height, int min, int max, int step,
                       int initialValue, IntFunction<Component> labelForValue, IntConsumer onChange) {
        // The base constructor needs the normalized value, so the static converter runs before the
        // fields are assigned; the label is then built from initialValue itself.
        super(x, y, width, height, Component.empty(), toSliderValue(initialValue, min, max));
        this.min           = min;
        this.max           = max;
        this.step          = step;
        this.labelForValue = labelForValue;
        this.onChange      = onChange;
        this.setMessage(labelForValue.apply(initialValue));
    }

    public void setAccentColor(Integer color) {
        this.accentColor = color;
    }

    public void setValueSilently(int intValue) {
        // Writes value directly and never calls onChange; updateMessage then refreshes the label.
        this.value = toSliderValue(intValue, min, max);
        updateMessage();
    }

    /**
     * Maps an integer to a 0 to 1 fraction; e.g. min 2, max 40 and value 12 give 10 / 38 ≈ 0.263.
     * The range is the divisor, so callers need max to differ from min.
     */
    private static double toSliderValue(int value, int min, int max) {
        return (double) (value - min) / (max - min);
    }

    private int currentIntValue() {
        // Rounds the fraction to a whole number of steps, then clamps; e.g. 0.263 × 38 / 1 ≈ 10
        // steps gives 2 + 10 = 12, and with step 5 over 0 to 12, 0.95 gives round(2.28) = 2 steps,
        // so 10.
        int steps = Math.round((float) (value * (max - min) / step));
        return Mth.clamp(min + steps * step, min, max);
    }

    @Override
    protected void updateMessage() {
        setMessage(labelForValue.apply(currentIntValue()));
    }

    @Override
    protected void applyValue() {
    }

    @Override
    public void onRelease(MouseButtonEvent click) {
        super.onRelease(click);
        // Snaps the stored fraction to the stepped position before reporting, so the drawn handle
        // matches the number passed to onChange.
        value = toSliderValue(currentIntValue(), min, max);
        onChange.accept(currentIntValue());
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        boolean clipped = clipTop != null && clipBottom != null;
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

        int accentBase = accentColor != null ? accentColor : 0xFFFFC065;
        int accent     = ColorUtil.tintWithWhite(accentBase, 0.6f);

        boolean active = isActive();
        boolean hov    = active && isHovered();

        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITE_BG, x1, y1, getWidth(), getHeight(), 1.0f);

        // The handle's left edge travels over width minus HANDLE_WIDTH, which keeps it inside;
        // e.g. width 103 at 0.5 gives round(47.5) = 48.
        int handleX = x1 + Math.round((float) value * (getWidth() - HANDLE_WIDTH));

        // The accent fill reaches the handle's center and is capped at x2; nothing is filled when
        // that center is at or left of x1.
        int fillX = handleX + HANDLE_WIDTH / 2;
        if (fillX > x1) {
            int fill = (FILL_ALPHA << 24) | (accent & 0x00FFFFFF);
            ctx.fill(x1, y1, Math.min(fillX, x2), y2, fill);
        }

        Identifier handleSprite = hov ? SPRITE_HANDLE_HOVER : SPRITE_HANDLE;
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, handleSprite, handleX, y1, HANDLE_WIDTH, getHeight(), 1.0f);

        if (hov) {
            ctx.fill(x1,     y1,     x2,     y1 + 1, COL_BORDER_HOVER);
            ctx.fill(x1,     y2 - 1, x2,     y2,     COL_BORDER_HOVER);
            ctx.fill(x1,     y1,     x1 + 1, y2,     COL_BORDER_HOVER);
            ctx.fill(x2 - 1, y1,     x2,     y2,     COL_BORDER_HOVER);
        }

        // A faint black layer over the whole slider, including the handle and hover border, drawn
        // on every frame.
        int fillOverlay = 0x26 << 24;
        ctx.fill(x1, y1, x2, y2, fillOverlay);

        if (!active) {
            ctx.fill(x1, y1, x2, y2, COL_DISABLED_OVERLAY);
        }

        // The label is drawn last so that no overlay dims it.
        ctx.centeredText(Minecraft.getInstance().font, getMessage(), x1 + getWidth() / 2, y1 + (getHeight() - 8) / 2, active ? COL_WHITE : COL_TEXT_DISABLED);
    }
}
