/*
 * Draws a small HUD readout of ticks per second: the number, coloured on a red-gold-green scale,
 * followed by a grey " TPS" label. render checks config and client state, builds the text, places
 * it by the configured anchor index, optionally fills a padded translucent box behind it, then
 * draws it. The helpers decide visibility, detect boss bars for the top-centre position, and map
 * TPS to a colour.
 */
package com.evmetia.foxxzsky;

import com.evmetia.foxxzsky.mixin.AccessorBossHealthOverlay;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;

public final class TpsHudOverlay {

    private static final int COL_GREEN = 0x55FF55;
    private static final int COL_GOLD = 0xFFAA00;
    private static final int COL_RED = 0xFF5555;
    /**
     * At this TPS the colour is pure gold; below it the colour blends red toward gold, at or above
     * it gold toward green.
     */
    private static final float GOOD_THRESHOLD = 15f;

    private static final int COL_BACKGROUND = 0x5D101010;
    private static final int PAD_H = 3;
    private static final int PAD_V = 2;

    // Extra top offset for the top-center anchor while a boss bar is shown.
    private static final int BOSS_BAR_EXTRA_INSET = 18;

    private TpsHudOverlay() {}

    /**
     * Draws nothing when disabled in config, when there is no player, or while one of this
     * package's own screens is open.
     */
    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ModConfig.isTpsHudEnabled()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || isOwnScreenOpen(client)) return;

        float tps = TpsTracker.getTps();
        Component text = Component.literal(String.format(Locale.ROOT, "%.1f", tps))
                .withStyle(s -> s.withColor(gradientColor(tps)))
                .append(Component.literal(" TPS").withStyle(ChatFormatting.GRAY));

        int inset = ModConfig.getTpsHudInset();
        int textWidth = client.font.width(text);
        int screenW = ctx.guiWidth();
        int screenH = ctx.guiHeight();

        int anchor = ModConfig.getTpsHudAnchorIndex();
        // Only the top-centre anchor is pushed down for boss bars; with inset 4 and a bar present,
        // topY becomes 22.
        boolean shiftedDown = anchor == 4 && isBossBarActive(client);
        int topY = shiftedDown ? inset + BOSS_BAR_EXTRA_INSET : inset;

        int x, y;
        // Anchor 1 is top-right, 2 bottom-left, 3 bottom-right and 4 top-centre; any other index
        // falls back to top-left. Bottom anchors ignore the boss-bar shift.
        switch (anchor) {
            case 1 -> { x = screenW - inset - textWidth; y = topY; }
            case 2 -> { x = inset; y = screenH - inset - client.font.lineHeight; }
            case 3 -> { x = screenW - inset - textWidth; y = screenH - inset - client.font.lineHeight; }
            case 4 -> { x = (screenW - textWidth) / 2; y = topY; }
            default -> { x = inset; y = topY; }
        }

        if (ModConfig.isTpsHudBackgroundEnabled()) {
            // The box extends the text bounds by the padding on each side, so 40-pixel-wide text
            // at x 4 is filled from 1 to 47.
            int left = x - PAD_H;
            int top = y - PAD_V;
            int right = x + textWidth + PAD_H;
            int bottom = y + client.font.lineHeight + PAD_V;
            ctx.fill(left, top, right, bottom, COL_BACKGROUND);
        }
        ctx.text(client.font, text, x, y, 0xFFFFFFFF);
    }

    private static boolean isOwnScreenOpen(Minecraft client) {
        // The package must match exactly, so screens in subpackages do not hide the readout.
        return client.gui.screen() != null
                && client.gui.screen().getClass().getPackageName().equals("com.evmetia.foxxzsky");
    }

    // Reads the private `events` map on BossHealthOverlay through AccessorBossHealthOverlay.
    private static boolean isBossBarActive(Minecraft client) {
        BossHealthOverlay overlay = client.gui.hud.getBossOverlay();
        return !((AccessorBossHealthOverlay) overlay).foxxzsky$getEvents().isEmpty();
    }

    private static int gradientColor(float tps) {
        if (tps >= GOOD_THRESHOLD) {
            float t = (tps - GOOD_THRESHOLD) / (TpsTracker.MAX_TPS - GOOD_THRESHOLD);
            return ColorUtil.lerp(COL_GOLD, COL_GREEN, t);
        } else {
            // Example: 10 TPS gives t of about 0.67, two thirds of the way from red to gold.
            float t = tps / GOOD_THRESHOLD;
            return ColorUtil.lerp(COL_RED, COL_GOLD, t);
        }
    }
}
