/* Stand-in for the game's frame timing. */
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignoreFrozen -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
