/*
 * Renders an update notice: a line showing the old and new versions, centered above a wrapped
 * explanatory paragraph. init wraps the paragraph to the given width and centers the whole block
 * vertically, and render reads both versions again on every frame. measureContentHeight uses the
 * same height formula, so a screen can size itself before init runs.
 */
package com.evmetia.foxxzsky;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class UpdateNoticePanel implements ConfigPanel {

    private static final int COL_GRAY      = 0xFFAAAAAA;
    private static final int VERSION_LINE_H = 10;
    private static final int VERSION_GAP   = 8;
    private static final int BODY_LINE_H   = 10;
    private static final String BODY_TEXT  = "FoxxzSky was updated to a new version. Some settings may have "
        + "been reset or new ones added - check Settings if something looks different.";

    private Font font;
    private int centerX;
    private int versionLineY;
    private List<FormattedCharSequence> bodyLines;

    /**
     * 10 + 8 + 10 per wrapped line; e.g. three lines give 48.
     */
    static int measureContentHeight(Font font, int width) {
        List<FormattedCharSequence> lines =
            font.split(Component.literal(BODY_TEXT), width);
        return VERSION_LINE_H + VERSION_GAP + lines.size() * BODY_LINE_H;
    }

    @Override
    public void init(Font font, int x, int y, int w, int h, Consumer<AbstractWidget> addWidget) {
        this.font = font;
        this.centerX = x + w / 2;
        this.bodyLines = font.split(Component.literal(BODY_TEXT), w);

        int contentHeight = VERSION_LINE_H + VERSION_GAP + bodyLines.size() * BODY_LINE_H;
        // Clamped at 0 so content taller than h starts at y instead of above it.
        this.versionLineY = y + Math.max(0, (h - contentHeight) / 2);
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        String oldVersion = ModConfig.getLastSeenModVersion();
        String newVersion = FoxxzSkyClient.getCurrentModVersion();

        ctx.centeredText(
            font,
            "§cv" + oldVersion + " §7» §av" + newVersion,
            centerX,
            versionLineY,
            0xFFFFFFFF
        );

        int y = versionLineY + VERSION_LINE_H + VERSION_GAP;
        for (FormattedCharSequence line : bodyLines) {
            ctx.centeredText(font, line, centerX, y, COL_GRAY);
            y += BODY_LINE_H;
        }
    }
}
