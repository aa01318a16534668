/* Stand-in for a tab-list entry: the player's latency. */
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private int latency;

    public PlayerInfo(int latency) {
        this.latency = latency;
    }

    public int getLatency() { return latency; }
}
