/*
 * Eases a scroll offset toward a target that stays clamped to 0..max. Callers set max, adjust
 * target with scrollBy or snapTo, call tick each frame and read getCurrent.
 */
package com.evmetia.foxxzsky;

public final class SmoothScroll {

    private static final float SMOOTHING_SPEED = 22f;
    private static final float SNAP_EPSILON = 0.05f;

    private float current;
    private float target;
    private float max;
    private long lastTickMs;

    public void setMax(float max) {
        this.max = Math.max(0f, max);
        this.target = clamp(this.target);
        this.current = clamp(this.current);
    }

    public float getMax() { return max; }

    public void scrollBy(float delta) {
        target = clamp(target + delta);
    }

    public void snapTo(float value) {
        target = clamp(value);
        current = target;
    }

    public void tick() {
        // Frame-rate-independent exponential ease toward the target; snaps once within SNAP_EPSILON.
        long now = System.currentTimeMillis();
        // The first call assumes 16 ms. Later gaps are capped at 0.1 s, so alpha never goes above
        // about 0.89.
        float dt = lastTickMs == 0L ? 0.016f : Math.min(0.1f, (now - lastTickMs) / 1000f);
        lastTickMs = now;
        if (Math.abs(target - current) <= SNAP_EPSILON) { current = target; return; }
        // At 60 fps, dt ≈ 0.0167 gives alpha ≈ 0.31, closing about 31% of the gap per frame.
        float alpha = 1f - (float) Math.exp(-SMOOTHING_SPEED * dt);
        current = current + (target - current) * alpha;
    }

    public float getCurrent() { return current; }

    public float getTarget() { return target; }

    private float clamp(float value) {
        return Math.max(0f, Math.min(value, max));
    }
}
