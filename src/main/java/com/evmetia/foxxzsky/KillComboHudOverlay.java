/*
 * Draws the killstreak HUD: a header with the current combo, colored by tier, and one line per
 * active bonus. render shows live KillComboTracker data, but only when the HUD is enabled, the
 * tracker is active and no screen is open. renderPreview draws fixed sample data at given pixel
 * offsets instead. Both go through draw, which measures the unscaled lines, scales that size and
 * finds the box corner through HudAnchor from the screen center plus the offset. It then draws the
 * content under a translated and scaled pose, so content coordinates start at 0,0. The
 * package-visible helpers let the position editor compute the same box for hit testing and
 * clamping.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class KillComboHudOverlay {

    private static final int PAD_H = 3;
    private static final int PAD_TOP = 3;
    private static final int PAD_BOTTOM = 2;
    private static final int ROUND_EXTRA_PAD = 2;
    private static final int LINE_GAP = 1;

    /**
     * At this GUI width the configured scale is applied unchanged.
     */
    private static final int REFERENCE_SCREEN_WIDTH = 960;

    /**
     * The tier colors cycle every six tiers; see tierColor.
     */
    private static final ChatFormatting[] TIER_COLORS = {
            ChatFormatting.GREEN,
            ChatFormatting.AQUA,
            ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.DARK_PURPLE,
            ChatFormatting.RED,
            ChatFormatting.GOLD
    };

    private static final int COLOR_YELLOW = 0xFFFF55;
    private static final int COLOR_AQUA = 0x55FFFF;
    private static final int COLOR_DARK_AQUA = 0x00AAAA;
    private static final int COLOR_GRAY = 0xAAAAAA;

    private static final float MUTED_GRAY_MIX = 0.5f;

    /**
     * Fixed sample data for renderPreview and measureScaledPreview, so the editor can show a box
     * without an active streak.
     */
    private static final int PREVIEW_COMBO = 30;
    private static final List<KillComboTracker.BonusEntry> PREVIEW_BONUSES = List.of(
            new KillComboTracker.BonusEntry("% ✯ Magic Find", 9),
            new KillComboTracker.BonusEntry(" coins per kill", 30));

    private KillComboHudOverlay() {}

    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ModConfig.isKillComboHudEnabled() || !KillComboTracker.isActive()) return;
        // Hidden while any screen is open; the position editor draws its own copy through
        // renderPreview.
        if (Minecraft.getInstance().screen != null) return;
        int combo = KillComboTracker.getCurrentCombo();
        List<KillComboTracker.BonusEntry> bonuses = KillComboTracker.getBonuses();

        // Offsets are stored as fractions of the GUI size; for example, 0.1 on a width of 480
        // gives 48 px.
        int offsetX = Math.round(ModConfig.getKillComboHudOffsetXFraction() * ctx.guiWidth());
        int offsetY = Math.round(ModConfig.getKillComboHudOffsetYFraction() * ctx.guiHeight());
        draw(ctx, combo, bonuses, offsetX, offsetY);
    }

    public static void renderPreview(GuiGraphicsExtractor ctx, int offsetX, int offsetY) {
        draw(ctx, PREVIEW_COMBO, PREVIEW_BONUSES, offsetX, offsetY);
    }

    private static void draw(GuiGraphicsExtractor ctx, int combo, List<KillComboTracker.BonusEntry> bonuses,
                             int offsetX, int offsetY) {
        Font font = Minecraft.getInstance().font;

        List<Component> lines = buildLines(combo, bonuses);

        int sw = ctx.guiWidth();

        float scale = effectiveScale(sw);

        int[] natural = measure(lines, font);
        // Only the scaled size is needed for anchoring; the content itself is drawn at natural
        // size and scaled by the pose.
        int scaledW = Math.round(natural[0] * scale);
        int scaledH = Math.round(natural[1] * scale);

        int[] topLeft = boxTopLeft(sw, ctx.guiHeight(), offsetX, offsetY, scaledW, scaledH);

        // Push and pop keep the translate and scale from affecting anything drawn after the HUD.
        ctx.pose().pushMatrix();
        ctx.pose().translate(topLeft[0], topLeft[1]);
        ctx.pose().scale(scale, scale);

        drawContent(ctx, font, lines, natural[0], natural[1]);

        ctx.pose().popMatrix();
    }

    private static List<Component> buildLines(int combo, List<KillComboTracker.BonusEntry> bonuses) {
        List<Component> lines = new ArrayList<>();
        lines.add(headerLine(combo));
        for (KillComboTracker.BonusEntry entry : bonuses) lines.add(formatBonusLine(entry));
        return lines;
    }

    private static Component headerLine(int combo) {
        ChatFormatting color = tierColor(combo);
        return Component.literal(combo + "+ ").withStyle(s -> s.withColor(color).withBold(true))
                .append(Component.literal("Killstreak").withStyle(color));
    }

    private static ChatFormatting tierColor(int combo) {
        // Each tier spans 5 kills, and combos below 10 share tier 0. For example, 7 maps to 0
        // (green), 10 to 1 (aqua), 30 to 5 (gold) and 35 wraps to 0.
        int tier = Math.max(0, combo / 5 - 1) % TIER_COLORS.length;
        return TIER_COLORS[tier];
    }

    private static Component formatBonusLine(KillComboTracker.BonusEntry entry) {
        // Lowercased with Locale.ROOT only for matching; the checks run in order and the first
        // match wins.
        String key = entry.rawKey().toLowerCase(Locale.ROOT);
        int amount = entry.amount();

        if (key.contains("magic find")) {
            return iconLine("⭐", COLOR_AQUA, "+" + amount + "% Magic Find");
        }
        if (key.contains("coins")) {
            return iconLine("\uD83D\uDCB0", COLOR_YELLOW, "+" + amount + " Coins on Kill");
        }
        if (key.contains("combat wisdom")) {
            return iconLine("☯", COLOR_DARK_AQUA, "+" + amount + " Combat Wisdom");
        }
        // Unmatched keys are appended right after the amount as received, so any spacing must come
        // from the raw key itself.
        return Component.literal("+" + amount + entry.rawKey()).withStyle(ChatFormatting.GREEN);
    }

    private static Component iconLine(String icon, int iconColor, String text) {
        // The text color is halfway between the icon color and gray.
        int muted = ColorUtil.lerp(iconColor, COLOR_GRAY, MUTED_GRAY_MIX);
        return Component.literal(icon + " ").withStyle(s -> s.withColor(iconColor))
                .append(Component.literal(text).withStyle(s -> s.withColor(muted)));
    }

    private static int[] measure(List<Component> lines, Font font) {
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        int lineHeight = font.lineHeight;
        // n lines plus n-1 one-pixel gaps; with a line height of 9, three lines give 27 + 2 = 29.
        int height = lines.size() * lineHeight + Math.max(0, lines.size() - 1) * LINE_GAP;
        return new int[]{ width, height };
    }

    private static void drawContent(GuiGraphicsExtractor ctx, Font font, List<Component> lines,
                                    int width, int height) {
        if (ModConfig.isKillComboHudBackgroundEnabled()) {
            boolean rounded = ModConfig.isKillComboHudBackgroundRounded();
            int pad = rounded ? ROUND_EXTRA_PAD : 0;
            // Opacity becomes the alpha byte; for example, 0.5 gives round(127.5) = 128, which is
            // shifted above the shared background RGB.
            int bg = ((Math.round(255 * ModConfig.getKillComboHudOpacity()) & 0xFF) << 24) | StatsHudOverlay.COL_BACKGROUND_RGB;

            // The background reaches past the text by the padding, into negative coordinates,
            // which is fine because the pose was translated to the box corner; rounding adds 2 px
            // more on every side.
            int x0 = -PAD_H - pad;
            int y0 = -PAD_TOP - pad;
            int x1 = width + PAD_H + pad;
            int y1 = height + PAD_BOTTOM + pad;

            if (rounded) {
                StatsHudOverlay.fillRoundedBox(ctx, x0, y0, x1, y1, bg);
            } else {
                ctx.fill(x0, y0, x1, y1, bg);
            }
        }

        int lineHeight = font.lineHeight;
        int y = 0;
        for (Component line : lines) {
            // White is only the base color; the styles inside each line set the visible colors.
            ctx.text(font, line, 0, y, 0xFFFFFFFF);
            y += lineHeight + LINE_GAP;
        }
    }

    /**
     * The HUD scales with GUI width; a configured 1.0 on a width of 480 gives 0.5.
     */
    static float effectiveScale(int screenWidth) {
        return ModConfig.getKillComboHudScale()
                * (screenWidth / (float) REFERENCE_SCREEN_WIDTH);
    }

    /**
     * The origin is the screen center plus the offset, and the anchor index decides which part of
     * the box is placed at that origin.
     */
    static int[] boxTopLeft(int screenWidth, int screenHeight, int offsetX, int offsetY, int width, int height) {
        int originX = originX(screenWidth, offsetX);
        int originY = originY(screenHeight, offsetY);
        return HudAnchor.topLeft(ModConfig.getKillComboHudAnchorIndex(), originX, originY, width, height);
    }

    static int originX(int screenWidth, int offsetX) {
        return (screenWidth / 2) + offsetX;
    }

    static int originY(int screenHeight, int offsetY) {
        return (screenHeight / 2) + offsetY;
    }

    /**
     * Must match renderPreview's layout, since the position screen uses this size to hit-test and
     * clamp the box it sees drawn.
     */
    static int[] measureScaledPreview(int screenWidth) {
        Font font = Minecraft.getInstance().font;
        int[] natural = measure(buildLines(PREVIEW_COMBO, PREVIEW_BONUSES), font);
        float scale = effectiveScale(screenWidth);
        return new int[]{ Math.round(natural[0] * scale), Math.round(natural[1] * scale) };
    }
}
