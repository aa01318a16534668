/* Stand-in for the server's one-slot container update. */
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket {
    private final int containerId;
    private final int slot;
    private final ItemStack item;

    /**
     * Takes no state id, unlike the game's packet constructor.
     */
    public ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.slot = slot;
        this.item = item;
    }

    public int getContainerId() { return containerId; }
    public int getSlot() { return slot; }
    public ItemStack getItem() { return item; }
}
