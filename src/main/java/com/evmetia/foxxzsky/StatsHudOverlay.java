/*
 * Draws up to five stat lines on the in-game HUD, each at its own configured screen anchor: server
 * TPS, FPS with optional frame time, heap memory, ping and local clock time. render sorts the
 * enabled stats into one reused list per anchor. It then lays out each list from its anchor edge,
 * with an optional square or rounded background box behind each line. FPS and memory are sampled
 * at most every 750 ms into static fields that fpsText and memoryText read, so
 * refreshStatsIfNeeded must run before those builders. Each text builder keeps its last Component
 * and rebuilds it only when the values it shows change.
 */
package com.evmetia.foxxzsky;

import com.evmetia.foxxzsky.mixin.AccessorBossHealthOverlay;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class StatsHudOverlay {
    // #101010 — RGB only. Alpha is computed at render time from the configured background opacity.
    static final int COL_BACKGROUND_RGB = 0x101010;

    private static final int PAD_H = 3;
    private static final int PAD_TOP = 3;
    private static final int PAD_BOTTOM = 2;

    // Vertical gap between stacked stats at the same anchor.
    private static final int STACK_GAP = 2;
    /**
     * With a square background the stride is lineHeight + 5, and each box spans y - 3 to y +
     * lineHeight + 2, so stacked boxes touch exactly. With rounded corners the gap becomes 5 + 2*2
     * + 1 = 10 and each box spans y - 5 to y + lineHeight + 4, which leaves a 1 px seam between
     * boxes.
     */
    private static final int STACK_GAP_WITH_BACKGROUND = 5;

    // Extra padding and stacking gap when the background uses rounded corners.
    private static final int ROUND_EXTRA_PAD = 2;
    private static final int STACK_GAP_ROUNDED_EXTRA = 1;

    // When a boss bar is active, stat elements at TOP_CENTER
    // shift their stacking start down by this extra inset to avoid overlapping the bar.
    private static final int BOSS_BAR_EXTRA_INSET = 18;

    // Index of the top-center anchor in ANCHOR_LABELS.
    private static final int ANCHOR_TOP_CENTER = 4;

    /**
     * Lower bounds here and upper bounds below are passed to the ColorUtil gradients. TPS has no
     * upper constant: tpsText passes a literal 20.
     */
    private static final float TPS_GOOD = 15f;

    private static final float FPS_GOOD = 60f;
    private static final float FPS_MAX = 120f;

    private static final float FRAMETIME_GOOD_MS = 16.7f;
    private static final float FRAMETIME_MAX_MS = 50f;

    private static final float MEMORY_GOOD_PERCENT = 50f;
    private static final float MEMORY_MAX_PERCENT = 90f;

    private static final float PING_GOOD_MS = 150f;
    private static final float PING_MAX_MS = 600f;

    // How often to re-read FPS / memory.
    private static final long STAT_SAMPLE_INTERVAL_MS = 750L;

    /**
     * Starting at 0 means the first render always samples, since the current epoch millis is far
     * beyond the 750 ms interval.
     */
    private static long lastStatSampleMs = 0L;
    private static int cachedFps = 0;
    private static long cachedUsedMb = 0L;
    private static long cachedMaxMb = 0L;
    private static float cachedMemoryPercent = 0f;

    /**
     * NaN never equals any float, itself included, so the first tpsText call builds. A NaN reading
     * from TpsTracker would rebuild on every call.
     */
    private static float cachedTpsValue = Float.NaN;
    private static Component cachedTpsComponent;

    /**
     * The MIN_VALUE sentinels and the null checks in the builders make sure the first call builds
     * a component.
     */
    private static int cachedFpsTextValue = Integer.MIN_VALUE;
    private static boolean cachedFpsTextShowFrametime;
    private static Component cachedFpsComponent;

    private static long cachedMemTextUsedMb = Long.MIN_VALUE;
    private static long cachedMemTextMaxMb = Long.MIN_VALUE;
    private static boolean cachedMemTextShowMax;
    private static Component cachedMemoryComponent;

    private static int cachedPingValue = Integer.MIN_VALUE;
    private static Component cachedPingComponent;

    private static String cachedTimeFormatted = null;
    private static Component cachedTimeComponent;

    /**
     * Holds one bucket per anchor label, indexed by the anchor indices that ModConfig returns. The
     * buckets are cleared and refilled on every frame rather than reallocated.
     */
    private static final List<List<Component>> anchorBuckets = new ArrayList<>(ModConfig.ANCHOR_LABELS.length);

    static {
        for (int i = 0; i < ModConfig.ANCHOR_LABELS.length; i++) anchorBuckets.add(new ArrayList<>());
    }

    private StatsHudOverlay() {}

    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        // Nothing draws before a player exists, or while a screen from this mod's own package is
        // open.
        if (client.player == null || isOwnScreenOpen(client)) return;

        boolean anyEnabled = ModConfig.isTpsHudEnabled() || ModConfig.isFpsHudEnabled()
                || ModConfig.isMemoryHudEnabled() || ModConfig.isPingHudEnabled() || ModConfig.isTimeHudEnabled();
        if (!anyEnabled) return;

        // Sampling comes before the text builders run, so fpsText and memoryText see the current
        // cached values.
        refreshStatsIfNeeded(client);

        List<List<Component>> byAnchor = anchorBuckets;
        for (List<Component> bucket : byAnchor) bucket.clear();

        // The anchor index from config must lie in 0..ANCHOR_LABELS.length-1, or get throws. Stats
        // that share an anchor stack in this fixed order: TPS, FPS, memory, ping, time.
        if (ModConfig.isTpsHudEnabled()) byAnchor.get(ModConfig.getTpsHudAnchorIndex()).add(tpsText());
        if (ModConfig.isFpsHudEnabled()) byAnchor.get(ModConfig.getFpsHudAnchorIndex()).add(fpsText());
        if (ModConfig.isMemoryHudEnabled()) byAnchor.get(ModConfig.getMemoryHudAnchorIndex()).add(memoryText());
        if (ModConfig.isPingHudEnabled()) byAnchor.get(ModConfig.getPingHudAnchorIndex()).add(pingText(client));
        if (ModConfig.isTimeHudEnabled()) byAnchor.get(ModConfig.getTimeHudAnchorIndex()).add(timeText());

        boolean background = ModConfig.isStatsHudBackgroundEnabled();
        boolean rounded = ModConfig.isStatsHudBackgroundRounded();
        boolean bossBarActive = isBossBarActive(client);
        int screenW = ctx.guiWidth();
        int screenH = ctx.guiHeight();
        int lineHeight = client.font.lineHeight;
        int extraPad = rounded ? ROUND_EXTRA_PAD : 0;
        // Worked example for rounded: 5 + 2*2 + 1 = 10. The max() keeps the gap from ever falling
        // below STACK_GAP.
        int stackGapWithBackground = STACK_GAP_WITH_BACKGROUND + 2 * extraPad + (rounded ? STACK_GAP_ROUNDED_EXTRA : 0);
        int stackGap = background ? Math.max(STACK_GAP, stackGapWithBackground) : STACK_GAP;
        // Opacity is scaled to an alpha byte and placed above the RGB. For example, 0.5 gives
        // round(127.5) = 128, which yields 0x80101010. The & 0xFF keeps the alpha within one byte.
        int backgroundColor = ((Math.round(255 * ModConfig.getStatsHudBackgroundOpacity()) & 0xFF) << 24) | COL_BACKGROUND_RGB;

        for (int anchorIndex = 0; anchorIndex < byAnchor.size(); anchorIndex++) {
            List<Component> lines = byAnchor.get(anchorIndex);
            if (lines.isEmpty()) continue;

            // extraPad is added to the inset so that the larger rounded box still keeps its full
            // distance from the screen edge.
            int inset = ModConfig.getStatsHudInset(anchorIndex) + extraPad;
            // edgeInset only feeds the top anchors. Only top-center is pushed down, because the
            // boss bar sits there.
            int edgeInset = (anchorIndex == ANCHOR_TOP_CENTER && bossBarActive) ? inset + BOSS_BAR_EXTRA_INSET : inset;
            for (int i = 0; i < lines.size(); i++) {
                Component text = lines.get(i);
                int textWidth = client.font.width(text);
                int x;
                int y;
                // Top anchors add the offset to go downward, and bottom anchors subtract it to
                // grow upward. Center anchors add it, starting from the vertical middle. For
                // example, with lineHeight 9 and no background, the third line (i = 2) sits at 2 *
                // (9 + 2) = 22 px.
                int offset = i * (lineHeight + stackGap);
                // Index 0 and any index not listed here fall to the default branch and are placed
                // at the top-left.
                switch (anchorIndex) {
                    case 1 -> {
                        // TOP_RIGHT
                        x = screenW - inset - textWidth;
                        y = edgeInset + offset;
                    }
                    case 2 -> {
                        // BOTTOM_LEFT
                        x = inset;
                        y = screenH - inset - lineHeight - offset;
                    }
                    case 3 -> {
                        // BOTTOM_RIGHT
                        x = screenW - inset - textWidth;
                        y = screenH - inset - lineHeight - offset;
                    }
                    case ANCHOR_TOP_CENTER -> {
                        // TOP_CENTER
                        x = (screenW - textWidth) / 2;
                        y = edgeInset + offset;
                    }
                    case 5 -> {
                        // BOTTOM_CENTER
                        x = (screenW - textWidth) / 2;
                        y = screenH - inset - lineHeight - offset;
                    }
                    case 6 -> {
                        // CENTER_LEFT
                        x = inset;
                        y = (screenH - lineHeight) / 2 + offset;
                    }
                    case 7 -> {
                        // CENTER_RIGHT
                        x = screenW - inset - textWidth;
                        y = (screenH - lineHeight) / 2 + offset;
                    }
                    case 8 -> {
                        // CENTER
                        x = (screenW - textWidth) / 2;
                        y = (screenH - lineHeight) / 2 + offset;
                    }
                    default -> {
                        // TOP_LEFT
                        x = inset;
                        y = edgeInset + offset;
                    }
                }

                // The box surrounds the text by PAD_H on the sides, PAD_TOP above and PAD_BOTTOM
                // below, each widened by extraPad when rounded.
                if (background) {
                    int boxX1 = x - PAD_H - extraPad;
                    int boxY1 = y - PAD_TOP - extraPad;
                    int boxX2 = x + textWidth + PAD_H + extraPad;
                    int boxY2 = y + lineHeight + PAD_BOTTOM + extraPad;
                    if (rounded) {
                        fillRoundedBox(ctx, boxX1, boxY1, boxX2, boxY2, backgroundColor);
                    } else {
                        ctx.fill(boxX1, boxY1, boxX2, boxY2, backgroundColor);
                    }
                }
                // The text is drawn after its box so that it stays on top.
                ctx.text(client.font, text, x, y, 0xFFFFFFFF);
            }
        }
    }

    // Inset (in pixels) from the rectangle's edges for each rounding row 0..n, where row 0
    // is the top scanline of the rectangle. The remaining rows are covered by the
    // rectangle fill below. Values are mirrored top-to-bottom.
    private static final int[] CORNER_ROW_INSETS = {4, 2, 1, 1};

    /**
     * Fakes rounded corners by filling up to four shortened scanlines at the top and bottom, then
     * filling the rows between them in one rectangle. rows is capped at half the width and half
     * the height, so the top and bottom scanlines can't cross on tiny boxes. For example, a 20x14
     * box gets rows = min(4, 10, 7) = 4, and the body fills from y1+4 to y2-4.
     */
    static void fillRoundedBox(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color) {
        int rows = Math.min(CORNER_ROW_INSETS.length, Math.min((x2 - x1) / 2, (y2 - y1) / 2));
        for (int i = 0; i < rows; i++) {
            int inset = CORNER_ROW_INSETS[i];
            int topRow = y1 + i;
            int bottomRow = y2 - 1 - i;
            ctx.fill(x1 + inset, topRow, x2 - inset, topRow + 1, color);
            ctx.fill(x1 + inset, bottomRow, x2 - inset, bottomRow + 1, color);
        }
        ctx.fill(x1, y1 + rows, x2, y2 - rows, color);
    }

    private static Component tpsText() {
        float tps = TpsTracker.getTps();
        // The component is rebuilt only when the TPS reading changes.
        if (tps != cachedTpsValue || cachedTpsComponent == null) {
            cachedTpsValue = tps;
            cachedTpsComponent = Component.literal(String.format(Locale.ROOT, "%.1f", tps))
                    .withStyle(s -> s.withColor(ColorUtil.gradientHigherIsBetter(tps, TPS_GOOD, 20f)))
                    .append(Component.literal(" TPS").withStyle(ChatFormatting.GRAY));
        }
        return cachedTpsComponent;
    }

    private static void refreshStatsIfNeeded(Minecraft client) {
        // When neither FPS nor memory is shown, no sample is taken and lastStatSampleMs stays old,
        // so enabling either one samples on the next frame.
        if (!ModConfig.isFpsHudEnabled() && !ModConfig.isMemoryHudEnabled()) return;
        long now = System.currentTimeMillis();
        if (now - lastStatSampleMs < STAT_SAMPLE_INTERVAL_MS) return;
        cachedFps = client.getFps();

        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        // Used heap is allocated minus free, compared against maxMemory. Both are converted to
        // whole MiB before computing the percent: 2048 of 4096 gives 50.
        long used = total - free;
        cachedUsedMb = used / 1024L / 1024L;
        cachedMaxMb = max / 1024L / 1024L;
        // A max of 0 MB would divide by zero, so the percent falls back to 0.
        cachedMemoryPercent = (cachedMaxMb > 0) ? (cachedUsedMb * 100f / cachedMaxMb) : 0f;

        lastStatSampleMs = now;
    }

    private static Component fpsText() {
        int fps = cachedFps;
        boolean showFrametime = ModConfig.isFpsShowFrametimeEnabled();
        // A change to the frame-time toggle also forces a rebuild, even when FPS is unchanged.
        if (fps == cachedFpsTextValue && showFrametime == cachedFpsTextShowFrametime && cachedFpsComponent != null) {
            return cachedFpsComponent;
        }
        cachedFpsTextValue = fps;
        cachedFpsTextShowFrametime = showFrametime;

        MutableComponent text = Component.literal(String.valueOf(fps))
                .withStyle(s -> s.withColor(ColorUtil.gradientHigherIsBetter(fps, FPS_GOOD, FPS_MAX)))
                .append(Component.literal(" FPS").withStyle(ChatFormatting.GRAY));
        if (showFrametime) {
            // Frame time is derived from the sampled FPS, for example 60 fps gives 16.7 ms. At 0
            // fps it shows 50 ms, the red end of its gradient.
            float frametimeMs = fps > 0 ? (1000f / fps) : FRAMETIME_MAX_MS;
            text.append(Component.literal(" (").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.format(Locale.ROOT, "%.1fms", frametimeMs))
                            .withStyle(s -> s.withColor(ColorUtil.gradientLowerIsBetter(frametimeMs, FRAMETIME_GOOD_MS, FRAMETIME_MAX_MS))))
                    .append(Component.literal(")").withStyle(ChatFormatting.GRAY));
        }
        cachedFpsComponent = text;
        return cachedFpsComponent;
    }

    private static Component memoryText() {
        boolean showMax = ModConfig.isMemoryShowMaxEnabled();
        // The memory percent is left out of the cache key because it is computed from used and
        // max, which are both in the key.
        if (cachedUsedMb == cachedMemTextUsedMb && cachedMaxMb == cachedMemTextMaxMb
                && showMax == cachedMemTextShowMax && cachedMemoryComponent != null) {
            return cachedMemoryComponent;
        }
        cachedMemTextUsedMb = cachedUsedMb;
        cachedMemTextMaxMb = cachedMaxMb;
        cachedMemTextShowMax = showMax;

        MutableComponent text = Component.literal(String.valueOf(cachedUsedMb))
                .withStyle(s -> s.withColor(ColorUtil.gradientLowerIsBetter(cachedMemoryPercent, MEMORY_GOOD_PERCENT, MEMORY_MAX_PERCENT)));
        if (showMax) {
            text.append(Component.literal(" / " + cachedMaxMb + "MB").withStyle(ChatFormatting.GRAY));
        } else {
            text.append(Component.literal("MB").withStyle(ChatFormatting.GRAY));
        }
        cachedMemoryComponent = text;
        return cachedMemoryComponent;
    }

    private static Component pingText(Minecraft client) {
        // Latency stays 0 when there is no connection or no player entry. PingTracker.resolve
        // decides the value that is shown.
        int liveLatency = 0;
        if (client.getConnection() != null && client.player != null) {
            PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
            if (info != null) liveLatency = info.getLatency();
        }
        int pingValue = PingTracker.resolve(liveLatency);
        if (pingValue != cachedPingValue || cachedPingComponent == null) {
            cachedPingValue = pingValue;
            cachedPingComponent = Component.literal(String.valueOf(pingValue))
                    .withStyle(s -> s.withColor(ColorUtil.gradientLowerIsBetter(pingValue, PING_GOOD_MS, PING_MAX_MS)))
                    .append(Component.literal("ms").withStyle(ChatFormatting.GRAY));
        }
        return cachedPingComponent;
    }

    private static Component timeText() {
        // The clock has only minute precision, so the cached component is rebuilt about once a
        // minute, or when the 12/24-hour setting flips.
        LocalTime now = LocalTime.now();
        String formatted;
        if (ModConfig.isTime12HourEnabled()) {
            // Hour 0 maps to 12 AM and hour 13 to 1 PM, so 13:05 becomes "1:05 PM".
            int hour12 = now.getHour() % 12;
            if (hour12 == 0) hour12 = 12;
            String amPm = now.getHour() < 12 ? "AM" : "PM";
            formatted = String.format(Locale.ROOT, "%d:%02d %s", hour12, now.getMinute(), amPm);
        } else {
            formatted = String.format(Locale.ROOT, "%02d:%02d", now.getHour(), now.getMinute());
        }
        if (!formatted.equals(cachedTimeFormatted) || cachedTimeComponent == null) {
            cachedTimeFormatted = formatted;
            cachedTimeComponent = Component.literal(formatted).withStyle(ChatFormatting.GRAY);
        }
        return cachedTimeComponent;
    }

    /**
     * The package must match exactly, so screens in subpackages of this mod do not hide the HUD.
     */
    private static boolean isOwnScreenOpen(Minecraft client) {
        // Only screens from this mod's package count -- storage GUIs (chest, etc.) are vanilla
        // containers and do not count as "own screen", so the HUD stays visible while a container is open.
        return client.screen != null
                && client.screen.getClass().getPackageName().equals("com.evmetia.foxxzsky");
    }

    // Detects any active boss overlay entries at render time. The boss bar is anchored at
    // top-center, so stats at that anchor get pushed down by BOSS_BAR_EXTRA_INSET while it's active.
    private static boolean isBossBarActive(Minecraft client) {
        // Reads the overlay's event collection through the accessor mixin, and treats any entry as
        // an active bar.
        BossHealthOverlay overlay = client.gui.getBossOverlay();
        return !((AccessorBossHealthOverlay) overlay).foxxzsky$getEvents().isEmpty();
    }
}
