/*
 * Stand-in for the client's game mode: container clicks go to the open menu. Every block breaks at
 * the first hit; holding attack breaks the next one once the destroy delay has run down, and each
 * break is printed with the ticks attack was held so far.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private int destroyDelay;
    private int heldTicks;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }


    /** A first hit on a block: it breaks, and the next one waits the delay. */
    public boolean startDestroyBlock(int x, int y, int z) {
        heldTicks = 0;
        broken(x, y, z);
        this.destroyDelay = 5;
        return true;
    }

    /** A held hit: once the delay has run down, the block breaks and the delay starts again. */
    public boolean continueDestroyBlock(int x, int y, int z) {
        heldTicks++;
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        broken(x, y, z);
        this.destroyDelay = 5;
        return true;
    }

    private void broken(int x, int y, int z) {
        System.out.println("[break] block " + x + " " + y + " " + z + " after " + heldTicks + " ticks held");
    }

    public void handleContainerInput(int containerId, int slotNum, int buttonNum, ContainerInput input, Player player) {
        System.out.println("[click] container " + containerId + " slot " + slotNum + " button " + buttonNum + " " + input);
    }
}
