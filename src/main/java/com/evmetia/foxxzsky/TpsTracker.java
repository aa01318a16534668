/*
 * Estimates server TPS on the client by comparing how far world game time advanced with wall-clock
 * time, sampling at least a second apart at each end of a client tick. Each pair of raw samples is
 * averaged and folded into a moving average, which getTps returns. All state resets while no world
 * is loaded, and the first tick in a world only sets the baseline.
 */
package com.evmetia.foxxzsky;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class TpsTracker {

    private static final long SAMPLE_INTERVAL_MS = 1000L;

    private static final float EMA_ALPHA = 0.35f;

    public static final float MAX_TPS = 20.0f;

    private static long lastGameTime = -1L;
    private static long lastSampleAtMs = 0L;

    /**
     * volatile so readers on other threads see the latest value; only onClientTick writes it.
     */
    private static volatile float smoothedTps = MAX_TPS;

    /**
     * -1 means no sample is waiting to be paired.
     */
    private static float pendingSample = -1f;

    private TpsTracker() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(TpsTracker::onClientTick);
    }

    private static void onClientTick(Minecraft client) {
        ClientLevel level = client.level;
        if (level == null) {
            lastGameTime = -1L;
            pendingSample = -1f;
            return;
        }

        long now = System.currentTimeMillis();
        long gameTime = level.getGameTime();

        if (lastGameTime < 0L) {
            lastGameTime = gameTime;
            lastSampleAtMs = now;
            smoothedTps = MAX_TPS;
            pendingSample = -1f;
            return;
        }

        long elapsedMs = now - lastSampleAtMs;
        if (elapsedMs < SAMPLE_INTERVAL_MS) {
            return;
        }

        long tickDelta = gameTime - lastGameTime;
        // Ticks per elapsed second, clamped to 0–20; e.g. 20 ticks over 1250 ms gives 16, and a
        // negative tick delta gives 0.
        float rawTps = Math.max(0f, Math.min(MAX_TPS, (tickDelta * 1000f) / elapsedMs));
        lastGameTime = gameTime;
        lastSampleAtMs = now;

        if (pendingSample < 0f) {
            pendingSample = rawTps;
            return;
        }

        float average = (pendingSample + rawTps) / 2f;
        // E.g. from 20, with samples 18 and 16, the average of 17 gives 20 + 0.35 × (17 − 20) =
        // 18.95.
        smoothedTps += EMA_ALPHA * (average - smoothedTps);
        pendingSample = -1f;
    }

    public static float getTps() {
        return smoothedTps;
    }
}
