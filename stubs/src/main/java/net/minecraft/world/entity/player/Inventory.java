/* Stand-in for the player's inventory: 36 slots (0-8 the hotbar), 4 armour and the offhand. */
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    private int selected;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() { return selected; }
}
