/*
 * Shows a list of text options below or above an anchor widget, kept within the screen, and
 * reports the picked row index through onSelect. The owner forwards render calls, mouse clicks and
 * key presses to it. Every click, whether it selects a row or lands outside, calls onClose, and so
 * does Escape, which lets the owner drop the popup.
 */
package com.evmetia.foxxzsky;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Popup list for picking one of several named options, drawn as an overlay on top of the
 * containing settings panel.
 */
final class OptionDropdown {
    private static final int ROW_H = 16;
    private static final int PAD_H = 4;
    private static final int COL_BG = 0xFF161616;
    private static final int COL_BORDER = 0xFF3D3D3D;
    private static final int COL_ROW_HOVER = 0x40FFFFFF;
    private static final int COL_TEXT = 0xFFCCCCCC;

    private final Font font;
    private final List<Component> options;
    /**
     * This row is drawn in the tinted accent; a value outside 0..size-1 highlights nothing.
     */
    private final int selectedIndex;
    private final IntConsumer onSelect;
    private final int accent;
    private final Runnable onClose;

    private final int x, y, w, h;

    OptionDropdown(Font font, int anchorX, int anchorY, int anchorWidth, int anchorHeight,
                   int screenWidth, int screenHeight, List<Component> options, int selectedIndex,
                   IntConsumer onSelect, int accent, Runnable onClose) {
        this.font = font;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.onSelect = onSelect;
        this.accent = accent;
        this.onClose = onClose;

        int width = anchorWidth;
        // The wider of the anchor and the widest label plus 4 pixels of padding on each side.
        for (Component option : options) width = Math.max(width, font.width(option) + PAD_H * 2);
        this.w = width;
        this.h = options.size() * ROW_H;

        // Prefer opening below the anchor; flip above if it would run off the bottom. Math.max
        // stops y going negative when the list fits neither below nor above.
        int preferredY = anchorY + anchorHeight;
        // For example, 3 options give h 48; an anchor at y 200 with height 20 on a 240-high screen
        // makes preferredY 220, and 268 exceeds 240, so y becomes 152.
        this.y = preferredY + this.h <= screenHeight ? preferredY : Math.max(0, anchorY - this.h);
        // Shifts the list left so its right edge stays on screen; a list wider than the screen
        // starts at 0.
        this.x = Math.min(anchorX, Math.max(0, screenWidth - this.w));
    }

    void render(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        // The border is a fill one pixel larger on every side, then covered by the background
        // fill.
        context.fill(x - 1, y - 1, x + w + 1, y + h + 1, COL_BORDER);
        context.fill(x, y, x + w, y + h, COL_BG);

        for (int i = 0; i < options.size(); i++) {
            int rowY = y + i * ROW_H;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (hovered) context.fill(x, rowY, x + w, rowY + ROW_H, COL_ROW_HOVER);

            int textColor = (i == selectedIndex) ? ColorUtil.tintWithWhite(accent, 0.7f) : COL_TEXT;
            // (ROW_H - lineHeight) / 2 centres the text vertically; a lineHeight of 9 gives an
            // offset of 3.
            context.text(font, options.get(i), x + PAD_H, rowY + (ROW_H - font.lineHeight) / 2, textColor);
        }
    }

    boolean mouseClicked(double mx, double my) {
        boolean inside = mx >= x && mx < x + w && my >= y && my < y + h;
        // An outside click closes the popup but returns false, leaving the click unconsumed.
        if (!inside) {
            onClose.run();
            return false;
        }

        // Truncating division maps a y inside the list to its row; the bound check guards the
        // bottom edge.
        int index = (int) ((my - y) / ROW_H);
        if (index >= 0 && index < options.size()) onSelect.accept(index);
        onClose.run();
        return true;
    }

    boolean keyPressed(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose.run();
            return true;
        }
        return false;
    }
}
