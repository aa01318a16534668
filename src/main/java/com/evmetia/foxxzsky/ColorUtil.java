package com.evmetia.foxxzsky;

/**
 * Shared colour-grading and tinting helpers, so the green→gold→red ramp and the
 * white-blend tint are computed in one place.
 *
 * <p>All colours are ARGB ints (0xAARRGGBB).
 */
public final class ColorUtil {

    private ColorUtil() {}

    /** Saturated green used as "good" in the gradients. */
    private static final int GRADIENT_GREEN = 0x55FF55;
    /** Gold midpoint of the gradients. */
    private static final int GRADIENT_GOLD = 0xFFAA00;
    /** Red used at the "bad" end of the gradients. */
    private static final int GRADIENT_RED = 0xFF5555;

    /**
     * How far the gradient colour is blended over the neutral grey: 0 = pure grey,
     * 1 = full gradient colour.
     */
    private static final float GRADIENT_OVERLAY_STRENGTH = 0.75F;

    /**
     * Pulls a colour toward white. {@code strength} 1.0 → unchanged, 0.0 → full white.
     */
    public static int tintWithWhite(int color, float strength) {
        // Expects strength in [0, 1]; unlike lerp it is not clamped, so values outside can push a
        // channel past 0..255 into the neighbouring byte. Example: 0x55FF55 at 0.6 gives red 102 +
        // 51 = 153, so 0xFF99FF99.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int nr = Math.round(255f * (1f - strength) + r * strength);
        int ng = Math.round(255f * (1f - strength) + g * strength);
        int nb = Math.round(255f * (1f - strength) + b * strength);
        // Input alpha is dropped; the result is always opaque.
        return 0xFF000000 | (nr << 16) | (ng << 8) | nb;
    }

    /** Component-wise linear blend of two colours. {@code t} is clamped to [0, 1]. */
    public static int lerp(int a, int b, float t) {
        // Clamping makes a ratio from an out-of-range value settle on the end colour instead of
        // extrapolating.
        t = Math.max(0f, Math.min(1f, t));
        int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** Neutral grey the gradient colours are blended over. */
    private static final int COL_GRAY_7 = 0xAAAAAA;

    /**
     * Green→gold→red grading where a HIGHER value is better: red below, gold at and
     * green toward {@code maxValue} above {@code goodThreshold}. Returns a fully opaque colour.
     */
    public static int gradientHigherIsBetter(float value, float goodThreshold, float maxValue) {
        int raw;
        if (value >= goodThreshold) {
            // Exactly at goodThreshold this branch yields pure gold.
            raw = lerp(GRADIENT_GOLD, GRADIENT_GREEN, (value - goodThreshold) / (maxValue - goodThreshold));
        } else {
            raw = lerp(GRADIENT_RED, GRADIENT_GOLD, value / goodThreshold);
        }
        // Softens the ramp toward grey: full green becomes lerp(0xAAAAAA, 0x55FF55, 0.75) =
        // 0xFF6AEA6A.
        return lerp(COL_GRAY_7, raw, GRADIENT_OVERLAY_STRENGTH);
    }

    /**
     * The inverse of {@link #gradientHigherIsBetter}: green where a LOWER value is better.
     * Returns a fully opaque colour.
     */
    public static int gradientLowerIsBetter(float value, float goodThreshold, float maxValue) {
        int raw;
        if (value <= goodThreshold) {
            raw = lerp(GRADIENT_GREEN, GRADIENT_GOLD, value / goodThreshold);
        } else {
            raw = lerp(GRADIENT_GOLD, GRADIENT_RED, (value - goodThreshold) / (maxValue - goodThreshold));
        }
        return lerp(COL_GRAY_7, raw, GRADIENT_OVERLAY_STRENGTH);
    }
}
